// Stand-in for AndroidPicturePicker's status-bar colour helper (not served), under the decompiled name the callers use: its real name is not known.
package io.valuesfeng.picker.d;

import android.app.Activity;
import android.os.Build;

public class l {

    /** Colours the activity's status bar. */
    public static void a(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
