/*
 * Reads device and app identity for the current context, returning the fallback text 未知 when the
 * lookup fails.
 */
package com.allatia.shanqi.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

public class DeviceUtils {

    public static String getDeviceId2(@NonNull Context context) {

        String deviceId = "未知";

        try {

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // A missing phone permission or a null service throws, and the catch turns that into
            // the fallback; a null id returned by the platform is passed back unchanged.
            deviceId = tm.getDeviceId();

        } catch (Exception e) {

            deviceId = "未知";
        }

        return deviceId;
    }

    public static String getAppVersionName(@NonNull Context context) {

        String versionName = "未知";

        PackageManager packageManager = context.getPackageManager();

        try {

            // Flags 0 requests only the basic package info; the version name comes from this app's
            // own package.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {

            versionName = "未知";
        }

        return versionName;
    }

}
