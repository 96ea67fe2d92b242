/*
 * Stand-in for the one-key phone login SDK (a sign-in service, not rebuilt here): the auth page's
 * look. The stand-in's page uses the dialog size and background, the number field, the login
 * button, the privacy checkbox and text, the custom views and the custom privacy alert view; the
 * other settings are accepted and not shown.
 */
package com.tencent.tendinsv.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.tendinsv.listener.TenDINsvCustomInterface;

import java.util.ArrayList;
import java.util.List;

public class TenDINsvUIConfig {
    public static class CustomView {
        public final View                    view;
        public final TenDINsvCustomInterface listener;

        CustomView(View view, TenDINsvCustomInterface listener) {
            this.view = view;
            this.listener = listener;
        }
    }

    public int      dialogWidth, dialogHeight, numFieldOffsetY, numberSize;
    public int      logBtnOffsetY, logBtnWidth, logBtnHeight, logBtnTextSize, privacyOffsetY, privacyTextSize;
    public Drawable authBg, logBtnImg, checkedImg, uncheckedImg;
    public String   logBtnText = "";
    public String   privacyText = "";
    public View     privacyAlertView;
    public final List<CustomView> customViews = new ArrayList<>();

    public static class Builder {
        private final TenDINsvUIConfig config = new TenDINsvUIConfig();
        private final String[] privacy = new String[7];

        /**
         * Only width and height are kept here; the real SDK also applies the dialog switch, the
         * offsets and the bottom placement to the auth page.
         */
        public Builder setDialogTheme(boolean isDialog, int width, int height, int offsetX, int offsetY, boolean isBottom) {
            config.dialogWidth = width;
            config.dialogHeight = height;
            return this;
        }

        public Builder setAuthBGImgPath(Drawable drawable) {
            config.authBg = drawable;
            return this;
        }

        public Builder setNumFieldOffsetY(int y) {
            config.numFieldOffsetY = y;
            return this;
        }

        public Builder setNumberSize(int size) {
            config.numberSize = size;
            return this;
        }

        public Builder setLogBtnOffsetY(int y) {
            config.logBtnOffsetY = y;
            return this;
        }

        public Builder setLogBtnWidth(int width) {
            config.logBtnWidth = width;
            return this;
        }

        public Builder setLogBtnHeight(int height) {
            config.logBtnHeight = height;
            return this;
        }

        public Builder setLogBtnText(String text) {
            config.logBtnText = text;
            return this;
        }

        public Builder setLogBtnTextSize(int size) {
            config.logBtnTextSize = size;
            return this;
        }

        public Builder setLogBtnImgPath(Drawable drawable) {
            config.logBtnImg = drawable;
            return this;
        }

        public Builder setPrivacyOffsetY(int y) {
            config.privacyOffsetY = y;
            return this;
        }

        public Builder setPrivacyTextSize(int size) {
            config.privacyTextSize = size;
            return this;
        }

        public Builder setCheckedImgPath(Drawable drawable) {
            config.checkedImg = drawable;
            return this;
        }

        public Builder setUncheckedImgPath(Drawable drawable) {
            config.uncheckedImg = drawable;
            return this;
        }

        /**
         * isFinish and type are dropped, so a click on a custom view never closes the page here;
         * the real SDK closes it when isFinish is true.
         */
        public Builder addCustomView(View view, boolean isFinish, boolean type, TenDINsvCustomInterface listener) {
            config.customViews.add(new CustomView(view, listener));
            return this;
        }

        public Builder addCustomPrivacyAlertView(View view) {
            config.privacyAlertView = view;
            return this;
        }

        /**
         * The url is dropped, so the name shows in the privacy text but links nowhere, unlike the
         * real SDK, where the name opens that page.
         */
        public Builder setAppPrivacyOne(String name, String url) {
            privacy[5] = "《" + name + "》";
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            privacy[6] = "《" + name + "》";
            return this;
        }

        /** The privacy line: before, the separators around the two agreements, and after. */
        public Builder setPrivacyText(String before, String sep1, String sep2, String sep3, String after) {
            privacy[0] = before;
            privacy[1] = sep1;
            privacy[2] = sep2;
            privacy[3] = sep3;
            privacy[4] = after;
            return this;
        }

        public TenDINsvUIConfig build() {
            // The operator agreement's name is fixed here; the real SDK names the agreement of the
            // carrier that serves the number.
            config.privacyText = privacy[0] + "运营商服务协议" + privacy[1] + privacy[5] + privacy[2] + privacy[6] + privacy[3] + privacy[4];
            return config;
        }

        public Builder setAuthNavHidden(boolean hidden) {
            return this;
        }

        public Builder setNavText(String text) {
            return this;
        }

        public Builder setNavColor(int color) {
            return this;
        }

        public Builder setNavReturnImgPath(Drawable drawable) {
            return this;
        }

        public Builder setNavReturnBtnOffsetRightX(int x) {
            return this;
        }

        public Builder setNavReturnBtnWidth(int width) {
            return this;
        }

        public Builder setNavReturnBtnHeight(int height) {
            return this;
        }

        public Builder setLogoHidden(boolean hidden) {
            return this;
        }

        public Builder setNumberBold(boolean bold) {
            return this;
        }

        public Builder setSloganOffsetY(int y) {
            return this;
        }

        public Builder setSloganTextSize(int size) {
            return this;
        }

        public Builder setCheckBoxWH(int width, int height) {
            return this;
        }

        public Builder setPrivacyOffsetX(int x) {
            return this;
        }

        public Builder setcheckBoxOffsetXY(int x, int y) {
            return this;
        }

        public Builder setPrivacyOffsetGravityLeft(boolean left) {
            return this;
        }

        public Builder setOperatorPrivacyAtLast(boolean last) {
            return this;
        }

        public Builder setPrivacyNameUnderline(boolean underline) {
            return this;
        }

        public Builder setPrivacySmhHidden(boolean hidden) {
            return this;
        }

        public Builder setAppPrivacyColor(int base, int link) {
            return this;
        }
    }
}
