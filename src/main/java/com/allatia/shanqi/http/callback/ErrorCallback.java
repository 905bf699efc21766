package com.allatia.shanqi.http.callback;

/**
 * A DataCallback that also hears of a failed request.
 */
public interface ErrorCallback<T> extends DataCallback<T> {
    /**
     * Called instead of onSuccess when the request fails.
     */
    void onError(Throwable e);
}
