/*
 * A singleton action response that opens the one-key login page. onAction filters the action, then
 * on the UI thread openOnekeyLoginDialog picks a portrait or landscape page config. That config
 * gets a click listener for the close and other-phone controls, and the page opens with an
 * AuthListener. Every path that ends the page calls closeOnekeyLoginDialog first. The token and
 * close paths then reply with the original action's name and tag, so the game can match the answer
 * to its request.
 */
package com.lanbero.onekey;

import android.view.View;
import android.widget.TextView;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.ActionResponse;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.Utils;
import com.tencent.tendinsv.OneKeyLoginManager;
import com.tencent.tendinsv.tool.TenDINsvUIConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the one-key login page for the game's "user_login_show_dialog" with dialogType
 * "app-one-key-mobile"; a request that comes from that page (fromOnekey) is the phone form's. The
 * page's token answers the action; its close control answers a cancel.
 */
public class OnekeyActionResponse extends ActionResponse {
    /**
     * The error code sent to the game when the player closes the page.
     */
    private static final int CANCEL_CODE = 1;

    public OnekeyActionResponse() throws SingletonException {
        super();
    }

    /**
     * Returns null if the base lookup throws.
     */
    public static OnekeyActionResponse getInstance() {
        OnekeyActionResponse instance = null;
        try {
            instance = getInstance(OnekeyActionResponse.class);
        } catch (Exception e) {
        }
        return instance;
    }

    private void openOnekeyLoginDialog(final Action action) {
        View.OnClickListener clickListener = view -> {
            // Close is checked by id first, so a close control that is itself a TextView still
            // counts as a cancel.
            if (view.getId() == R.id.closeImg) {
                closeOnekeyLoginDialog();
                replyActionError(action.action, action.getTag(), CANCEL_CODE, "取消登录");
            } else if (view instanceof TextView) {
                // the "other phone" button: the phone form opens in its place
                closeOnekeyLoginDialog();
            }
        };
        // Read from the SDK's login config and passed to whichever layout is chosen.
        boolean showOther = AppSDK.getInstance().getLoginConfig().isShowOtherLoginView();
        // Orientation is read when the page opens, so the layout follows how the activity is shown
        // at that moment.
        TenDINsvUIConfig config = Utils.isScreenOrientationPortrait()
                ? ConfigUtils.getPortraitConfig(clickListener, action, showOther)
                : ConfigUtils.getLandscapeConfig(clickListener, action, showOther);
        OneKeyLoginManager.getInstance().openLoginAuth(AppSDK.getInstance().getActContext(), config,
                new OneKeyLoginManager.AuthListener() {
                    @Override
                    public void onToken(String token) {
                        // Closes the page, then replies with the token under "token" in extra.
                        closeOnekeyLoginDialog();
                        Map<String, Object> extra = new HashMap<>();
                        extra.put("token", token);
                        replyActionSuccess(action.action, action.getTag(), extra);
                    }

                    @Override
                    public void onLoginUnchecked() {
                        // No reply is sent here; the page stays open and the agreement view is
                        // shown over it.
                        ConfigUtils.showAgreementView();
                    }
                });
    }

    public void closeOnekeyLoginDialog() {
        OneKeyLoginManager.getInstance().finishAuthActivity();
    }

    @Override
    public void onAction(final Action action) {
        // All three conditions must hold: the name, dialogType read with "" as its default, and
        // fromOnekey false or absent. Any other request under this name is left to other
        // responses.
        if ("user_login_show_dialog".equals(action.action)
                && "app-one-key-mobile".equals(SafeMap.transformTo(action.extra, "dialogType", ""))
                && !SafeMap.transformTo(action.extra, "fromOnekey", false)) {
            // Opened on the UI thread because onAction may be called from another thread.
            AppSDK.getInstance().actContext.runOnUiThread(() -> openOnekeyLoginDialog(action));
        }
    }

    @Override
    public void onNativeAction(Action action) {
    }

    @Override
    public void registerAction() {
        // Registers under the one name it handles; onAction still filters by dialogType.
        ActionCenter.getInstance().addAction("user_login_show_dialog", getInstance());
    }
}
