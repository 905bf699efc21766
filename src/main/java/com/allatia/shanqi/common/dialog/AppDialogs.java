/*
 * Builds and shows the app's pop-up dialogs for one Activity: a hotline dialog, car-use and
 * car-return prompts, a station card, a booking notice, a reminder and an invite-rules sheet. Each
 * show method inflates a layout, wires its buttons, keeps the dialog in a field so the click
 * listeners can dismiss it by reference, shows it, and then resizes its window to a fraction of
 * the display width and sets the shared pop-up animation. The return-flow dialogs report button
 * presses through RepayCallback, and the booking notice uses ActionCallback. The station, reminder
 * and invite dialogs are returned to the caller, and they, like the booking notice, can reuse
 * views built on an earlier call.
 */
package com.allatia.shanqi.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.allatia.shanqi.R;
import com.allatia.shanqi.common.util.DoubleClickListener;
import com.allatia.shanqi.common.util.OnCheckDoubleClickListener;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.ui.serach.SerachActivity;
import com.zhuge.analysis.stat.ZhugeSDK;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDialogs {
    /**
     * The owning Activity, used to build every dialog, to inflate layouts, to read the display
     * size, as the analytics context and to start other activities.
     */
    private Activity activity;
    private final SharedPreferences preferences;

    public AppDialogs(@NonNull Activity activity) {
        this.activity = activity;
        // Private preferences file "Shanqi_ache"; in this class it is only written, by the use-car
        // dialog's search button.
        preferences = activity.getSharedPreferences("Shanqi_ache", Context.MODE_PRIVATE);
    }

    /**
     * Hotline dialog, kept in a field so the close listener can reach the instance created below.
     */
    private AlertDialog dialog;

    /**
     * The close button only dismisses. The call button logs a Zhuge event and a Umeng event, then
     * opens the dialer with the number filled in; ACTION_DIAL does not place the call itself.
     */
    public void showCallDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View localView = LayoutInflater.from(activity).inflate(R.layout.dialog_custom_02, null);
        LinearLayout ivClose = (LinearLayout) localView.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppDialogs.this.dialog.dismiss();
            }
        });
        Button btCall = (Button) localView.findViewById(R.id.btCall);
        btCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A JSONException from put skips only the Zhuge event; the Umeng event and the
                // dialer still run.
                try {
                    JSONObject properties = new JSONObject();
                    // The event property holds GlobalState.city under the key "城市".
                    properties.put("城市", GlobalState.city);
                    ZhugeSDK.getInstance().track(activity, "拨打客服热线", properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MobclickAgent.onEvent(activity, "Settings_AboutmeCall");
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });
        builder.setView(localView);
        dialog = builder.create();
        dialog.show();
        // The width is read and applied after show(). On a 1080-pixel-wide display, 3 * 1080 / 4 =
        // 810 pixels; multiplying before dividing leaves the integer truncation to the last step.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = 3 * width / 4;
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
    }

    /**
     * Public and not assigned anywhere in this class; the station, reminder and invite methods
     * test it to decide whether to build a new dialog.
     */
    public AlertDialog callDialog;

    private AlertDialog useCarDialog;
/*用车*/
    public void showUseCarDialog(final String addressName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.usecar, null);
        TextView tv_btn= (TextView) view.findViewById(R.id.tv_serachstation1);
        TextView tv_cancel= (TextView) view.findViewById(R.id.tv_cancel);
        tv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useCarDialog.dismiss();
                // commit() writes synchronously, so the flag is stored before SerachActivity
                // starts.
                preferences.edit().putBoolean("carfrist",true).commit();
                Intent intent1 =new Intent(activity, SerachActivity.class);
                intent1.putExtra("addressName",addressName);
                intent1.putExtra("type","useCarDialog");
                activity.startActivity(intent1);

            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useCarDialog.dismiss();

            }
        });
        builder.setView(view);
        useCarDialog=builder.create();
        useCarDialog.show();
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        Window window= useCarDialog.getWindow();
        WindowManager.LayoutParams layoutParams=window.getAttributes();
        // This dialog is wider than the others: 7 * 1080 / 8 = 945 pixels on a 1080-pixel display.
        layoutParams.width=7 * width / 8;
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
    }
/*还车*/
    private AlertDialog repayDialog;

    public interface RepayCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Car-return prompt. Each button dismisses first and then reports to the callback, so the
     * callback runs with the dialog already closing.
     */
    public void showRepayDialog(@NonNull final RepayCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.popuprepaycar, null);
        TextView tv_btn = (TextView) view.findViewById(R.id.tv_serachstation1);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        // Only the confirm button goes through DoubleClickListener wrapping an
        // OnCheckDoubleClickListener; cancel uses a plain listener.
        tv_btn.setOnClickListener(new DoubleClickListener(new OnCheckDoubleClickListener() {
            @Override
            public void onCheckDoubleClick(View v) {
                repayDialog.dismiss();
                callback.onConfirm();
            }
        }));
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repayDialog.dismiss();
                callback.onCancel();

            }
        });
        builder.setView(view);
        // With cancelable off, back and outside taps don't close it, so one of the two buttons
        // must end it and report to the callback.
        builder.setCancelable(false);
        repayDialog = builder.create();
        repayDialog.show();
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        Window window = repayDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = 3 * width / 4;
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
    }

    private AlertDialog repayConfirmDialog;

    /**
     * Second return step, with the same confirm and cancel reporting as showRepayDialog. It keeps
     * the builder's default cancelable setting, so back or an outside tap can close it without
     * calling either callback method.
     */
    public void showRepayConfirmDialog(@NonNull final RepayCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.affirmrepaycar, null);
        TextView tv_btn = (TextView) view.findViewById(R.id.tv_serachstation1);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repayConfirmDialog.dismiss();
                callback.onConfirm();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repayConfirmDialog.dismiss();
                callback.onCancel();
            }
        });
        builder.setView(view);
        repayConfirmDialog = builder.create();
        repayConfirmDialog.show();
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        Window window = repayConfirmDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = 3 * width / 4;
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
    }

    /**
     * One-action callback, used by showAppointedDialog.
     */
    public interface ActionCallback {
        void onAction();
    }

    private AlertDialog repayReminderDialog;

    /**
     * Has only a confirm button, so onCancel is never called from this dialog;
     * setCancelable(false) on the created dialog keeps back and outside taps from closing it.
     */
    public void showRepayReminderDialog(@NonNull final RepayCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.affirmrepaycar1, null);
        TextView tv_btn = (TextView) view.findViewById(R.id.tv_serachstation1);
        tv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repayReminderDialog.dismiss();
                callback.onConfirm();
            }
        });
        builder.setView(view);
        repayReminderDialog = builder.create();
        repayReminderDialog.setCancelable(false);
        repayReminderDialog.show();
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        Window window = repayReminderDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = 3 * width / 4;
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
    }

    /**
     * The station card and the views filled on each call. They are set when the card is built and
     * reused on calls that skip the build.
     */
    private Dialog stationDialog;
    private TextView distanceText;
    private TextView positionText;
    private ImageView stationImage;

    /**
     * Fills the card with the distance text, position text and an image loaded from imagePath,
     * shows it, sizes it against the display and returns it so the caller can keep or dismiss it.
     */
    public Dialog showStationDialog(String distanceTextStr, String positionTextStr, String imagePath) {
        // The build depends on callDialog, not on stationDialog; when callDialog is not null, the
        // views must already exist from an earlier build or the setText calls below fail.
        if (callDialog == null) {
            stationDialog = new Dialog(activity, R.style.dateDialogTheme);
            View view = LayoutInflater.from(activity).inflate(R.layout.main_carstation_pop, null);
            Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
            distanceText = (TextView) view.findViewById(R.id.my_distance);
            positionText = (TextView) view.findViewById(R.id.tvPosition);
            stationImage = (ImageView) view.findViewById(R.id.image);
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stationDialog.dismiss();
                }
            });
            stationDialog.setContentView(view);
        }
        // Glide shows the placeholder drawable until the image at imagePath is loaded into
        // stationImage.
        Glide.with(activity).load(imagePath).placeholder(R.mipmap.main_nostationpic_bg).into(stationImage);
        distanceText.setText(distanceTextStr);
        positionText.setText(positionTextStr);
        stationDialog.setCancelable(false);
        stationDialog.show();
        WindowManager windowManager = activity.getWindowManager();
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        Window window = stationDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // For a 1080 x 1920 display: y offset 1920 / 3 = 640, width 1080 * 4 / 5 = 864, height
        // 1920 * 3 / 4 = 1440.
        layoutParams.y = height / 3;
        layoutParams.width = width * 4 / 5;
        layoutParams.height = height * 3 / 4;
        window.setAttributes(layoutParams);
        // A transparent background leaves only the inflated layout visible around the window area.
        window.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent)));
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
        return stationDialog;
    }

    /**
     * Booking notice, its message view and the callback run by its button; the callback field is
     * replaced on each show.
     */
    private AlertDialog appointedDialog;
    private TextView appointedMessage;
    private ActionCallback appointedCallback;

    public void showAppointedDialog(String messageText, @NonNull final ActionCallback callback) {
        // Built only once per AppDialogs instance. messageText and callback are applied on every
        // call, so the dialog shows the latest text and runs the latest callback.
        if (appointedDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_appionted_layout, null);
            TextView message = (TextView) view.findViewById(R.id.message);
            LinearLayout onechange = (LinearLayout) view.findViewById(R.id.onechange);
            appointedMessage = message;
            onechange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callback runs before the dismiss, so it executes while the dialog is
                    // still showing.
                    appointedCallback.onAction();
                    appointedDialog.dismiss();
                }
            });
            builder.setView(view);
            appointedDialog = builder.create();
        }
        appointedMessage.setText(messageText);
        appointedCallback = callback;
        appointedDialog.show();
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        Window window = appointedDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = 3 * width / 4;
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
    }

    /**
     * Reminder dialog and its text view, built with the same callDialog check and sizing as the
     * station card.
     */
    private Dialog reminderDialog;
    private TextView reminderText;

    /**
     * Sets contentText on the reminder, shows it without back or outside dismissal and returns it;
     * only its cancel button closes it.
     */
    public Dialog showReminderDialog(String contentText) {
        if (callDialog == null) {
            reminderDialog = new Dialog(activity, R.style.dateDialogTheme);
            View view = LayoutInflater.from(activity).inflate(R.layout.main_appointment_reminder, null);
            Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
            reminderText = (TextView) view.findViewById(R.id.content);
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reminderDialog.dismiss();
                }
            });
            reminderDialog.setContentView(view);
        }
        reminderText.setText(contentText);
        reminderDialog.setCancelable(false);
        reminderDialog.show();
        WindowManager windowManager = activity.getWindowManager();
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        Window window = reminderDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.y = height / 3;
        layoutParams.width = width * 4 / 5;
        layoutParams.height = height * 3 / 4;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent)));
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
        return reminderDialog;
    }
    /*朋友邀请 规则*/
    private Dialog inviteRuleDialog;

    /**
     * Invite-rules sheet with static content from its layout. It uses the same build check, sizing
     * and transparent background as the station card, and only its cancel button closes it.
     */
    public Dialog showInviteRuleDialog() {
        if (callDialog == null) {
            inviteRuleDialog = new Dialog(activity, R.style.dateDialogTheme);
            View view = LayoutInflater.from(activity).inflate(R.layout.invite_rule, null);
            Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    inviteRuleDialog.dismiss();
                }
            });
            inviteRuleDialog.setContentView(view);
        }
        inviteRuleDialog.setCancelable(false);
        inviteRuleDialog.show();
        WindowManager windowManager = activity.getWindowManager();
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        Window window = inviteRuleDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.y = height / 3;
        layoutParams.width = width * 4 / 5;
        layoutParams.height = height * 3 / 4;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent)));
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
        return inviteRuleDialog;
    }

    private AlertDialog mainDialog;
    private String cachedText;
    private Dialog spareDialog;
}
