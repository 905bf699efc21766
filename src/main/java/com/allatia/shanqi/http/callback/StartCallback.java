package com.allatia.shanqi.http.callback;

/**
 * An ErrorCallback that is told when the request starts, in place of the progress dialog.
 */
public interface StartCallback<T> extends ErrorCallback<T> {
    /**
     * Called before the request goes out.
     */
    void onStart();
}
