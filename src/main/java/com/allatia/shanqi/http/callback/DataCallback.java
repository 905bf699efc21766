package com.allatia.shanqi.http.callback;

/**
 * Receives the parsed answer of a request.
 */
public interface DataCallback<T> {
    /**
     * Called only when the request succeeded, with the parsed answer.
     */
    void onSuccess(T t);
}
