/*
 * Adds download progress reporting to an OkHttp client. A network interceptor wraps each response
 * body in ProgressResponseBody, whose reads feed one observer. The observer logs a percentage and
 * forwards a ProgressEvent to a single static listener. Because the listener is static, every
 * client built here reports to whichever listener was set last, and events raised while none is
 * set are dropped.
 */
package com.allatia.shanqi.progress;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.allatia.netframe.interfaces.ProgressDownLoadListener;
import com.allatia.shanqi.subscriber.ProgressEvent;

import java.io.IOException;

public class ProgressManager {

    private static ProgressListener listener;

    /**
     * @param builder 通过 OkHttpClient.Builder 对象添加处理进度的拦截器
     */
    @Nullable
    public static OkHttpClient.Builder addProgressInterceptor(@Nullable OkHttpClient.Builder builder) {
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }

        final ProgressDownLoadListener progressObserver = new ProgressDownLoadListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                // Skipping a zero length avoids dividing by zero; 512 of 2048 bytes logs "25%
                // done".
                if (contentLength != 0) {
                    Log.d("progress:", String.format("%d%% done\n", (100 * bytesRead) / contentLength));
                }
                if (listener != null) {
                    ProgressEvent event = new ProgressEvent();
                    event.setBytesRead(bytesRead);
                    event.setContentLength(contentLength);
                    event.setDone(done);
                    listener.postEvent(event);
                }
            }
        };
        // The body is wrapped, not read, so progress advances only as the caller itself consumes
        // the stream.
        builder.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                return response.newBuilder().body(new ProgressResponseBody(response.body(), progressObserver)).build();
            }
        });
        return builder;
    }

    public static void setListener(ProgressListener listener) {
        ProgressManager.listener = listener;
    }
}
