/*
 * Shared main-thread handler and background executor for moving work between threads.
 */
package com.allatia.shanqi.common.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadUtils {

    @NonNull
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A single thread runs the background tasks one at a time, in the order they were submitted.
     */
    @NonNull
    public static Executor backgroundExecutor = Executors.newSingleThreadExecutor();

    public static void runOnMainThread(Runnable runnable) {

        mainHandler.post(runnable);
    }

    public static void runInBackground(@NonNull Runnable runnable) {

        backgroundExecutor.execute(runnable);
    }

}
