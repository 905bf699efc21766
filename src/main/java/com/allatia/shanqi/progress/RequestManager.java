/*
 * Sends requests as POSTs. It turns the params map into a JSON body, posts it through a single
 * Retrofit service with the app's JSON converter and ProgressManager's progress interceptor, and
 * runs the call on an I/O thread. The JSON answer, or an IOException for a failed or empty
 * response, then goes to a ProgressSubscriber on the main thread, and the subscriber passes it on
 * to the callback.
 */
package com.allatia.shanqi.progress;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.allatia.shanqi.http.JsonBuilder;
import com.allatia.shanqi.http.callback.DataCallback;
import com.allatia.shanqi.http.callback.RequestCallback;
import com.allatia.shanqi.http.converter.JsonConverterFactory;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.subscriber.ProgressSubscriber;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Sends ApiRequester's requests: the params as a JSON body through Retrofit (the app's JSON converters, the
 * download progress interceptor of ProgressManager) on an I/O thread; the answer, or the failure, reaches the
 * callback on the main thread through a ProgressSubscriber.
 */
public class RequestManager {

    /**
     * Created eagerly, so the Retrofit service below is built when the class first loads.
     */
    private static final RequestManager INSTANCE = new RequestManager();

    interface Service {
        @POST
        Call<JSONObject> post(@Url String url, @Body JSONObject body);
    }

    /**
     * Built once and reused for all requests; the interceptor is added before build so every call
     * through this client gets it.
     */
    private final Service service = new Retrofit.Builder()
            .baseUrl(ApiUrls.BASE)
            .client(ProgressManager.addProgressInterceptor(new OkHttpClient.Builder()).build())
            .addConverterFactory(JsonConverterFactory.create())
            .build()
            .create(Service.class);

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param callback a DataCallback too (CancelableCallback is both): it gets the answer
     */
    public void request(Context context, RequestCallback<JSONObject> callback, final String url,
                        final Map<String, String> params, boolean showProgress) {
        // The cast fails with ClassCastException unless callback is also a DataCallback, and it
        // happens before any request is sent.
        ProgressSubscriber<JSONObject> subscriber = new ProgressSubscriber<>((DataCallback) callback, context);
        subscriber.setShowProgress(showProgress);
        // Handler on the main looper: the executor below posts onto it, so subscriber callbacks
        // run on the UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        Observable.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                // A blocking execute() is fine here because fromCallable runs on Schedulers.io();
                // nothing is sent until subscribe below.
                Response<JSONObject> response = service.post(url, JsonBuilder.fromMap(params).getJson()).execute();
                // A non-2xx status or an empty body becomes an error for the subscriber, for
                // example a 500 reply gives "HTTP 500 from " plus the url.
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("HTTP " + response.code() + " from " + url);
                }
                return response.body();
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.from(new Executor() {
            @Override
            public void execute(Runnable command) {
                main.post(command);
            }
        })).subscribe(subscriber);
    }
}
