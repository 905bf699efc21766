package com.allatia.shanqi.progress;

import a.ae;
import a.w;
import a.z;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.allatia.shanqi.http.callback.ProgressObserver;
import com.allatia.shanqi.subscriber.ProgressEvent;

import java.io.IOException;

public class ProgressManager {

    /**
     * One static listener for all requests; setting a new one replaces the old for every download.
     */
    private static ProgressListener listener;

    @NonNull
    private static ProgressEvent progressEvent = new ProgressEvent();

    /**
     * @param builder 通过 OkHttpClient.Builder 对象添加处理进度的拦截器
     */
    @Nullable
    public static z.a_2 addProgressInterceptor(@Nullable z.a_2 builder) {
        if (builder == null) {
            builder = new z.a_2();
        }

        final ProgressObserver progressObserver = new ProgressObserver() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                // Skips logging when the length is zero to avoid dividing by zero; an unknown
                // length of -1 still logs a negative percentage.
                if (contentLength != 0) {
                    Log.d("progress:", String.format("%d%% done\n", (100 * bytesRead) / contentLength));
                }
                if (listener != null) {
                    progressEvent.setBytesRead(bytesRead);
                    progressEvent.setContentLength(contentLength);
                    progressEvent.setDone(done);
                    listener.postEvent(progressEvent);
                }
            }
        };
        builder.b().add(new w() {
            @Override
            public ae intercept(@NonNull w.a_2 chain) throws IOException {
                ae response = chain.a(chain.a());
                // Rebuilds the response with its body wrapped so reads report progress; the
                // original body is still what gets read.
                return response.h().a(new ProgressResponseBody(response.g(), progressObserver)).a();
            }
        });
        return builder;
    }

    public static void setListener(ProgressListener listener) {
        ProgressManager.listener = listener;
    }
}
