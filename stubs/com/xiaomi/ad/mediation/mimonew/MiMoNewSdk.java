/*
 * Stand-in for the reward-video ad SDK (an ad service, not rebuilt here): init succeeds, a load
 * with a non-empty ad id succeeds and one with an empty id fails, and a show plays at once
 * (shown, complete, reward, closed). Answers come on the main thread after the call.
 */
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {
    public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config,
                            IMediationConfigInitListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onSuccess);
    }
}
