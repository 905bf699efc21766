/*
 * Sets up process-wide access points in onCreate: the static instance, the application context, a
 * Handler on the main looper, and a greenDAO session on the "address.db" database. Screens enter
 * the list through addActivity, and the lifecycle callback takes each one out when it is
 * destroyed, so the list only ever holds screens not yet destroyed. The static getters return null
 * until onCreate has run.
 */
package com.allatia.shanqi.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.allatia.shanqi.model.greendao.DaoMaster;
import com.allatia.shanqi.model.greendao.DaoSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：全局 Context、主线程 Handler 和已打开（未销毁）的页面列表。
 */
public class FlashBikeApplication extends Application {

    private static FlashBikeApplication instance;
    public static Context context;
    private static Handler handler;
    /**
     * addActivity does not check for duplicates, so a screen added twice keeps one entry after its
     * single destroy, because ArrayList.remove drops only the first match.
     */
    private final List<Activity> activities = new ArrayList<>();
    private DaoSession addressSession;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        // Bound to the main looper, so anything posted through getHandler runs on the main thread,
        // whichever thread posts it.
        handler = new Handler(Looper.getMainLooper());
        // 搜索历史数据库（greenDAO）
        addressSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "address.db").getWritableDb()).newSession();
        // 页面销毁后移出列表
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removal goes by equals, and a screen that was never added is a no-op here.
                activities.remove(activity);
            }
        });
    }

    public static FlashBikeApplication getInstance() {
        return instance;
    }

    public static Handler getHandler() {
        return handler;
    }

    public DaoSession getAddressDao() {
        return addressSession;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }
}
