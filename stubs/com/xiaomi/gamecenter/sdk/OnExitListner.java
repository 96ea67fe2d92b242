/*
 * Stand-in for the game-centre SDK (login, payment and exit services, not rebuilt here).
 */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
