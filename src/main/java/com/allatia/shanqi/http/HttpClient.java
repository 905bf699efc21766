/*
 * Sends form-encoded POST requests through OkHttpUtils and turns its string callback into the
 * two-method HttpCallback. A non-empty method string becomes the request tag, and cancel later
 * uses that tag to drop pending calls.
 */
package com.allatia.shanqi.http;

import android.support.annotation.NonNull;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

/**
 * use okhttp
 */

public class HttpClient {
    @NonNull
    public static HttpClient getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final HttpClient instance = new HttpClient();
    }

    public void post(String method, String url, HashMap<String, String> requestParams, @NonNull final HttpCallback callback) {
        PostFormBuilder requester;
        // An empty method sends the request untagged, so cancel cannot target it.
        if ("".equals(method)) {
            requester = OkHttpUtils.post().url(url);
        } else {
            requester = OkHttpUtils.post().url(url).tag(method);
        }
        // Every error the library reports reaches the caller only as onFailure, with no detail
        // about the cause.
        requester.params(requestParams).build().execute(new StringCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                callback.onFailure();
            }

            @Override
            public void onResponse(String response, int id) {
                callback.onSuccess(response);
            }
        });
    }

    public interface HttpCallback {
        void onSuccess(String result);
        void onFailure();
    }
    public void cancel(String method) {
        OkHttpUtils.getInstance().cancelTag(method);
    }
}
