/*
 * Stand-in for the game-centre SDK (login, payment and exit services, not rebuilt here).
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfo {
    int    amount;
    String cpUserInfo;
    String cpOrderId;

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCpUserInfo(String cpUserInfo) {
        this.cpUserInfo = cpUserInfo;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    @Override
    public String toString() {
        return "order " + cpOrderId + ", amount " + amount + ", cpUserInfo " + cpUserInfo;
    }
}
