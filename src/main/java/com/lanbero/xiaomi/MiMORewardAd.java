/*
 * Wraps one rewarded-video placement of the mediation SDK behind the AdBase callback protocol. The
 * constructor builds the SDK loader once, and requestAd starts an asynchronous load whose result
 * arrives on mRewardVideoAdListener, which stores the loaded ad in mAd. showAd uses up mAd and
 * forwards each playback event as a named callback, so isReady is true only between a completed
 * load and the next show. A show without a completed load reports a play error, so each show needs
 * its own load first.
 */
package com.lanbero.xiaomi;

import com.lanbero.gamesdk.common.AdBase;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.utils.StrUtils;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

public class MiMORewardAd extends AdBase {
    /**
     * The loaded ad waiting to be shown; it stays null until onRewardVideoAdLoaded stores one, and
     * is cleared again by showAd or onDestroy.
     */
    private MMRewardVideoAd mAd;
    /**
     * Built once per object, so every later request on this object reuses the same loader and the
     * ad id it was built with.
     */
    private MMAdRewardVideo mAdRewardVideo;

    public MiMORewardAd(Action action) {
        super(action);
        ad_channel = "xiaomi";
        // Reads the inherited mAdId after super(action) has run; this object never passes a
        // different id to the loader.
        mAdRewardVideo = new MMAdRewardVideo(AppSDK.getInstance().getActContext(), mAdId);
        mAdRewardVideo.onCreate();

    }

    public boolean isReady() {
        return mAd != null;
    }

    public void onDestroy() {
        // No ad is held before a load or after a show.
        if (mAd != null) {
            mAd.destroy();
        }
        mAd = null;
    }

    @Override
    public void requestAd(Action action) {
        super.requestAd(action);
        if (mAdRewardVideo == null) {
            errorCallback("yh_loadFailed", 10140, StrUtils.getString(10140));
            return;
        }
        // Portrait 1080x1920 sizes are used for both the view and the image, and the reward count
        // of 0 and the empty reward name and user id are sent as they are.
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.rewardCount = 0;
        adConfig.rewardName = "";
        adConfig.userId = "";
        adConfig.setRewardVideoActivity(AppSDK.getInstance().getActContext());
        mAdRewardVideo.load(adConfig, mRewardVideoAdListener);
        // Only marks that the request went out; success or failure is reported later through
        // mRewardVideoAdListener.
        normalCallback("yh_startLoad");
    }

    @Override
    public void showAd(Action action) {
        super.showAd(action);
        if (isReady()) {
            normalCallback("yh_ready_show");
            // A new listener is attached on every show and maps each SDK playback event to a
            // callback name; a skipped video sends nothing.
            mAd.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
                @Override
                public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
                    normalCallback("yh_click");
                }

                @Override
                public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                    normalCallback("yh_adClose");
                }

                @Override
                public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
                    normalCallback("yh_adStart");
                }

                @Override
                public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
                    errorCallback("yh_adPlayError", mmAdError.errorCode, mmAdError.toString());
                }

                @Override
                public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
                    normalCallback("yh_adReward");
                }

                @Override
                public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                    normalCallback("yh_adFinish");
                }

                @Override
                public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {

                }
            });
            mAd.showAd(AppSDK.getInstance().getActContext());
            // A shown ad is used up: the next show needs a new load.
            mAd = null;
            return;

        } else {
            // A show without a completed load reports a play error and does not start a load.
            errorCallback("yh_adPlayError", 10142, StrUtils.getString(10142));
        }

    }

    /**
     * Receives load results: a non-null ad becomes mAd and makes isReady true, while an error or a
     * null ad leaves nothing to show.
     */
    private MMAdRewardVideo.RewardVideoAdListener mRewardVideoAdListener = new MMAdRewardVideo.RewardVideoAdListener() {
        @Override
        public void onRewardVideoAdLoadError(MMAdError mmAdError) {
            errorCallback("yh_loadFailed", mmAdError.errorCode, mmAdError.toString());
        }

        @Override
        public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
            if (mmRewardVideoAd != null){
                mAd = mmRewardVideoAd;
                normalCallback("yh_loadSuccess");
                return;

            }else {
                errorCallback("yh_loadFailed", 10140, StrUtils.getString(10140));
                mAd = null;
                return;
            }
        }
    };

}
