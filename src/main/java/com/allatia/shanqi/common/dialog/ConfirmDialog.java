package com.allatia.shanqi.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;

import com.allatia.shanqi.R;

/**
 * A confirm dialog over the given activity: the message of the type passed to show (type "4", the
 * submitted teacher-and-student authentication), and one button that hands the click to the
 * caller's listener (TeaAndStuAuthenticationActivity's "back home").
 */
public class ConfirmDialog {

    private final Activity activity;

    public ConfirmDialog(@NonNull Activity activity) {
        this.activity = activity;
    }

    public AlertDialog show(String type, final View.OnClickListener listener) {
        // A message is set only for type "4"; any other type gives a dialog with just the button.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("4".equals(type) ? activity.getString(R.string.campus_auth_submitted) : null)
                .setCancelable(false)
                .setPositiveButton("返回首页", null)
                .create();
        // getButton returns the button only after show(), so this call must come first.
        dialog.show();
        // Replacing the button's click listener stops the dialog from closing by itself, so
        // onClick dismisses it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the caller's listener runs.
                dialog.dismiss();
                listener.onClick(v);
            }
        });
        return dialog;
    }
}
