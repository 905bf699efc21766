// Stand-in for okhttputils' StringCallback (com.zhy:okhttputils, not served): hands on the body as a String.
package com.zhy.http.okhttp.callback;

/**
 * Callers override either form of onResponse: the Object form gets the body first, and unless it
 * is overridden it passes the body on to the String form.
 */
public abstract class StringCallback extends Callback {

    @Override
    public void onResponse(Object response, int id) {
        onResponse((String) response, id);
    }

    /**
     * Does nothing unless overridden here, while in okhttputils this method is abstract.
     */
    public void onResponse(String response, int id) {
    }
}
