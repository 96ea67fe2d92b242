/*
 * Stand-in for the one-key phone login SDK (a sign-in service, not rebuilt here). It shows the auth
 * page built from a TenDINsvUIConfig over the opener's activity: a masked phone number, the login
 * button, the privacy checkbox with its text, the custom views and the custom privacy alert view.
 * A login tap with the box checked answers a fresh token (posted, as the real service answers
 * later); with the box unchecked it tells the opener instead.
 */
package com.tencent.tendinsv;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.tendinsv.tool.TenDINsvUIConfig;

import java.util.UUID;

public class OneKeyLoginManager {
    public interface AuthListener {
        void onToken(String token);

        void onLoginUnchecked();
    }

    private static final OneKeyLoginManager instance = new OneKeyLoginManager();
    private Dialog   page;
    private CheckBox checkBox;

    public static OneKeyLoginManager getInstance() {
        return instance;
    }

    private static int dp(Activity activity, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }

    private static RelativeLayout.LayoutParams centeredAt(Activity activity, int width, int height, int y) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = dp(activity, y);
        return params;
    }

    public void openLoginAuth(Activity activity, TenDINsvUIConfig config, final AuthListener listener) {
        finishAuthActivity();
        RelativeLayout root = new RelativeLayout(activity);
        root.setBackground(config.authBg);

        TextView number = new TextView(activity);
        // The number is fixed here; the real SDK shows the masked number of the SIM that is
        // signing in.
        number.setText("138****8000");
        number.setTextSize(config.numberSize);
        root.addView(number, centeredAt(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, config.numFieldOffsetY));

        Button login = new Button(activity);
        login.setText(config.logBtnText);
        login.setTextSize(config.logBtnTextSize);
        login.setBackground(config.logBtnImg);
        root.addView(login, centeredAt(activity, dp(activity, config.logBtnWidth), dp(activity, config.logBtnHeight), config.logBtnOffsetY));

        LinearLayout privacy = new LinearLayout(activity);
        privacy.setGravity(Gravity.CENTER_VERTICAL);
        checkBox = new CheckBox(activity);
        StateListDrawable box = new StateListDrawable();
        box.addState(new int[]{android.R.attr.state_checked}, config.checkedImg);
        box.addState(new int[0], config.uncheckedImg);
        checkBox.setButtonDrawable(box);
        privacy.addView(checkBox);
        TextView text = new TextView(activity);
        text.setText(config.privacyText);
        text.setTextSize(config.privacyTextSize);
        privacy.addView(text);
        root.addView(privacy, centeredAt(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, config.privacyOffsetY));

        for (final TenDINsvUIConfig.CustomView custom : config.customViews) {
            if (custom.listener != null) {
                custom.view.setOnClickListener(v -> custom.listener.onClick(activity, v));
            }
            root.addView(custom.view);
        }
        if (config.privacyAlertView != null) {
            root.addView(config.privacyAlertView);
        }

        login.setOnClickListener(v -> {
            if (!checkBox.isChecked()) {
                listener.onLoginUnchecked();
                return;
            }
            // The token is a random UUID here; the real SDK's token comes from the carrier.
            final String token = UUID.randomUUID().toString();
            new Handler(Looper.getMainLooper()).post(() -> listener.onToken(token));
        });

        page = new Dialog(activity);
        page.requestWindowFeature(Window.FEATURE_NO_TITLE);
        page.setCancelable(false);
        page.setContentView(root, new ViewGroup.LayoutParams(dp(activity, config.dialogWidth), dp(activity, config.dialogHeight)));
        page.show();
    }

    public void setCheckBoxValue(boolean checked) {
        if (checkBox != null) {
            checkBox.setChecked(checked);
        }
    }

    public void finishAuthActivity() {
        if (page != null) {
            page.dismiss();
            page = null;
        }
    }
}
