/*
 * Drives the one-key phone login dialog under Robolectric. open sets the screen qualifiers, starts
 * the app as a game, loads a LoginConfig from JSON, dispatches the show-dialog action with tag 21
 * and returns the latest dialog. Tests click views found by id or by label text. They then check
 * the shared ConfigUtils alert views, the activities started, the native actions recorded and the
 * replies gathered in caller.
 */
package com.lanbero.onekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanbero.TestApp;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.WebBrowser;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.Recorder;
import com.lanbero.gamesdk.common.config.LoginConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OnekeyLoginTest {
    /**
     * Actions answered back to the game, as returned by startAsGame. It is reassigned on every
     * open.
     */
    private List<Action> caller;

    private Dialog open(String qualifiers, String loginConfig) throws Exception {
        // Set before the app starts and the dialog is built, so "port" or "land" selects the
        // layout that gets inflated.
        RuntimeEnvironment.setQualifiers(qualifiers);
        caller = TestApp.startAsGame();
        AppSDK.getInstance().setLoginConfig(new Gson().fromJson(loginConfig, LoginConfig.class));
        Map<String, Object> extra = new HashMap<>();
        extra.put("dialogType", "app-one-key-mobile");
        ActionCenter.getInstance().dispatchActionToResponses(new Action("user_login_show_dialog", 21, extra));
        // Runs the work posted to the main looper so that the dialog is already showing when
        // getLatestDialog is read.
        TestApp.idle(0);
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        return page;
    }

    /**
     * Searches depth first and returns the first view of the given type whose text equals text. A
     * null text matches any instance. When text is given, the cast assumes the type is a TextView
     * or a subclass of it, as CheckBox is.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void portraitLoginAsksForTheAgreementThenAnswersAToken() throws Exception {
        Dialog page = open("port", "{\"privacyAgreementUrl\":\"https://p.example\",\"userAgreementUrl\":\"https://u.example\"}");
        View root = page.getWindow().getDecorView();
        // The agreement prompt stays hidden until login is pressed without the agreement box
        // checked.
        assertEquals(View.GONE, ConfigUtils.alertViewPort.getVisibility());
        View login = find(root, TextView.class, "本机号码一键登录");

        // The first press has the box unchecked, so it shows the prompt instead of logging in.
        login.performClick();
        assertEquals(View.VISIBLE, ConfigUtils.alertViewPort.getVisibility());
        ConfigUtils.alertViewPort.findViewById(R.id.privacyText).performClick();
        Intent web = shadowOf(AppSDK.getInstance().getActContext()).getNextStartedActivity();
        assertEquals(WebBrowser.class.getName(), web.getComponent().getClassName());
        assertEquals("https://p.example", web.getStringExtra("url"));
        ConfigUtils.alertViewPort.findViewById(R.id.userAgreementText).performClick();
        assertEquals("https://u.example", shadowOf(AppSDK.getInstance().getActContext()).getNextStartedActivity().getStringExtra("url"));
        ConfigUtils.alertViewPort.findViewById(R.id.notAgree).performClick();
        assertFalse(find(root, CheckBox.class, null).isChecked());
        login.performClick();
        ConfigUtils.alertViewPort.findViewById(R.id.Agree).performClick();
        assertTrue(find(root, CheckBox.class, null).isChecked());
        assertEquals(View.GONE, ConfigUtils.alertViewPort.getVisibility());
        assertTrue(caller.isEmpty());

        // With the box now checked the press logs in. After idling, the game gets the same action
        // name and tag 21 with a non-empty token, and the dialog closes.
        login.performClick();
        TestApp.idle(0);
        assertEquals("user_login_show_dialog", caller.get(0).action);
        assertEquals(21, caller.get(0).tag);
        assertFalse(((String) caller.get(0).extra.get("token")).isEmpty());
        assertFalse(page.isShowing());
    }

    @Test
    public void landscapeOtherLoginIconsKeepTheirSlotsAndStartTheirLogin() throws Exception {
        Recorder recorder = Recorder.listen("native-set-login-dialog-show", "native-wx-getcode");
        Dialog page = open("land", "{\"showOtherLoginView\":true,\"loginOrderConfig\":[\"app-one-key-mobile\",\"app-we\",\"app-qq\"]}");
        int seen = recorder.nativeNames.size();
        assertNotNull(ConfigUtils.alertViewLand);
        // With three entries in loginOrderConfig, the one-key slot item1 is hidden, item3 is
        // tagged app-qq and item4 stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.item1).getVisibility());
        assertEquals("app-qq", page.findViewById(R.id.item3).getTag());
        assertEquals(View.GONE, page.findViewById(R.id.item4).getVisibility());

        // The second slot emits the dialog-show notice and then the wx getcode request, in that
        // order. The request carries dialogShow true and tag 21, and the page closes.
        page.findViewById(R.id.item2).performClick();
        assertEquals(List.of("native-set-login-dialog-show", "native-wx-getcode"), recorder.nativeNames.subList(seen, seen + 2));
        assertEquals(true, recorder.last("native-wx-getcode").extra.get("dialogShow"));
        assertEquals(21, recorder.last("native-wx-getcode").tag);
        assertFalse(page.isShowing());
    }

    @Test
    public void otherPhoneOpensThePhoneFormAndCloseAnswersACancel() throws Exception {
        Recorder recorder = Recorder.get();
        // Registered as a listener on user_login_show_dialog, so the follow-up form request is
        // captured here instead of being answered to caller.
        ActionCenter.getInstance().addAction("user_login_show_dialog", recorder);
        Dialog page = open("port", "{\"dialogHiddenClose\":false}");
        // The other-number button hands over to the phone form with fromOnekey true,
        // showOtherLogin false and the same tag, and sends no reply to the game.
        find(page.getWindow().getDecorView(), TextView.class, "其他手机号登录").performClick();
        Action form = recorder.actions.get(recorder.actions.size() - 1);
        assertEquals(true, form.extra.get("fromOnekey"));
        assertEquals(false, form.extra.get("showOtherLogin"));
        assertEquals(21, form.tag);
        assertFalse(page.isShowing());
        assertTrue(caller.isEmpty());

        // A second open with an empty config. Closing it answers the game with errCode 1.
        page = open("port", "{}");
        page.findViewById(R.id.closeImg).performClick();
        assertFalse(page.isShowing());
        assertEquals(1, TestApp.last(caller, "user_login_show_dialog").meta.errCode);
    }
}
