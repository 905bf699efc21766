/*
 * Adapts an RxJava Subscriber to the listener interfaces. onStart either calls a start listener or
 * posts SHOW to a dialog handler. Each value is logged and passed to the listener's onNext.
 * Completion, error and cancellation post DISMISS. The runtime type of the listener decides which
 * extra callbacks it gets: start, onError or onCancel.
 */
package com.allatia.netframe.progress;

import android.content.Context;
import android.util.Log;

import com.allatia.netframe.interfaces.ProgressCancelListener;
import com.allatia.netframe.interfaces.RxProgressSubscriberAdapter;
import com.allatia.netframe.interfaces.RxProgressSubscriberAllListener;
import com.allatia.netframe.interfaces.RxProgressSubscriberListener;
import com.allatia.netframe.interfaces.RxProgressSubscriberStartListener;

import rx.Subscriber;

public class ProgressSubscriber<T> extends Subscriber<T> implements ProgressCancelListener {

    private RxProgressSubscriberListener mListener;
    private ControlRequestDialogHandle mControlRequestDialogHandle;
    private Context mContext;
    /**
     * Defaults to false, so no dialog is shown unless setShowProgress(true) comes first.
     */
    private boolean isShowProgress;//是否显示加载进度条

    public ProgressSubscriber(RxProgressSubscriberListener listener, Context context) {
        this.mListener = listener;
        this.mContext = context;
        mControlRequestDialogHandle = new ControlRequestDialogHandle(context, this, false);
    }

    /**
     * Call this before subscribing; onStart is the only place the flag is read.
     */
    public void setShowProgress(boolean isShowProgress) {
        this.isShowProgress = isShowProgress;
    }

    @Override
    public void onStart() {
        // A start listener takes over, and no dialog is shown even when isShowProgress is true.
        if (this.mListener instanceof RxProgressSubscriberStartListener) {
            ((RxProgressSubscriberStartListener) mListener).start();
        } else {
            if (isShowProgress) {
                showProgress();
            }
        }

    }

    @Override
    public void onCompleted() {
        // Completion, an error and a cancel each dismiss the dialog.
        dismissProgress();
    }

    @Override
    public void onError(Throwable e) {
        Log.i("ehouse_zlp", "error: " + e.toString());
        dismissProgress();

        // Every start listener is already an all listener. A plain RxProgressSubscriberListener
        // gets no error callback at all.
        if (mListener instanceof RxProgressSubscriberAllListener
                || mListener instanceof RxProgressSubscriberStartListener) {
            ((RxProgressSubscriberAllListener) mListener).onError(e);
        }

    }

    @Override
    public void onNext(T t) {
        Log.i("ehouse_zlp", "result: " + t.toString());
        mListener.onNext(t);
    }

    @Override
    public void onCancelProgress() {
        // Unsubscribing first stops any further onNext delivery before the dialog goes away.
        if (!this.isUnsubscribed()) {
            this.unsubscribe();
        }
        dismissProgress();
        // Only a listener that is an RxProgressSubscriberAdapter is told of the cancel.
        if (mListener instanceof RxProgressSubscriberAdapter) {
            ((RxProgressSubscriberAdapter) mListener).onCancel();
        }
    }

    /**
     * 显示加载对话框
     */
    private void showProgress() {
        if (mControlRequestDialogHandle != null) {
            mControlRequestDialogHandle.obtainMessage(ControlRequestDialogHandle.SHOW).sendToTarget();
        }
    }

    /**
     * 关闭对话框
     */
    private void dismissProgress() {
        if (mControlRequestDialogHandle != null) {
            mControlRequestDialogHandle.obtainMessage(ControlRequestDialogHandle.DISMISS).sendToTarget();
            // Clearing the handler makes dismiss one-shot. A later dismiss, for example
            // onCompleted after a cancel, posts nothing, and neither does a later showProgress.
            mControlRequestDialogHandle = null;
        }

    }
}
