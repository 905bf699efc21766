/*
 * Moves download progress onto the main thread. sendMessage wraps each ProgressBean in a message
 * for a ResponseHandler bound to the main looper and to this object, and handleMessage unpacks the
 * bean into onProgress with the bytes read, the content length and the done flag.
 */
package com.allatia.netframe.custom;

import android.os.Looper;
import android.os.Message;

import com.allatia.netframe.progress.ProgressBean;

public abstract class DownloadProgressHandler extends ProgressHandler{

    private static final int DOWNLOAD_PROGRESS = 1;
    protected ProgressHandler.ResponseHandler mHandler = new ProgressHandler.ResponseHandler(this,Looper.getMainLooper());

    @Override
    protected void sendMessage(ProgressBean progressBean) {
        mHandler.obtainMessage(DOWNLOAD_PROGRESS,progressBean).sendToTarget();
    }

    @Override
    protected void handleMessage(Message message) {

        // A message with any other what code is ignored.
        switch (message.what){
            case DOWNLOAD_PROGRESS:
                ProgressBean progressBean = (ProgressBean)message.obj;

                onProgress(progressBean.getBytesRead(),progressBean.getContentLength(),progressBean.isDone());
                break;
        }
    }
}
