// Stand-in for okhttputils' RequestCall (com.zhy:okhttputils, not served): sends the request with okhttp3 and answers on the main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final Request request;
    private final int id = 0;

    public RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final Callback callback) {
        final Call call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        deliver(call, callback, body, null);
                    } else {
                        deliver(call, callback, null, new IOException("HTTP " + response.code() + " from " + request.url()));
                    }
                } catch (IOException e) {
                    deliver(call, callback, null, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliver(final Call call, final Callback callback, final String body, final Exception error) {
        OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                // okhttputils hands a cancelled call to onError; here its callback hears nothing,
                // even when the cancel comes after the response but before this runs on the main
                // thread.
                if (call.isCanceled()) {
                    return;
                }
                if (error != null) {
                    callback.onError(call, error, id);
                } else {
                    callback.onResponse((Object) body, id);
                }
            }
        });
    }
}
