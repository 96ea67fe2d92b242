/*
 * Stand-in for the game-centre SDK (login, payment and exit services, not rebuilt here). Nothing
 * works before the user agreed to the privacy terms (onUserAgreed). A login answers this device's
 * account with a fresh session; an exit answers confirm (10001); a payment answers unpaid
 * (-18003) unless a test's own call sets the answer. Answers come on the main thread after the
 * call. Paid and delivered orders are written to the log under "MiCommplatform".
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class MiCommplatform {
    private static final String         TAG        = "MiCommplatform";
    public static final  int            UNPAID     = -18003;
    public static final  int            NOT_AGREED = -102;
    private static final MiCommplatform instance   = new MiCommplatform();
    /**
     * Drawn once per process, so the uid changes on every run, unlike a real account's uid, which
     * stays the same for one user.
     */
    private final String      uid        = String.valueOf(100000 + (long) (Math.random() * 900000));
    private final Set<String> paidOrders = new HashSet<>();
    private boolean userAgreed;
    private int     loginCode = 0;
    private int     payCode   = UNPAID;

    public static MiCommplatform getInstance() {
        return instance;
    }

    private static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** For tests only: the code that the next logins answer (0 logs in). */
    public void answerLoginWith(int code) {
        loginCode = code;
    }

    /** For tests only: the code that the next payments answer (0 is paid). */
    public void answerPayWith(int code) {
        payCode = code;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final int code = userAgreed ? loginCode : NOT_AGREED;
        later(() -> listener.finishLoginProcess(code,
                code == 0 ? new MiAccountInfo(uid, UUID.randomUUID().toString(), "player" + uid) : null));
    }

    public void miUniPay(Activity activity, final MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        final int code = userAgreed ? payCode : NOT_AGREED;
        if (code == 0) {
            synchronized (paidOrders) {
                paidOrders.add(buyInfo.getCpOrderId());
            }
            Log.i(TAG, "paid " + buyInfo);
        }
        later(() -> listener.finishPayProcess(code));
    }

    public void miReportOrder(MiReportOrder order) {
        synchronized (paidOrders) {
            if (order.isDelivery() && paidOrders.contains(order.getCpOrderId())) {
                Log.i(TAG, "delivered order " + order.getCpOrderId());
            }
        }
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        later(() -> listener.onExit(10001));
    }
}
