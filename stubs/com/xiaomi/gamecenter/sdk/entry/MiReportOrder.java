/*
 * Stand-in for the game-centre SDK (login, payment and exit services, not rebuilt here).
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiReportOrder {
    String  cpOrderId;
    boolean delivery;
    String  errMsg;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setDelivery(boolean delivery) {
        this.delivery = delivery;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public boolean isDelivery() {
        return delivery;
    }
}
