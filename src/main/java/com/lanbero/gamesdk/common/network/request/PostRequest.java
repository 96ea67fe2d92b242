/*
 * Builds and sends one asynchronous POST. api and json set the path and body, and request resolves
 * the result type, enqueues the call on the shared OkHttpClient and turns the outcome into exactly
 * one listener call. OkHttp answers on its own thread, and the HttpCallback wrapper hands the
 * outcome to the main thread.
 */
package com.lanbero.gamesdk.common.network.request;

import com.google.gson.Gson;
import com.lanbero.gamesdk.common.network.EasyConfig;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.listener.HttpCallback;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a JSON body to the server URL plus the api's path. The answer is read with Gson as the
 * listener's type argument and reaches the listener on the main thread; a transport error or a
 * non-2xx answer reaches onFail.
 */
public class PostRequest {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private IRequestApi api;
    /**
     * Sent as it stands when json is never called.
     */
    private String      json = "{}";

    public PostRequest api(IRequestApi api) {
        this.api = api;
        return this;
    }

    public PostRequest json(String json) {
        this.json = json;
        return this;
    }

    public <T> void request(OnHttpListener<T> listener) {
        // A listener that is already an HttpCallback is used as it is, so answers are not posted
        // to the main thread twice.
        final HttpCallback<T> callback = listener instanceof HttpCallback
                ? (HttpCallback<T>) listener : new HttpCallback<>(listener);
        final Type type = resultType(callback.getListener());
        // api must be set and EasyConfig's server filled first; the URL is the two strings joined,
        // the base URL followed by a path such as "/sdk/ad/config".
        Request request = new Request.Builder()
                .url(EasyConfig.getInstance().getServer() + api.getApi())
                .post(RequestBody.create(json, JSON))
                .build();
        EasyConfig.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                T result;
                // try-with-resources closes the response on every path, including a non-2xx answer
                // or a parse error.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    // An empty body makes Gson return null, which still reaches onSucceed.
                    result = new Gson().fromJson(r.body().string(), type);
                } catch (Exception e) {
                    callback.onFail(e);
                    return;
                }
                // Outside the try, so an exception thrown here is not reported a second time
                // through onFail.
                callback.onSucceed(result);
            }
        });
    }

    /**
     * The T of the listener's OnHttpListener&lt;T&gt;, as its class declares it.
     */
    private static Type resultType(OnHttpListener<?> listener) {
        // Looks only at interfaces the listener's own class names directly, as an anonymous class
        // does. For example, AdConfig's listener yields HttpData<Map<String, AdData>>, which lets
        // Gson build nested AdData objects.
        for (Type type : listener.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == OnHttpListener.class) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        // A lambda, or a class that gets OnHttpListener through a superclass, lands here, and Gson
        // then reads the body into plain maps, lists, strings, numbers and booleans.
        return Object.class;
    }
}
