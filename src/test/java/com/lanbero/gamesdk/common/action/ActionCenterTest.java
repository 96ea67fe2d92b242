/*
 * Tests the action hub. Dispatch must reach every response registered under an action's name, once
 * each, and ActionResponse must keep one instance per class. Replies must carry their meta to the
 * game callback, while native replies go only to native responses.
 */
package com.lanbero.gamesdk.common.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbero.gamesdk.common.AppSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionCenterTest {
    /**
     * A second response class, made through ActionResponse.getInstance so it is the only instance.
     * It records both dispatch kinds in one list, which also shows their order.
     */
    public static class Second extends ActionResponse {
        final List<String> seen = new ArrayList<>();

        public Second() throws SingletonException {
        }

        @Override
        public void onAction(Action action) {
            seen.add("action:" + action.action);
        }

        @Override
        public void onNativeAction(Action action) {
            seen.add("native:" + action.action);
        }

        @Override
        public void registerAction() {
        }
    }

    @Test
    public void dispatchGoesByNameToEveryResponseOfThatName() throws Exception {
        Recorder first = Recorder.get();
        Second second = ActionResponse.getInstance(Second.class);
        ActionCenter.getInstance().addAction("t-shared", first);
        ActionCenter.getInstance().addAction("t-shared", second);
        // The same response added twice under one name still receives each dispatch only once, as
        // the seen list shows.
        ActionCenter.getInstance().addAction("t-shared", second);
        ActionCenter.getInstance().addAction("t-only-first", first);
        int names = first.names.size();
        int nativeNames = first.nativeNames.size();

        ActionCenter.getInstance().dispatchActionToResponses(new Action("t-shared", 1));
        ActionCenter.getInstance().dispatchActionToNatvieResponses(new Action("t-shared", 2));
        ActionCenter.getInstance().dispatchActionToNatvieResponses(new Action("t-only-first", 3));
        // A name with no registered responses is dropped without error.
        ActionCenter.getInstance().dispatchActionToResponses(new Action("t-nobody", 4));

        // Only t-shared reached onAction, because t-only-first was dispatched only as a native
        // action.
        assertEquals(Collections.singletonList("t-shared"), first.names.subList(names, first.names.size()));
        assertEquals(List.of("t-shared", "t-only-first"), first.nativeNames.subList(nativeNames, first.nativeNames.size()));
        assertEquals(List.of("action:t-shared", "native:t-shared"), second.seen);
    }

    @Test
    public void oneInstancePerResponseClass() throws Exception {
        Recorder recorder = Recorder.get();
        assertSame(recorder, ActionResponse.getInstance(Recorder.class));
        try {
            // Calling the constructor once the instance exists throws SingletonException.
            new Recorder();
            fail("a second instance was made");
        } catch (ActionResponse.SingletonException expected) {
        }
    }

    @Test
    public void repliesReachTheCallerWithTheirMetaAndNativeRepliesTheNativeResponses() throws Exception {
        List<Action> caller = new ArrayList<>();
        AppSDK.getInstance().setActionCallback(caller::add);
        // Registers the recorder under the two native names used by the replies below.
        Recorder recorder = Recorder.listen("t-native-ok", "t-native-err");

        recorder.replyActionSuccess("t-ok", 7, null);
        recorder.replyActionError("t-err", 8, 42, "boom");
        // An action sent from native passes straight to the callback with no meta, whereas replies
        // always carry one.
        AppSDK.getInstance().sendActionFromNative(new Action("show_loading", 1));
        recorder.replyActionNativeSuccess("t-native-ok", 9);
        recorder.replyActionErrorToNative("t-native-err", 10, 43, "bad");

        // The two native replies do not reach the game callback, so only three actions arrive
        // there.
        assertEquals(3, caller.size());
        assertEquals("t-ok", caller.get(0).action);
        assertEquals(7, caller.get(0).tag);
        assertEquals(0, caller.get(0).meta.errCode);
        assertEquals(42, caller.get(1).meta.errCode);
        assertEquals("boom", caller.get(1).meta.errMsg);
        assertEquals("show_loading", caller.get(2).action);
        assertNull(caller.get(2).meta);
        // A success reply has errCode 0 and keeps its tag.
        assertEquals(0, recorder.last("t-native-ok").meta.errCode);
        assertEquals(9, recorder.last("t-native-ok").tag);
        assertEquals(43, recorder.last("t-native-err").meta.errCode);

        // With no callback set, replies are dropped without throwing.
        AppSDK.getInstance().setActionCallback(null);
        recorder.replyActionSuccess("t-dropped", 11, null);
        assertTrue(caller.size() == 3);
    }
}
