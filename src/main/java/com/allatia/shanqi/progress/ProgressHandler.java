/*
 * Progress listener that moves events onto the main thread. postEvent wraps each event in a
 * message to a handler bound to the main looper. handleMessage2 then unpacks it there and calls
 * onProgress with the bytes read, the total length and the done flag.
 */
package com.allatia.shanqi.progress;

import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.allatia.shanqi.subscriber.ProgressEvent;

public abstract class ProgressHandler extends ProgressListener {

    private static final int WHAT_PROGRESS = 1;

    @NonNull
    protected MessageHandler handler = new MessageHandler(this, Looper.getMainLooper());

    @Override
    protected void postEvent(ProgressEvent event) {
        //分发到主线程处理
        handler.obtainMessage(WHAT_PROGRESS, event).sendToTarget();

    }

    @Override
    protected void handleMessage2(@NonNull Message message) {
        // Messages with any other code are ignored.
        switch (message.what) {
            case WHAT_PROGRESS:
                ProgressEvent progressEvent = (ProgressEvent) message.obj;
                onProgress(progressEvent.getBytesRead(), progressEvent.getContentLength(), progressEvent.isDone());
                break;
        }
    }

}
