/*
 * Drives the settings screen for a logged-in user. About us is built from the intent settings
 * started; it shows the version and, after the call dialog is confirmed, starts a dial intent to
 * the hotline. Feedback is started with the title "意见反馈". Confirming logout ends the session on
 * the backend, clears the login flag and returns to the main screen. While an order is cycling,
 * logout only shows a toast: no dialog opens and the backend session stays.
 */
package com.allatia.shanqi.mvp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.allatia.shanqi.JobTestBase;
import com.allatia.shanqi.R;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings with about us (version, hotline), the feedback page and logout; no logout while riding. */
public class SettingsActivityTest extends JobTestBase {

    @Test
    public void aboutUsFeedbackAndLogout() throws Exception {
        loginAs("13800001301");
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.aboutme).performClick();
        // The about screen is built from the exact intent settings started.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("V1.6.5", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        about.findViewById(R.id.layoutCall).performClick();
        // The hotline needs a confirmation in the call dialog before it dials.
        ShadowDialog.getLatestDialog().findViewById(R.id.btCall).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        settings.findViewById(R.id.feedback).performClick();
        assertEquals("意见反馈", shadowOf(settings).getNextStartedActivity().getStringExtra("title"));

        settings.findViewById(R.id.btQuit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The lambda needs final copies. The old credentials are queried until the backend answers
        // "500", meaning the session has ended.
        final String userId = GlobalState.userId, token = GlobalState.token;
        waitFor(() -> "500".equals(api("user/info", "userId", userId, "token", token).getString("resultCode")));
        assertFalse(GlobalState.isLogin);
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noLogoutDuringARide() throws Exception {
        loginAs("13800001302");
        // A cycling order makes the logout button refuse.
        GlobalState.orderStatus = "cycling";
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Records the latest dialog so the check below can show that the tap opened none.
        Dialog before = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.btQuit).performClick();

        assertEquals("预约及骑行状态下不能退出", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
        // The session is still valid on the backend.
        assertEquals("200", api("user/info", "userId", GlobalState.userId, "token", GlobalState.token).getString("resultCode"));
    }
}
