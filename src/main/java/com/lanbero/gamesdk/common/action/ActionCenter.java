/*
 * Keeps a table from action name to the responses registered for it. It delivers actions either to
 * those responses (onAction or onNativeAction) or back to the game through AppSDK's callback.
 * Delivery runs on the caller's thread, one response after another in registration order.
 */
package com.lanbero.gamesdk.common.action;

import com.lanbero.gamesdk.common.ActionCallback;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.logs.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes actions by name to the responses registered for them, on the calling thread. An action
 * whose name has no response is dropped.
 */
public class ActionCenter {
    private static final String       TAG      = "ActionCenter";
    private static final ActionCenter instance = new ActionCenter();
    /**
     * Guarded by this object's lock; each name's list keeps registration order.
     */
    private final Map<String, List<ActionResponse>> responses = new HashMap<>();

    public static ActionCenter getInstance() {
        return instance;
    }

    /**
     * A response registered again for the same name is kept once.
     */
    public synchronized void addAction(String name, ActionResponse response) {
        List<ActionResponse> list = responses.get(name);
        if (list == null) {
            list = new ArrayList<>();
            responses.put(name, list);
        }
        if (!list.contains(response)) {
            list.add(response);
        }
    }

    private synchronized List<ActionResponse> responsesFor(Action action) {
        List<ActionResponse> list = responses.get(action.action);
        // Hands back a copy, so a response may register names while an action is being delivered
        // without disturbing the loop, and delivery itself runs outside the lock.
        return list == null ? new ArrayList<ActionResponse>() : new ArrayList<>(list);
    }

    public void dispatchActionToResponses(Action action) {
        for (ActionResponse response : responsesFor(action)) {
            response.onAction(action);
        }
    }

    /**
     * Same route as dispatchActionToResponses but calls onNativeAction; GameActivity sends
     * "native-game-init" through here.
     */
    public void dispatchActionToNatvieResponses(Action action) {
        for (ActionResponse response : responsesFor(action)) {
            response.onNativeAction(action);
        }
    }

    /**
     * Hands a reply to the game's ActionCallback; it is dropped while the game has none.
     */
    public void responseActionToCaller(Action action) {
        ActionCallback callback = AppSDK.getInstance().getActionCallback();
        if (callback == null) {
            Log.d(TAG, "no caller for " + action.action);
            return;
        }
        callback.onActionCallback(action);
    }
}
