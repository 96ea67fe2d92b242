/*
 * Exercises the real-name verification dialog. open starts the app as a game, stores the sdk_info,
 * sdk_last_info and userinfo records if asked, dispatches real_name_show_auth with tag 31 and
 * returns the dialog shown. submit fills both fields and clicks submit. Tests then check the body
 * sent to the MockWebServer, the updated records, the reply in caller, the native actions a
 * Recorder saw, the input borders and any follow-up dialog. The error cases map a missing record,
 * a server refusal and a stopped server to errCodes 10048, 10049 and 10050.
 */
package com.lanbero.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanbero.TestApp;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.Recorder;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.realname.dialog.AntiAddictionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class RealNameAuthTest {
    /**
     * An id that passes the validator. Its birthday 19491231 is expected back in both stored
     * records.
     */
    private static final String ADULT_ID = "11010519491231002X";
    private List<Action> caller;

    /**
     * With records false none of the three records is stored, which is the setup for the 10048
     * case and for the first double tap.
     */
    private Dialog open(boolean records) throws Exception {
        caller = TestApp.startAsGame();
        if (records) {
            Utils.setObjectByKey("sdk_info", new Gson().fromJson("{\"uniqueId\":\"u-1\"}", Object.class));
            Utils.setObjectByKey("sdk_last_info", new Gson().fromJson("{\"uniqueId\":\"u-last\"}", Object.class));
            Utils.setObjectByKey("userinfo", new Gson().fromJson("{\"nickName\":\"Ann\"}", Object.class));
        }
        ActionCenter.getInstance().dispatchActionToResponses(new Action("real_name_show_auth", 31));
        TestApp.idle(0);
        return ShadowDialog.getLatestDialog();
    }

    private static void submit(Dialog dialog, String name, String id) {
        ((EditText) dialog.findViewById(R.id.inputName)).setText(name);
        ((EditText) dialog.findViewById(R.id.inputId)).setText(id);
        dialog.findViewById(R.id.submit).performClick();
    }

    /**
     * Sends two down/up pairs 100 ms apart on the total view, each press held for 20 ms. All
     * events share the down time t.
     */
    private static void doubleTap(Dialog dialog) {
        View total = dialog.findViewById(R.id.total);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            total.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_DOWN, 5, 5, 0));
            total.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100 + 20, MotionEvent.ACTION_UP, 5, 5, 0));
        }
    }

    /**
     * Returns the resource id that the view's background drawable was created from, so tests can
     * tell the red error border from the normal stroke.
     */
    private static int border(Dialog dialog, int id) {
        return shadowOf(dialog.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void anAdultIsVerifiedAndBothRecordsAndTheCallerAreUpdated() throws Exception {
        Recorder recorder = Recorder.listen("real-name-success", "native-start-heart-beat");
        Dialog dialog = open(true);
        // seen excludes the native actions emitted while the dialog was opening.
        int seen = recorder.nativeNames.size();
        MockWebServer server = TestApp.server();
        server.enqueue(new MockResponse().setBody("{\"meta\":{\"errCode\":0,\"errMsg\":\"\"},\"data\":\"ok\"}"));

        submit(dialog, "张三", ADULT_ID);
        // show_loading reaches the game at once on submit, before the request is taken from the
        // server.
        assertEquals("show_loading", caller.get(0).action);
        JsonObject body = new Gson().fromJson(server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8(), JsonObject.class);
        TestApp.await(() -> !dialog.isShowing());

        assertEquals("fejsfmerge_mix", body.get("gameId").getAsString());
        // uniqueId comes from sdk_last_info ("u-last"), not from sdk_info ("u-1").
        assertEquals("u-last", body.get("uniqueId").getAsString());
        assertEquals("张三", body.get("name").getAsString());
        assertEquals(ADULT_ID, body.get("idCard").getAsString());
        // No log line may contain the id number or the name.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, log.msg.contains(ADULT_ID) || log.msg.contains("张三"));
        }
        // After success both records carry the birthday from the id and realName true.
        assertTrue(Utils.getPreString("sdk_info").contains("\"birthday\":\"19491231\",\"realName\":true"));
        assertTrue(Utils.getPreString("sdk_last_info").contains("\"birthday\":\"19491231\",\"realName\":true"));
        Action reply = TestApp.last(caller, "real_name_show_auth");
        assertEquals(31, reply.tag);
        assertEquals(0, reply.meta.errCode);
        // The success reply copies nickName from the stored userinfo record.
        assertEquals("Ann", reply.extra.get("nickName"));
        assertEquals(List.of("real-name-success", "native-start-heart-beat"), recorder.nativeNames.subList(seen, seen + 2));
        assertFalse(dialog.isShowing());
        server.shutdown();
    }

    @Test
    public void badInputIsMarkedAndTheUnderAgeAreBlocked() throws Exception {
        Dialog dialog = open(true);
        // An empty name turns the name border red and raises a toast. After 3000 ms of idling, the
        // last action sent to the game is hide_loading.
        submit(dialog, "", ADULT_ID);
        assertEquals(R.drawable.button_border_red_corner20, border(dialog, R.id.inputName));
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        TestApp.idle(3000);
        assertEquals("hide_loading", caller.get(caller.size() - 1).action);

        // A valid name puts the name border back to the normal stroke, while the rejected id gets
        // the red border.
        submit(dialog, "张三", "110101199003070012");
        assertEquals(R.drawable.button_border_stroke_corner20, border(dialog, R.id.inputName));
        assertEquals(R.drawable.button_border_red_corner20, border(dialog, R.id.inputId));

        // With AddictionAge set to 18, this id, which the test treats as under age, opens an
        // AntiAddictionDialog that has no close button.
        AppSDK.getInstance().getAppSDKConfig().AddictionAge = 18;
        submit(dialog, "李四", "111111201001011111");
        TestApp.idle(0);
        Dialog blocked = ShadowDialog.getLatestDialog();
        assertTrue(blocked instanceof AntiAddictionDialog && blocked.isShowing());
        assertEquals(View.GONE, blocked.findViewById(R.id.closeBtn).getVisibility());
    }

    @Test
    public void missingRecordsRefusalsAndTransportFailuresAnswerTheirCodes() throws Exception {
        // Submitting with no stored records answers errCode 10048.
        submit(open(false), "张三", ADULT_ID);
        assertEquals(10048, TestApp.last(caller, "real_name_show_auth").meta.errCode);

        Dialog dialog = open(true);
        MockWebServer server = TestApp.server();
        // A server answer with errCode 3 is turned into 10049 for the game.
        server.enqueue(new MockResponse().setBody("{\"meta\":{\"errCode\":3,\"errMsg\":\"no\"}}"));
        submit(dialog, "张三", ADULT_ID);
        TestApp.await(() -> TestApp.last(caller, "real_name_show_auth") != null);
        assertEquals(10049, TestApp.last(caller, "real_name_show_auth").meta.errCode);

        // With the server stopped the request fails, which answers 10050. caller is cleared first
        // so the wait below sees this new reply and not the earlier 10049.
        server.shutdown();
        caller.clear();
        submit(dialog, "张三", ADULT_ID);
        TestApp.await(() -> TestApp.last(caller, "real_name_show_auth") != null);
        assertEquals(10050, TestApp.last(caller, "real_name_show_auth").meta.errCode);
    }

    @Test
    public void closeAnswersCancelOrIsHiddenAndADoubleTapCopiesAStoredUniqueId() throws Exception {
        // A double tap with no stored record only has to run without error.
        doubleTap(open(false));
        Recorder recorder = Recorder.listen("cancel-real-name");
        Dialog dialog = open(true);
        doubleTap(dialog);
        ClipboardManager clipboard = (ClipboardManager) AppSDK.getInstance().getActContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied value is u-1 from sdk_info, not u-last from sdk_last_info.
        assertEquals("u-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Close sends cancel-real-name with the dialog's tag 31 and hides the dialog.
        dialog.findViewById(R.id.closeBtn).performClick();
        assertNotNull(recorder.last("cancel-real-name"));
        assertEquals(31, recorder.last("cancel-real-name").tag);
        assertFalse(dialog.isShowing());

        // With isHiddenClose true in the action's extra, the new dialog shows no close button.
        ActionCenter.getInstance().dispatchActionToResponses(new Action("real_name_show_auth", 32, Map.of("isHiddenClose", true)));
        TestApp.idle(0);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.closeBtn).getVisibility());
    }
}
