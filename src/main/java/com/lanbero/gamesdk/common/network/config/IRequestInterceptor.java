/*
 * Hook given a request's URL, method, parameters and headers, so it can change the parameters and
 * headers in place.
 */
package com.lanbero.gamesdk.common.network.config;

import com.lanbero.gamesdk.common.network.model.HttpHeaders;
import com.lanbero.gamesdk.common.network.model.HttpParams;

/**
 * Changes a request's parameters or headers before it is sent.
 */
public interface IRequestInterceptor {
    void intercept(String url, String method, HttpParams params, HttpHeaders headers);
}
