/*
 * Entry point for JSON API calls. A single shared instance logs each URL and parameter map under
 * the "devuser" tag. It then hands the call to the shared RequestManager with a boolean flag,
 * taken either from its own field or from the caller.
 */
package com.allatia.shanqi.http;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.allatia.shanqi.http.callback.RequestCallback;
import com.allatia.shanqi.progress.RequestManager;

import java.util.Map;

import org.json.JSONObject;

public class ApiRequester {

    /**
     * This is the flag that request passes on. Nothing in this class changes it, so it stays true.
     */
    private boolean enabled = true;

    @NonNull
    public static ApiRequester getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the JVM creates the instance once, when getInstance first touches this class.
     */
    private static class InstanceHolder {
        private static final ApiRequester instance = new ApiRequester();
    }

    public void request(Context context, String url, Map<String, String> params, RequestCallback<JSONObject> callback) {
        Log.i("devuser", "url: " + url);
        Log.i("devuser", "params: " + params);
        RequestManager.getInstance().request(context, callback, url, params, enabled);
    }

    public void requestWithCacheFlag(Context context, String url, Map<String, String> requestParams, RequestCallback<JSONObject> callback, boolean enabled ) {
        Log.i("devuser", "url: " + url);
        Log.i("devuser", "params: " + requestParams);
        RequestManager.getInstance().request(context, callback, url, requestParams, enabled);
    }
}
