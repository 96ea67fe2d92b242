/*
 * Moves an HTTP answer onto the main thread: each call posts the wrapped listener's method to a
 * Handler on the main Looper and returns at once.
 */
package com.lanbero.gamesdk.common.network.listener;

import android.os.Handler;
import android.os.Looper;

/**
 * Wraps an OnHttpListener so that it is answered on the main thread. Its type argument is the
 * wrapped listener's.
 */
public class HttpCallback<T> implements OnHttpListener<T> {
    private final OnHttpListener<T> listener;

    public HttpCallback(OnHttpListener<T> listener) {
        this.listener = listener;
    }

    /**
     * PostRequest reads the result type from this unwrapped listener, since this class's own type
     * argument is erased at runtime.
     */
    public OnHttpListener<T> getListener() {
        return listener;
    }

    @Override
    public void onSucceed(T result) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSucceed(result));
    }

    @Override
    public void onFail(Exception e) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFail(e));
    }
}
