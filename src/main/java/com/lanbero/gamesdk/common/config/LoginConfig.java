/*
 * Holds the login dialogs' display settings. In a new instance all three flags are false, both
 * agreement URLs are empty and the login order is an empty list.
 */
package com.lanbero.gamesdk.common.config;

import java.util.ArrayList;

/**
 * How the login dialogs look: whether the other-login row and the close control show, the
 * agreements' URLs and the order of the login types (e.g. "app-one-key-mobile", "app-we",
 * "app-qq", "app-visitor").
 */
public class LoginConfig {
    private boolean           showOtherLoginView;
    private boolean           dialogHiddenClose;
    private boolean           showBack;
    private String            userAgreementUrl    = "";
    private String            privacyAgreementUrl = "";
    private ArrayList<String> loginOrderConfig    = new ArrayList<>();

    public boolean isShowOtherLoginView() {
        return showOtherLoginView;
    }

    public boolean isDialogHiddenClose() {
        return dialogHiddenClose;
    }

    public void setShowBack(boolean showBack) {
        this.showBack = showBack;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public String getPrivacyAgreementUrl() {
        return privacyAgreementUrl;
    }

    /**
     * Returns the list itself, not a copy, so changes through it change the config.
     */
    public ArrayList<String> getLoginOrderConfig() {
        return loginOrderConfig;
    }
}
