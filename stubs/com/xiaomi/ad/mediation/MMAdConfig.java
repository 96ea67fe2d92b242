/*
 * Stand-in for the reward-video ad SDK (an ad service, not rebuilt here): init succeeds, a load
 * with a non-empty ad id succeeds and one with an empty id fails, and a show plays at once
 * (shown, complete, reward, closed). Answers come on the main thread after the call.
 */
package com.xiaomi.ad.mediation;

import android.app.Activity;

public class MMAdConfig {
    public boolean  supportDeeplink;
    public int      viewWidth;
    public int      viewHeight;
    public int      imageWidth;
    public int      imageHeight;
    public int      rewardCount;
    public String   rewardName;
    public String   userId;
    public Activity rewardVideoActivity;

    public void setRewardVideoActivity(Activity activity) {
        rewardVideoActivity = activity;
    }
}
