/*
 * Adds save as another name for put; everything else comes unchanged from SpUtils.
 */
package com.allatia.shanqi.common.util;

import android.content.Context;

/**
 * 偏好设置读写(ui 页面使用的名字；get/put/clear 同 SpUtils)。
 */
public class SharedPrefUtils extends SpUtils {

    public static void save(Context context, String key, Object value) {
        put(context, key, value);
    }
}
