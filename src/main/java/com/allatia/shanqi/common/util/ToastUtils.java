/*
 * Shows toasts through one shared Toast, so a new message replaces the text of the one already
 * showing instead of stacking.
 */
package com.allatia.shanqi.common.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Created on first use with that call's context and duration; later calls change only the
     * text, so the first call fixes the duration.
     */
    private static Toast toast;

    public static void showShort(Context context, String msg) {

        if (toast == null) {

            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);

        } else {

            toast.setText(msg);
        }

        toast.show();
    }

    /** The mvp.ui screens' name for showShort. */
    public static void show(Context context, String msg) {
        showShort(context, msg);
    }

    public static void showShortRes(Context context, @StringRes int msgRes) {

        if (toast == null) {

            toast = Toast.makeText(context, msgRes, Toast.LENGTH_SHORT);

        } else {

            // Sets the text from a string resource on the already created toast.
            toast.setText(msgRes);
        }

        toast.show();
    }

    public static void showLong(Context context, String msg) {

        if (toast == null) {

            toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);

        } else {

            toast.setText(msg);
        }

        toast.show();
    }


}
