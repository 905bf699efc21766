/*
 * Receives dialog show and dismiss requests as messages from ProgressSubscriber, keyed by the two
 * message codes. It keeps the context, callback and cancelable flag given at construction.
 */
package com.allatia.shanqi.subscriber;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.allatia.shanqi.http.callback.RequestCallback;

public class SubscriberHandler extends Handler {

    public static final int SHOW_DIALOG = 1;
    public static final int DISMISS_DIALOG = 2;

    private Context context;
    private RequestCallback callback;
    private boolean cancelable;

    public SubscriberHandler(Context context, RequestCallback callback, boolean cancelable) {
        this.context = context;
        this.callback = callback;
        this.cancelable = cancelable;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        // Messages with any other code fall through the switch untouched.
        switch (msg.what){
            case SHOW_DIALOG:
                break;
            case DISMISS_DIALOG:
                break;
        }
    }
}
