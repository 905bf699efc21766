/*
 * A Handler that receives the SHOW and DISMISS codes ProgressSubscriber posts for its loading
 * dialog, keeping the context, the cancel callback and whether the dialog may be cancelled.
 */
package com.allatia.netframe.progress;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.allatia.netframe.interfaces.ProgressCancelListener;

public class ControlRequestDialogHandle extends Handler {
    public static final int SHOW = 1;
    public static final int DISMISS = 2;
    private Context mContext;
    private ProgressCancelListener mProgressCancelListener;
    private boolean mCancelable;

    /**
     * The implicit super() binds this handler to the constructing thread's Looper, so it must be
     * created on a thread that has one, such as the main thread.
     */
    public ControlRequestDialogHandle(Context context,
                                      ProgressCancelListener progressCancelListener, boolean cancelable) {
        mContext = context;
        mProgressCancelListener = progressCancelListener;
        mCancelable = cancelable;
    }

    @Override
    public void handleMessage(Message msg) {
        // 目前不处理任何消息
        switch (msg.what) {
        }
    }

}
