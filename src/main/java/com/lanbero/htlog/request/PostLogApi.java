/*
 * Supplies, through getApi, the relative path that event log uploads are sent to.
 */
package com.lanbero.htlog.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;

/**
 * The event log upload.
 */
public class PostLogApi implements IRequestApi {
    @Override
    public String getApi() {
        return "/sdk/log/report";
    }
}
