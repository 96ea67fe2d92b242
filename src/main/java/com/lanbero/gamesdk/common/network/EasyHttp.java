/*
 * Starts a JSON POST; each call returns a new PostRequest to be given api and json before request.
 */
package com.lanbero.gamesdk.common.network;

import android.app.Activity;

import com.lanbero.gamesdk.common.network.request.PostRequest;

public class EasyHttp {
    /**
     * A JSON POST to the SDK server, made on behalf of the game activity.
     */
    public static PostRequest post(Activity lifecycle) {
        return new PostRequest();
    }
}
