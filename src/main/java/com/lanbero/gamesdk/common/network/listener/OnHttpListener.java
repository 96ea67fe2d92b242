/*
 * PostRequest calls exactly one of the two methods, once, for each request.
 */
package com.lanbero.gamesdk.common.network.listener;

/**
 * The answer to a request: the body read as T, or the failure.
 */
public interface OnHttpListener<T> {
    void onSucceed(T result);

    void onFail(Exception e);
}
