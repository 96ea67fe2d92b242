/*
 * Supplies, through getApi, the relative path for sending a name and an ID number to be verified.
 */
package com.lanbero.realname.request;

import com.lanbero.gamesdk.common.network.config.IRequestApi;

/**
 * The real-name verification of a name and an ID number.
 */
public class VerificationApi implements IRequestApi {
    @Override
    public String getApi() {
        return "/sdk/realname/verify";
    }
}
