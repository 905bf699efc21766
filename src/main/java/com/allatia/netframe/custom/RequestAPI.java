/*
 * Sends a form request through the shared RequestManager and adapts its callbacks to one
 * RxProgressSubscriberListener: every answer goes to onNext, while start and error reach only
 * listeners that also implement the wider Start or All listener interfaces.
 */
package com.allatia.netframe.custom;

import android.content.Context;

import com.allatia.netframe.interfaces.RxProgressSubscriberAllListener;
import com.allatia.netframe.interfaces.RxProgressSubscriberListener;
import com.allatia.netframe.interfaces.RxProgressSubscriberStartListener;
import com.allatia.shanqi.http.callback.CancelableCallback;
import com.allatia.shanqi.http.callback.StartCallback;
import com.allatia.shanqi.progress.RequestManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * ZejiaService's requests go through the app's request layer (progress.RequestManager); the answer is handed
 * to the listener's onNext, a failure to onError and the start to start(), for the listeners that have them.
 */
public class RequestAPI {

    /**
     * Created eagerly when the class loads; getInstance hands out this one object.
     */
    private static final RequestAPI INSTANCE = new RequestAPI();

    public static RequestAPI getInstance() {
        return INSTANCE;
    }

    public void doRxRequest(Context context, RxProgressSubscriberListener<JSONObject> listener, String url,
                            Map<String, String> params, boolean isShowProgress) {
        RequestManager.getInstance().request(context, new ListenerCallback(listener), url, params, isShowProgress);
    }

    /**
     * A new adapter is made for each request and holds only its listener, so requests share no
     * state.
     */
    private static class ListenerCallback extends CancelableCallback<JSONObject> implements StartCallback<JSONObject> {
        private final RxProgressSubscriberListener<JSONObject> listener;

        ListenerCallback(RxProgressSubscriberListener<JSONObject> listener) {
            this.listener = listener;
        }

        /**
         * The instanceof check guards the unchecked cast, so a plain listener never gets a start
         * call.
         */
        @Override
        public void onStart() {
            if (listener instanceof RxProgressSubscriberStartListener) {
                ((RxProgressSubscriberStartListener<JSONObject>) listener).start();
            }
        }

        @Override
        public void onSuccess(JSONObject t) {
            listener.onNext(t);
        }

        /**
         * Overrides CancelableCallback's onError, so onFailure is not reached, and a listener that
         * is not an RxProgressSubscriberAllListener gets no word of the failure.
         */
        @Override
        public void onError(Throwable e) {
            if (listener instanceof RxProgressSubscriberAllListener) {
                ((RxProgressSubscriberAllListener<JSONObject>) listener).onError(e);
            }
        }
    }
}
