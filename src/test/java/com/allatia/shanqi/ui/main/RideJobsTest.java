/*
 * Drives the map screen end to end against the backend. Every test except permissionCheck first
 * goes through ride(): it logs a rider in, opens the screen, taps the scan button, feeds the
 * scanner a bike URL and waits until the screen shows that bike as ridden. From there the tests
 * tap buttons, confirm the latest dialog and wait on GlobalState.orderStatus or the server's
 * status. They then compare screen texts with the server's order and trip data. status() reads the
 * server's status, and the two text() overloads read the strings shown on screen.
 */
package com.allatia.shanqi.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.util.SharedPrefUtils;
import com.allatia.shanqi.common.util.SoundPlayer;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.mvp.ui.EndOfTheRideActivity;
import com.allatia.zxing.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** On the map screen: scan and ride, temporary lock, return and bill, hotline, permissions, voice. */
public class RideJobsTest extends MainScreenTestBase {

    /** The scan button opens the scanner; the QR text unlocks the bike; the screen shows the ride polled from the server. */
    @Test
    public void scanUnlockAndRide() throws Exception {
        MainActivity main = ride("13800600501", "10005");
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_bikingDetail).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bt_usecar).getVisibility());
        // The order is looked up by the serial the unlock stored in GlobalState.orderSn, so screen
        // and server are compared for the same ride.
        JSONObject order = api("order/status", "sn", GlobalState.orderSn).getJSONObject("resultContent");
        assertEquals("cycling", order.getString("status"));
        assertEquals(order.getString("amount"), text(main, R.id.tvBikingDetailMoney));
        // The ride has just begun, so its time field reads 0.
        assertEquals("0", text(main, R.id.tvBikingDetailTime));
    }

    /** A temporary lock shows the unlock buttons and locks the order; unlocking rides on. */
    @Test
    public void temporaryLockAndResume() throws Exception {
        MainActivity main = ride("13800600601", "10002");
        tap(main.findViewById(R.id.bt_Return01));
        // tv_serachstation1 in the latest alert dialog is the confirm view, used the same way in
        // the lock, return and forced-return dialogs below.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_serachstation1).performClick();
        // The client's state is awaited first, then the server's status is asserted, so both sides
        // are checked to agree.
        advanceUntil(() -> "temporaryLock".equals(GlobalState.orderStatus));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_biking_lock).getVisibility());
        // The server must record the lock as well, not only the screen.
        assertEquals("temporaryLock", status());

        // biking_bt_return01 is the unlock button shown in the locked panel.
        tap(main.findViewById(R.id.biking_bt_return01));
        advanceUntil(() -> "cycling".equals(GlobalState.orderStatus));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_bikingReturn).getVisibility());
        assertEquals("cycling", status());
    }

    /** Outside a station the return offers the hotline, the station route or a forced return; forcing it ends in the bill. */
    @Test
    public void forcedReturnOutsideAStationAndTheBill() throws Exception {
        MainActivity main = ride("13800600701", "10001");
        returnBike(main);
        // constraintDialog stays null until the screen gets the refusal of a return outside a
        // station, so it is awaited before use.
        advanceUntil(() -> field(main, "constraintDialog") != null);
        AlertDialog sheet = (AlertDialog) field(main, "constraintDialog");
        // The extra amount shows as 5.0 here, while the bill below shows the same charge as 5.00元.
        assertEquals("5.0", text(sheet, R.id.ctv_extraAmount));

        tap(sheet.findViewById(R.id.ll_kefuNumber));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btCall).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        // ACTION_DIAL opens the dialler with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        returnBike(main);
        // Waiting for an instance other than sheet makes sure the second return's new dialog is
        // used, not the one already shown.
        advanceUntil(() -> field(main, "constraintDialog") != sheet);
        tap(((AlertDialog) field(main, "constraintDialog")).findViewById(R.id.tv_constraintCar));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_serachstation1).performClick();
        // The screen finishes once the forced return completes, and the Intent it started carries
        // the bill's data.
        advanceUntil(main::isFinishing);
        EndOfTheRideActivity bill = Robolectric.buildActivity(EndOfTheRideActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The first trip on page 1 is taken as this ride, and its amount must match the bill's
        // total.
        JSONObject trip = api("order/trips", "userId", GlobalState.userId, "token", GlobalState.token, "pageNumber", "1")
                .getJSONArray("resultContent").getJSONObject(0);
        assertEquals(trip.getString("amount"), text(bill, R.id.tvMoney));
        assertEquals("5.00元", text(bill, R.id.tv_extraAmount));
        // The rider's coupon was used, and the tow-fee row still shows.
        assertEquals(View.VISIBLE, bill.findViewById(R.id.useCoupon).getVisibility());
        assertEquals(View.VISIBLE, bill.findViewById(R.id.noUse).getVisibility());
        // After the return the client's order state is back to free.
        assertEquals("free", GlobalState.orderStatus);
    }

    /** The map screen asks for the location permissions; refusing them offers the app's settings page. */
    @Test
    public void permissionCheck() throws Exception {
        MainActivity main = openMain();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // All requested permissions are answered as denied, with request code 0.
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(0, asked, denied);
        // The positive button of the refusal dialog opens the app's settings page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(50);
        Intent next;
        // The permission requests are recorded as started intents with a REQUEST_PERMISSIONS
        // action, so they are skipped to reach the settings intent.
        while ((next = shadowOf(main).getNextStartedActivity()).getAction().endsWith("REQUEST_PERMISSIONS")) {
            // the permission requests the screen made before
        }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        // refusing the camera on the way to the scanner opens no scanner
        main.onRequestPermissionsResult(10010, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // nextScreen skips component-less intents, so null means no screen at all was started.
        assertEquals(null, nextScreen(main));
    }

    /** The unlock speaks the greeting of the hour in the rider's voice; the temporary lock plays its own prompt. */
    @Test
    public void voicePrompts() throws Exception {
        MainActivity main = ride("13800600291", "10008");
        int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        // Maps the hour to the prompt's time range: 23 or 0–4 gives 23_5, 5–10 gives 5_11, 11–13
        // gives 11_14, 14–17 gives 14_18, and 18–22 gives 18_23. For example, hour 12 gives 11_14.
        String bucket = hour < 5 || hour == 23 ? "23_5" : hour < 11 ? "5_11" : hour < 14 ? "11_14" : hour < 18 ? "14_18" : "18_23";
        // Only sex 男 selects the ms prefix, and any other value gives wom, e.g.
        // wom_unlockcar_at_11_14.
        String voice = "男".equals(GlobalState.sex) ? "ms" : "wom";
        // The raw resource id looked up by that name must equal the one SoundPlayer last played.
        assertEquals(main.getResources().getIdentifier(voice + "_unlockcar_at_" + bucket, "raw", main.getPackageName()),
                field(SoundPlayer.getInstance(), "rawResId"));
        // The unlock's player is kept, to show that the lock prompt plays through a different
        // MediaPlayer.
        Object unlockPlayer = field(SoundPlayer.getInstance(), "mediaPlayer");
        tap(main.findViewById(R.id.bt_Return01));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_serachstation1).performClick();
        advanceUntil(() -> "temporaryLock".equals(GlobalState.orderStatus));
        settle(100);
        MediaPlayer lockPlayer = (MediaPlayer) field(SoundPlayer.getInstance(), "mediaPlayer");
        assertTrue(lockPlayer != unlockPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(lockPlayer).getState());
    }

    /** A rider unlocks the bike through the scan button and the scanner, and is back on the map riding it. */
    MainActivity ride(String phone, String bike) throws Exception {
        riderAs(phone);
        SharedPrefUtils.put(RuntimeEnvironment.getApplication(), "LookCarStation_frist", 3);
        // With the camera already granted, the scan tap starts the scanner directly, which the
        // next lines require.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = openMain();
        tap(main.findViewById(R.id.ll_usecar_scanCode));
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The decoded text is a URL whose sid parameter is the bike number.
        capture.handleDecode("http://www.rideshare.example/bike?sid=" + bike);
        advanceUntil(capture::isFinishing);
        // Returning from the scanner is replayed as a pause and resume of the map screen.
        mainController.pause().resume();
        // The ride counts as shown once tv_biking holds the scanned bike number.
        advanceUntil(() -> bike.equals(text(main, R.id.tv_biking)));
        return main;
    }

    /**
     * Taps the return button and confirms the dialog. The caller waits for the outcome: the
     * constraint dialog outside a station, or the bill.
     */
    void returnBike(MainActivity main) {
        tap(main.findViewById(R.id.bt_Return02));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_serachstation1).performClick();
    }

    static String status() throws Exception {
        return api("order/status", "sn", GlobalState.orderSn).getJSONObject("resultContent").getString("status");
    }

    /**
     * Two overloads are needed because Activity and AlertDialog each declare their own
     * findViewById.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
