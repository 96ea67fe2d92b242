/*
 * Tests the Xiaomi channel's native handlers against MiCommplatform. Its answerLoginWith and
 * answerPayWith set the code that later logins and payments return. ask dispatches a native action
 * with tag 50, idles, and returns the last reply of the given name seen by a Recorder.
 * loggedEvents returns the body of the next log upload. The tests cover login, payment, logout and
 * exit by pressing back twice. Forced codes are reset in finally blocks so that later tests start
 * from the same state.
 */
package com.lanbero.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;
import android.view.KeyEvent;

import com.lanbero.TestApp;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.action.Recorder;
import com.lanbero.gamesdk.common.utils.Utils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class XiaoMiActionResponseTest {
    private static Action ask(Recorder recorder, String name, Map<String, Object> extra, String reply) {
        ActionCenter.getInstance().dispatchActionToNatvieResponses(new Action(name, 50, extra));
        TestApp.idle(0);
        return recorder.last(reply);
    }

    /**
     * Queues an empty JSON answer, idles 5000 ms so the reporter flushes, and waits up to five
     * seconds for the upload. It shuts the server down before returning the raw body.
     */
    private static String loggedEvents() throws Exception {
        MockWebServer server = TestApp.server();
        server.enqueue(new MockResponse().setBody("{}"));
        TestApp.idle(5000);
        String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        server.shutdown();
        return body;
    }

    @Test
    public void loginAnswersTheAccountAndANewUidClearsTheStoredUser() throws Exception {
        TestApp.start();
        Recorder recorder = Recorder.listen("native-reply-xiaomi-getcode", "sdk-get-xiaomi-info-try-reply");
        // A stored uid of "old" and an empty sdk_info record are set up first. A login with a
        // different uid stores the new uid and clears sdk_info to "".
        Utils.putPreString("xiaomiUid", "old");
        Utils.setObjectByKey("sdk_info", new HashMap<>());

        Action reply = ask(recorder, "native-xiaomi-getcode", null, "native-reply-xiaomi-getcode");
        String uid = (String) reply.extra.get("xiaomiAppAccountId");
        assertEquals(50, reply.tag);
        // The nickname is "player" followed by the uid, the session is non-empty and age is 18.
        assertEquals("player" + uid, reply.extra.get("nickName"));
        assertFalse(((String) reply.extra.get("xiaomiSession")).isEmpty());
        assertEquals(18, reply.extra.get("age"));
        assertEquals(uid, Utils.getPreString("xiaomiUid"));
        assertEquals("", Utils.getPreString("sdk_info"));
        assertEquals(50, ask(recorder, "sdk-get-xiaomi-info-try-req", null, "sdk-get-xiaomi-info-try-reply").tag);

        // Each pair is the forced code and the expected reply code. Since the two always match,
        // each login failure code is passed to the game unchanged.
        int[][] codes = {{-12, -12}, {-102, -102}, {-18006, -18006}, {-7, -7}};
        try {
            for (int[] code : codes) {
                MiCommplatform.getInstance().answerLoginWith(code[0]);
                assertEquals(code[1], ask(recorder, "native-xiaomi-getcode", null, "native-reply-xiaomi-getcode").meta.errCode);
            }
        } finally {
            // Resets to 0 so that later logins succeed.
            MiCommplatform.getInstance().answerLoginWith(0);
        }
    }

    @Test
    public void payHandsTheOrderOnAndAnswersEveryCode() throws Exception {
        TestApp.start();
        TestApp.freshReporter();
        Recorder recorder = Recorder.listen("native-xiaomi-pay-reply", "native-pay-finish", "native-applog-pay", "native-xiaomi-support-reply");
        assertEquals(0, ask(recorder, "native-xiaomi-support-req", null, "native-xiaomi-support-reply").meta.errCode);
        Map<String, Object> order = new HashMap<>();
        order.put("amount", 600.0);
        order.put("cpOrderId", "o-1");
        order.put("cpUserInfo", "u-9");
        order.put("orderId", "g-1");
        order.put("money", 6.0);
        // Before any code is forced in this test, the pay reply fails with this message.
        assertEquals("购买失败", ask(recorder, "native-xiaomi-pay-req", order, "native-xiaomi-pay-reply").meta.errMsg);

        // Each forced code must come back with the same errCode and the paired errMsg; 0 gives an
        // empty message.
        Map<Integer, String> messages = Map.of(0, "", -18004, "用户取消", -18006, "操作正在进行中", -1, "小米平台返回未知错误");
        try {
            for (Map.Entry<Integer, String> code : messages.entrySet()) {
                MiCommplatform.getInstance().answerPayWith(code.getKey());
                Action reply = ask(recorder, "native-xiaomi-pay-req", order, "native-xiaomi-pay-reply");
                assertEquals((int) code.getKey(), reply.meta.errCode);
                assertEquals(code.getValue(), reply.meta.errMsg);
            }
        } finally {
            // Puts the forced code back to UNPAID.
            MiCommplatform.getInstance().answerPayWith(MiCommplatform.UNPAID);
        }
        // The success in the loop also emitted pay-finish with tag 50 and an applog-pay action. In
        // that action money is the int 6, not the 6.0 that was sent, and orderId is the order id.
        assertEquals(50, recorder.last("native-pay-finish").tag);
        Action appLog = recorder.last("native-applog-pay");
        assertEquals(6, appLog.extra.get("money"));
        assertEquals("g-1", appLog.extra.get("orderId"));
        List<ShadowLog.LogItem> sdkLog = ShadowLog.getLogsForTag("MiCommplatform");
        // The platform's log lines show the order paid with amount 600, then delivered.
        assertEquals("paid order o-1, amount 600, cpUserInfo u-9", sdkLog.get(0).msg);
        assertEquals("delivered order o-1", sdkLog.get(1).msg);
        // The next log upload holds the sdk_c_pay event with pay_state paysuccess.
        String events = loggedEvents();
        assertTrue(events.contains("\"pay_state\":\"paysuccess\""));
        assertTrue(events.contains("\"eventName\":\"sdk_c_pay\""));
    }

    @Test
    public void logoutClearsTheUserAndTwoBackPressesExit() throws Exception {
        List<Action> caller = TestApp.startAsGame();
        TestApp.freshReporter();
        Recorder recorder = Recorder.listen("native-user-logout");
        Utils.setObjectByKey("userinfo", new HashMap<>());
        // Logout clears userinfo to "", answers errCode 0 and emits native-user-logout with the
        // device id. It also logs an sdk_logoutl event.
        ActionCenter.getInstance().dispatchActionToResponses(new Action("user-logout", 51));
        TestApp.idle(0);
        assertEquals("", Utils.getPreString("userinfo"));
        assertEquals(0, TestApp.last(caller, "user-logout").meta.errCode);
        assertEquals(Utils.getDeviceID(), recorder.last("native-user-logout").extra.get("dId"));
        assertTrue(loggedEvents().contains("\"eventName\":\"sdk_logoutl\""));

        Activity activity = AppSDK.getInstance().getActContext();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The 1600 ms wall-clock sleep comes before the first back press. That press leaves the
        // process alive. A second press straight after returns true and kills the process.
        Thread.sleep(1600);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        TestApp.idle(0);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        TestApp.idle(0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
