/*
 * Base for one ad placement that turns its ad events into replies for the game. The constructor
 * and each requestAd or showAd call store the action being served. Every later callback replies
 * under that action's name and tag, with the placementId taken from its extra.
 */
package com.lanbero.gamesdk.common;

import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.utils.SafeMap;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad placement of one ad channel. requestAd and showAd keep the action they answer; the
 * callbacks answer it with the event under "event" and, for an error, the code and message in meta.
 */
public abstract class AdBase {
    protected String mAdId;
    protected String ad_channel;
    private   Action mAction;

    public AdBase(Action action) {
        mAction = action;
        mAdId = SafeMap.transformTo(action.extra, "adId", "");
    }

    /**
     * A later call replaces the stored action, so callbacks from then on answer the newest
     * request's tag, not the one that created the ad.
     */
    public void requestAd(Action action) {
        mAction = action;
    }

    public void showAd(Action action) {
        mAction = action;
    }

    private void answer(String event, int errCode, String errMsg) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("event", event);
        extra.put("ad_channel", ad_channel);
        extra.put("placementId", SafeMap.transformTo(mAction.extra, "placementId", ""));
        Action reply = new Action(mAction.action, mAction.getTag(), extra);
        reply.meta = new Action.ActionMeta(errCode, errMsg);
        // The reply goes to the game's ActionCallback and is lost if the game has not set one yet.
        ActionCenter.getInstance().responseActionToCaller(reply);
    }

    protected void normalCallback(String event) {
        answer(event, 0, "");
    }

    protected void errorCallback(String event, int errCode, String errMsg) {
        answer(event, errCode, errMsg);
    }
}
