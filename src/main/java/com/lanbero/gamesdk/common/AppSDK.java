/*
 * Holds the SDK's process-wide state in one eagerly created instance: the game activity and config
 * set by init, the login and ad configs, and the game's ActionCallback. Other code reads these
 * through getInstance, and replies reach the game only after setActionCallback has been called.
 */
package com.lanbero.gamesdk.common;

import android.app.Activity;

import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.config.AdConfig;
import com.lanbero.gamesdk.common.config.AppSDKConfig;
import com.lanbero.gamesdk.common.config.LoginConfig;

/**
 * The SDK's process-wide state: the game activity, its config and the game's ActionCallback.
 */
public class AppSDK {
    private static final AppSDK instance = new AppSDK();
    /**
     * Public, and also returned by getActContext and getActivityLifecycle; it is null until init
     * runs and then holds the activity passed last.
     */
    public  Activity       actContext;
    private AppSDKConfig   appSDKConfig;
    private ActionCallback actionCallback;
    /**
     * The game can replace loginConfig, while adConfig is one fixed object that its requests fill
     * in place.
     */
    private LoginConfig    loginConfig = new LoginConfig();
    private final AdConfig adConfig    = new AdConfig();

    public static AppSDK getInstance() {
        return instance;
    }

    public void init(Activity activity, AppSDKConfig config) {
        actContext = activity;
        appSDKConfig = config;
    }

    public Activity getActContext() {
        return actContext;
    }

    /**
     * What a request is made on behalf of: the game activity.
     */
    public Activity getActivityLifecycle() {
        return actContext;
    }

    public AppSDKConfig getAppSDKConfig() {
        return appSDKConfig;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public LoginConfig getLoginConfig() {
        return loginConfig;
    }

    /**
     * The game hands in its login dialogs' config.
     */
    public void setLoginConfig(LoginConfig config) {
        loginConfig = config;
    }

    /**
     * The game hands in its callback; every reply to the caller and every action sent from native
     * code reaches it.
     */
    public void setActionCallback(ActionCallback callback) {
        actionCallback = callback;
    }

    public ActionCallback getActionCallback() {
        return actionCallback;
    }

    /**
     * Unlike ActionCenter.responseActionToCaller, this drops the action without logging when no
     * callback is set.
     */
    public void sendActionFromNative(Action action) {
        if (actionCallback != null) {
            actionCallback.onActionCallback(action);
        }
    }
}
