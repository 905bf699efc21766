/*
 * Turns a list of "name=value" strings into an OkHttpUtils form post that is signed over that same
 * list, and relays the outcome to a JsonCallback; the enum keeps the single shared instance.
 */
package com.allatia.shanqi.http;

import android.content.Context;

import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.http.callback.JsonCallback;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form posts of the mvp.ui screens: the params come as "name=value" strings, are signed as the
 * app signs (StrUtils.signParams) and posted; the answer is parsed and handed to the callback on
 * the main thread.
 */
public class HttpManager {

    /**
     * Enum singleton: get and getClient return the same HttpManager.
     */
    public enum RequestManager {
        INSTANCE;

        private final HttpManager manager = new HttpManager();

        public HttpManager get() {
            return manager;
        }

        public HttpManager getClient() {
            return manager;
        }
    }

    public void request(Context context, String url, List<String> params, final JsonCallback<JSONObject> callback) {
        // The context becomes the request's tag, by which OkHttpUtils can cancel requests.
        PostFormBuilder builder = OkHttpUtils.post().url(url).tag(context);
        for (String param : params) {
            // Splits at the first '=', so "a=b=c" posts a with the value "b=c"; a string with no
            // '=' makes substring throw.
            int eq = param.indexOf('=');
            builder.addParams(param.substring(0, eq), param.substring(eq + 1));
        }
        try {
            // If signing throws, the error is printed and the form goes out without a sign field.
            builder.addParams("sign", StrUtils.signParams(params));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onError(e);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.log(response);
                try {
                    // A reply that is not a JSON object reaches onError as a JSONException instead
                    // of onSuccess.
                    callback.onSuccess(new JSONObject(response));
                } catch (JSONException e) {
                    callback.onError(e);
                }
            }
        });
    }
}
