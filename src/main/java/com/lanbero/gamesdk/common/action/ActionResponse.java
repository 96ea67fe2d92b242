/*
 * Base for the modules that answer actions, with a registry that allows one instance per concrete
 * class and helpers that build replies. A reply goes either to the game through
 * ActionCenter.responseActionToCaller or, for the ToNative helpers, back through ActionCenter to
 * the responses registered for its name.
 */
package com.lanbero.gamesdk.common.action;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every module that answers actions. Each subclass has one instance: the constructor
 * refuses a second one, and getInstance creates the first on demand.
 */
public abstract class ActionResponse {
    private static final Map<Class<?>, ActionResponse> instances = new HashMap<>();

    /**
     * The instance registers itself under its runtime class, so constructing a subclass a second
     * time, even directly with new, throws SingletonException.
     */
    public ActionResponse() throws SingletonException {
        synchronized (instances) {
            if (instances.containsKey(getClass())) {
                throw new SingletonException(getClass());
            }
            instances.put(getClass(), this);
        }
    }

    public static <T extends ActionResponse> T getInstance(Class<T> clazz) throws Exception {
        synchronized (instances) {
            ActionResponse instance = instances.get(clazz);
            if (instance == null) {
                // Needs an accessible no-argument constructor, which puts the new object into
                // instances so the next call finds it. Holding the lock across creation works
                // because Java locks are reentrant.
                instance = clazz.getDeclaredConstructor().newInstance();
            }
            return clazz.cast(instance);
        }
    }

    public abstract void onAction(Action action);

    public abstract void onNativeAction(Action action);

    public abstract void registerAction();

    /**
     * Every reply carries a meta: errCode 0 with an empty message for success, or the given code
     * and message, with no extra, for an error.
     */
    private static Action reply(String name, int tag, Map<String, Object> extra, int errCode, String errMsg) {
        Action action = new Action(name, tag, extra);
        action.meta = new Action.ActionMeta(errCode, errMsg);
        return action;
    }

    public void replyAction(String name, int tag, Map<String, Object> extra) {
        replyActionSuccess(name, tag, extra);
    }

    public void replyActionSuccess(String name, int tag, Map<String, Object> extra) {
        ActionCenter.getInstance().responseActionToCaller(reply(name, tag, extra, 0, ""));
    }

    public void replyActionError(String name, int tag, int errCode, String errMsg) {
        ActionCenter.getInstance().responseActionToCaller(reply(name, tag, null, errCode, errMsg));
    }

    /**
     * Delivered to onNativeAction of every response registered for the reply's name, which can
     * include this one.
     */
    public void replyActionToNative(Action action) {
        ActionCenter.getInstance().dispatchActionToNatvieResponses(action);
    }

    public void replyActionToNative(String name, int tag, Map<String, Object> extra) {
        replyActionNativeSuccess(name, tag, extra);
    }

    public void replyActionNativeSuccess(String name, int tag) {
        replyActionNativeSuccess(name, tag, null);
    }

    public void replyActionNativeSuccess(String name, int tag, Map<String, Object> extra) {
        replyActionToNative(reply(name, tag, extra, 0, ""));
    }

    public void replyActionErrorToNative(String name, int tag, int errCode, String errMsg) {
        replyActionToNative(reply(name, tag, null, errCode, errMsg));
    }

    public static class SingletonException extends Exception {
        public SingletonException(Class<?> clazz) {
            super(clazz.getName() + " already has an instance");
        }
    }
}
