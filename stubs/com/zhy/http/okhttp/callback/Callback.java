// Stand-in for okhttputils' Callback (com.zhy:okhttputils, not served): what a request answers to.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Only these two answers exist here, while okhttputils' Callback<T> also parses the response and
 * reports its progress.
 */
public abstract class Callback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(Object response, int id);
}
