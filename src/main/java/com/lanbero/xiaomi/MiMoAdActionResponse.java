/*
 * Connects the action bus to the mediation SDK: registerAction subscribes the shared instance to
 * an init action and two ad actions, and onAction and onNativeAction dispatch them. Init starts
 * the SDK with the configured app id and the app's label, then asks the ad config for its ad ids.
 * Load and show requests look up the placement's ad id, write it into the action's extra map and
 * forward the action to the MiMORewardAd that mAdMap holds for that placement. mAdMap is the only
 * state shared between loads and shows, so a show reaches the ad that an earlier load fetched for
 * the same placement.
 */
package com.lanbero.xiaomi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.action.ActivityCallback;
import com.lanbero.gamesdk.common.beans.AdData;
import com.lanbero.gamesdk.common.config.AdConfig;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes ad actions to one MiMORewardAd per placement id. Each object is created on first use and
 * then kept once it has an ad id.
 */
public class MiMoAdActionResponse extends ActionResponse implements ActivityCallback {
    private String TAG = "MiMoAdActionResponse";
    /**
     * Keyed by placement id; HashMap accepts a null key, so all actions without a placementId
     * share one entry.
     */
    private Map<String, MiMORewardAd> mAdMap = new HashMap<>();

    public MiMoAdActionResponse() throws SingletonException {
        super();
    }

    /**
     * Returns the placement's ad id from the loaded ad config, or an empty string if the config,
     * its map, the placement id, the map entry or the id is missing. For example, an unknown
     * placement yields an empty id, and the caller then drops the ad object it builds.
     */
    private String getAdvId(String placeId) {
    	//默认广告id
    	String advId = "";
    	AdConfig adConfig = AppSDK.getInstance().getAdConfig();
    	if(adConfig != null && AppSDK.getInstance().getAdConfig().getAdDataMap() != null && placeId != null){
			AdData adData = AppSDK.getInstance().getAdConfig().getAdDataMap().get(placeId);
			if (adData != null) {
				String xiaomi_id = adData.getXiaomiAdId();
				if (xiaomi_id != null) {
					advId = xiaomi_id;
				}
				Log.d(TAG, "广告ID:"+advId);
			}
		}
		return advId;
	}

	/**
	 * Looks up the shared instance through the inherited getInstance(Class); any exception is
	 * swallowed, and null is returned in that case.
	 */
	public static MiMoAdActionResponse getInstance() {
        MiMoAdActionResponse instance = null;
        try {
            instance = getInstance(MiMoAdActionResponse.class);
        } catch (Exception e) {
        }
        return instance;
    }

    /**
     * Skips all setup when no app id is configured, so the ad config request at the end is not
     * made either. Debug mode follows the SDK config flag, and the init listener only logs success
     * and does nothing with failure codes.
     */
    private void initMiMoSDk(){
        if (TextUtils.isEmpty(AppSDK.getInstance().getAppSDKConfig().MiMOAdId)) {
            return;
        }
        final boolean isDebug = AppSDK.getInstance().getAppSDKConfig().isDebug;
        MiMoNewSdk.init(AppSDK.getInstance().getActContext(), AppSDK.getInstance().getAppSDKConfig().MiMOAdId,
                getAppName(), new MIMOAdSdkConfig.Builder()
                        .setDebug(isDebug)
                        .build(), new IMediationConfigInitListener() {
                    @Override
                    public void onSuccess() {
                        com.lanbero.gamesdk.common.logs.Log.i("米盟广告初始化成功");
                    }

                    @Override
                    public void onFailed(int i) {
                    }
                });
        // Made right after init is started, without waiting for onSuccess.
        AppSDK.getInstance().getAdConfig().requestAdConfig("xiaomiAdId", null);

    }

    /**
     * Reads the app label through the package manager, using the package name of the activity
     * context. It returns an empty string if the lookup throws, and the label is cast to String.
     */
    public String getAppName(){
        String appName = "";
        Context appContext = AppSDK.getInstance().getActContext();
        PackageManager packageManager = appContext.getPackageManager();//获取包管理器
        try {
            //通过包管理器获取指定包名的包信息
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appContext.getApplicationInfo().packageName,0);
            if (applicationInfo != null){
                appName = (String) packageManager.getApplicationLabel(applicationInfo);
                return appName;

            }
            appName = "";
        }catch (Exception e){
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * 加载广告
     * @param action
     */
    public void loadAd(Action action){
        // The looked-up id goes into action.extra before the action reaches a new MiMORewardAd or
        // its requestAd.
        String placeId = SafeMap.transformTo(action.extra, "placementId", null);
        action.extra.put("adId", getAdvId(placeId));
        // The first load for a placement builds its ad object, and later loads reuse that object
        // and its loader.
        if (mAdMap.get(placeId) == null) {
            //广告SDK 厂商 对象
            MiMORewardAd adResponse = new MiMORewardAd(action);
            mAdMap.put(placeId, adResponse);
        }
        mAdMap.get(placeId).requestAd(action);
        // An ad object built before the ad config arrived has no id: it is not kept, so a later
        // load builds one with the real id.
        if (TextUtils.isEmpty((String) action.extra.get("adId"))) {
            mAdMap.remove(placeId);
        }
    }

    /**
     * 显示广告
     * @param action
     */
    public void showAd(Action action){
        // Same lookup as loadAd. A show for a placement with no ad object builds a new one, and
        // its showAd reports a play error because nothing has been loaded into it.
        String placeId = SafeMap.transformTo(action.extra, "placementId", null);
        action.extra.put("adId", getAdvId(placeId));
        if (mAdMap.get(placeId) == null) {
            //广告SDK 厂商 对象
            MiMORewardAd adResponse = new MiMORewardAd(action);
            mAdMap.put(placeId, adResponse);
        }
        mAdMap.get(placeId).showAd(action);
        // As in loadAd, an object built without an id is dropped after the call.
        if (TextUtils.isEmpty((String) action.extra.get("adId"))) {
            mAdMap.remove(placeId);
        }
    }


    @Override
    public void onAction(Action action) {
        // Null actions and action names other than the two below are ignored.
        if (action != null) {
            switch (action.action) {
                case "preload_ad":
                    loadAd(action);
                    break;
                case "show_ad":
                    showAd(action);
                    break;
            }
        }
    }

    @Override
    public void onNativeAction(Action action) {
        // Only the init action is handled here; it runs initMiMoSDk.
        switch (action.action) {
            case "native-game-init":
                initMiMoSDk();
                break;
        }
    }

    @Override
    public void registerAction() {
        // Registers the value of getInstance(), so the one shared object receives all three
        // actions.
        MiMoAdActionResponse instance = getInstance();
        ActionCenter.getInstance().addAction("native-game-init", instance);
        ActionCenter.getInstance().addAction("preload_ad", instance);
        ActionCenter.getInstance().addAction("show_ad", instance);
    }

    /**
     * The activity callbacks below do nothing, and ad objects in mAdMap are not destroyed here;
     * onKeyDown returns false so the key event is left unconsumed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }
}
