package com.allatia.shanqi.http.callback;

/**
 * Callback of HttpManager's requests: the parsed answer comes to onSuccess, a failure to onError,
 * a cancelled request to onCancel. Callers override what they need and call super.
 */
public abstract class JsonCallback<T> {

    /**
     * Each method is empty, so a subclass overrides only what it needs.
     */
    public void onCancel() {
    }

    public void onError(Throwable e) {
    }

    public void onSuccess(T response) {
    }
}
