package com.allatia.shanqi.http.callback;

/**
 * A request in flight that can be cancelled (ApiRequester's callback type; ProgressSubscriber is one).
 */
public interface RequestCallback<T> {
    /**
     * Called to cancel the request this callback belongs to.
     */
    void cancel();
}
