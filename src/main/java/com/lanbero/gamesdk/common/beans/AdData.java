/*
 * Holds a placement's ad id for one channel, as read from the server's ad config.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * One ad placement's ad ids in the ad channels.
 */
public class AdData {
    private String xiaomiAdId;

    public String getXiaomiAdId() {
        return xiaomiAdId;
    }
}
