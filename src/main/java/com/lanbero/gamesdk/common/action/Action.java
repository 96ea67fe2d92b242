/*
 * Carries one message between the game, the SDK and its modules: a name that selects the
 * responses, the caller's tag, an optional map of values and, on replies, an outcome.
 */
package com.lanbero.gamesdk.common.action;

import java.util.Map;

/**
 * One request or reply between the game, the SDK and its native modules. tag is the caller's
 * request id and goes back unchanged with every reply.
 */
public class Action {
    public String              action;
    public int                 tag;
    /**
     * May be null, as the two-argument constructor leaves it.
     */
    public Map<String, Object> extra;
    /**
     * Null on a new action until a reply sets it.
     */
    public ActionMeta          meta;

    public Action(String action, int tag) {
        this(action, tag, null);
    }

    public Action(String action, int tag, Map<String, Object> extra) {
        this.action = action;
        this.tag = tag;
        this.extra = extra;
    }

    public int getTag() {
        return tag;
    }

    /**
     * The outcome of a reply: errCode 0 is success.
     */
    public static class ActionMeta {
        public int    errCode;
        public String errMsg;

        public ActionMeta() {
        }

        public ActionMeta(int errCode, String errMsg) {
            this.errCode = errCode;
            this.errMsg = errMsg;
        }
    }
}
