/*
 * Sends a signed form POST through OkHttpUtils. The constructor changes the caller's map in place:
 * it adds the session token from GlobalState, passes every key=value pair to StrUtils.signParams
 * and stores that result under "sign". Either execute method then posts every map entry, including
 * token and sign, as form fields to the stored URL. execute hands an HttpCallback straight to the
 * library, while execute2 adapts the library's StringCallback onto the Callback2 interface.
 */
package com.allatia.shanqi.common.util;

import android.support.annotation.NonNull;

import com.allatia.shanqi.model.constant.GlobalState;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpRequest {
    private Map<String, String> params;
    private String url;

    public HttpRequest(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;

        // The token goes in before the pair list is built, so it is part of the signed input; an
        // unmodifiable map throws UnsupportedOperationException here.
        this.params.put("token", GlobalState.token);

        // Pairs are plain key=value strings, with nothing encoded, in the map's own iteration
        // order.
        List<String> paramsList = new ArrayList<>();
        for (String key : this.params.keySet()) {
            paramsList.add(key + "=" + this.params.get(key));
        }

        // If signParams throws, sign stays empty and the request is still sent with an empty sign
        // field.
        String sign = "";
        try {
            sign = StrUtils.signParams(paramsList);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // sign is added after the pairs are collected, so it is never part of its own input.
        this.params.put("sign",sign);
    }

    public void execute(@NonNull HttpCallback callback) {
        PostFormBuilder builder = OkHttpUtils.post().url(url);
        for (String key : params.keySet()) {
            builder.addParams(key, params.get(key));
        }
        builder.build().execute(callback);
    }

    /**
     * Answers execute(): the body in onResponse(String, int), a failure in onError, on the main thread.
     */
    public abstract static class HttpCallback extends StringCallback {
    }

    /**
     * Posts the same form as execute, but a response goes to callback.onSuccess and a failure to
     * onError2, each with the library's request id.
     */
    public void execute2(@NonNull final Callback2 callback) {
        PostFormBuilder builder = OkHttpUtils.post().url(url);
        for (String key : params.keySet()) {
            builder.addParams(key, params.get(key));
        }

        builder.build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                onSuccess(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onError2(call, e, id);
            }

            public void onSuccess(String ret, int id) {
                callback.onSuccess(ret, id);
            }
        });
    }

    /**
     * 回调接口
     */
    public static interface Callback2 {
        public void onError2(Call request, Exception e, int id);

        public void onSuccess(String ret, int id);
    }
}
