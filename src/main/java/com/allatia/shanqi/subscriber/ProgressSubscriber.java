/*
 * Adapts an RxJava subscription to the app's callbacks. Values go to DataCallback.onSuccess, while
 * start, error and cancel events go to the matching callback interface when the given callback
 * implements it. Progress dialog show and dismiss requests are posted as messages to a
 * SubscriberHandler rather than handled directly.
 */
package com.allatia.shanqi.subscriber;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import rx.Subscriber;

import com.allatia.shanqi.http.callback.CancelableCallback;
import com.allatia.shanqi.http.callback.DataCallback;
import com.allatia.shanqi.http.callback.ErrorCallback;
import com.allatia.shanqi.http.callback.RequestCallback;
import com.allatia.shanqi.http.callback.StartCallback;

/**
 * Subscriber that forwards events to a {@link DataCallback} and can be cancelled.
 */
public class ProgressSubscriber<T> extends Subscriber<T> implements RequestCallback {
    private boolean showProgress;
    private DataCallback callback;

    private Context context;
    @Nullable private SubscriberHandler handler;

    public ProgressSubscriber(DataCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
        // The handler uses the implicit no-argument Handler constructor, so this subscriber must
        // be built on a thread that has a Looper.
        this.handler = new SubscriberHandler(context,this,false);
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * onStart runs when the subscription begins, so setShowProgress must be called before
     * subscribing to have any effect; a StartCallback takes the place of the dialog.
     */
    @Override
    public void onStart() {
        if(callback instanceof StartCallback){
            ((StartCallback) callback).onStart();
        }else if(showProgress){
            showDialog();
        }
    }


    @Override
    public void onCompleted() {
        // Completion, an error and a cancel each request the dismissal.
        dismissDialog();
    }

    @Override
    public void onError(@NonNull Throwable e) {
        Log.i("johndoe","error: "+e.toString());
        dismissDialog();
        if(callback instanceof ErrorCallback) {
            ((ErrorCallback) callback).onError(e);
        }else if(callback instanceof StartCallback){
            ((ErrorCallback) callback).onError(e);
        }
    }

    @Override
    public void onNext(@NonNull T t) {
        callback.onSuccess(t);
    }

    @Override
    public void cancel() {
        // Unsubscribing first stops further onNext calls before the cancel callback runs.
        if (!isUnsubscribed()) {
            unsubscribe();
        }
        dismissDialog();
        if(callback instanceof CancelableCallback){
            ((CancelableCallback) callback).onCancel();
        }

    }

    private void showDialog(){
        if(handler!=null)
            handler.obtainMessage(SubscriberHandler.SHOW_DIALOG).sendToTarget();
    }


    private void dismissDialog(){
        if(handler!=null) {
            handler.obtainMessage(SubscriberHandler.DISMISS_DIALOG).sendToTarget();
            // Dropping the handler turns later dismiss and show requests into no-ops, so at most
            // one dismissal message is ever sent.
            handler = null;
        }
    }



}
