/*
 * Static helpers that show stock AlertDialogs on MainActivity: a prompt to turn on GPS when the
 * GPS provider is off, and a confirmation before a reservation is cancelled that reports only the
 * confirm choice through ConfirmCallback. Neither dialog can be closed with back or an outside
 * tap, so the user has to press a button.
 */
package com.allatia.shanqi.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.allatia.shanqi.ui.main.MainActivity;
import com.umeng.analytics.MobclickAgent;

public class DialogUtils {
    /*判断GPS 是否开启*/
    public static void showGpsDialog(@NonNull final MainActivity activity) {
        final LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Nothing is shown when GPS is on. Each call made while it is off builds and shows a new
        // dialog.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("提醒：");
            builder.setMessage("为了更好的为您服务，请您打开您的GPS!");
            builder.setCancelable(false);
            builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // The settings result returns to MainActivity's onActivityResult with request
                    // code 0. The AlertDialog button also dismisses the dialog by default.
                    activity.startActivityForResult(intent, 0); //此为设置完成后返回到获取界面
                    MobclickAgent.onEvent(activity, "Main_GpsOpen");
                }
            });
            // Cancel only closes the prompt and logs the refusal; GPS is left off.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(@NonNull DialogInterface di, int which) {
                    di.dismiss();
                    MobclickAgent.onEvent(activity, "Main_GpsCancel");
                }
            });

            builder.show();
        }
    }

    /**
     * Called only when the user confirms the cancellation.
     */
    public interface ConfirmCallback {

        void onConfirm();
    }

    /**
     * orderNumber is shown as the message text. The positive slot holds the "cancel" label and
     * only dismisses; the negative slot holds the "confirm" label, dismisses and then runs the
     * callback.
     */
    public static void showCancelReservationDialog(@NonNull final MainActivity activity, String orderNumber, final ConfirmCallback callback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("取消预约");
        builder.setMessage(orderNumber);
        builder.setCancelable(false);
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                di.dismiss();
            }
        });
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(@NonNull DialogInterface di, int which) {
                di.dismiss();
                callback.onConfirm();
            }
        });
        builder.show();
    }

}
