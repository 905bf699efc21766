package com.allatia.shanqi.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The app-update download service; the main screen only holds its binder type.
 */
public class DownloadService extends Service {

    public class DownloadBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder with no methods, so a holder can only check its type.
        return new DownloadBinder();
    }
}
