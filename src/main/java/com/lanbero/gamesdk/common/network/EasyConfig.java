/*
 * One instance shares a single OkHttpClient, so all requests reuse its connection pool and
 * threads. server is volatile because it is set on the main thread in onCreate and read wherever a
 * request is built.
 */
package com.lanbero.gamesdk.common.network;

import okhttp3.OkHttpClient;

/**
 * The network layer's shared settings: one OkHttpClient and the SDK server's base URL, which the
 * start reads from the string resource sdk_server_url.
 */
public class EasyConfig {
    private static final EasyConfig   instance = new EasyConfig();
    private final        OkHttpClient client   = new OkHttpClient();
    private volatile     String       server   = "";

    public static EasyConfig getInstance() {
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }
}
