/*
 * Base for download progress callbacks. Subclasses supply onProgress, postEvent and
 * handleMessage2. The nested MessageHandler forwards every message its looper delivers to the
 * owning listener's handleMessage2.
 */
package com.allatia.shanqi.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.allatia.shanqi.subscriber.ProgressEvent;

public abstract class ProgressListener {
    /**
     * @param bytesRead     当前读取字节数
     * @param contentLength 总字节数
     */
    protected abstract void onProgress(long bytesRead, long contentLength, boolean done);


    protected abstract void handleMessage2(Message message);
    protected abstract void postEvent(ProgressEvent event);

    protected static class MessageHandler extends Handler {
        /**
         * This is a strong reference, so a pending message keeps its listener alive until it is
         * handled.
         */
        private ProgressListener listener;


        public MessageHandler(ProgressListener listener, Looper looper) {
            super(looper);
            this.listener = listener;

        }

        @Override
        public void handleMessage(Message msg) {
            listener.handleMessage2(msg);
        }
    }



}
