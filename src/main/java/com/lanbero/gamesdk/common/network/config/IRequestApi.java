/*
 * Implementations return a path such as "/sdk/ad/config" that PostRequest appends to the server
 * URL.
 */
package com.lanbero.gamesdk.common.network.config;

/**
 * One server endpoint: its path after the server's base URL.
 */
public interface IRequestApi {
    String getApi();
}
