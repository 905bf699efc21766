package com.allatia.shanqi.http.callback;

/**
 * Callback of ApiRequester's requests: the answer comes to onSuccess, a failure to onError (which hands it on to
 * onFailure), a cancelled request to onCancel.
 */
public abstract class CancelableCallback<T> implements RequestCallback<T>, ErrorCallback<T> {

    @Override
    public void cancel() {
        // Only reports the cancel to onCancel; nothing is stopped here.
        onCancel();
    }

    public void onCancel() {
    }

    @Override
    public void onError(Throwable e) {
        // A subclass that overrides onError without calling super skips onFailure.
        onFailure(e);
    }

    public void onFailure(Throwable e) {
    }
}
