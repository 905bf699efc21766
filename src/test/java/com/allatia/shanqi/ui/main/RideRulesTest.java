/*
 * Walks the map screen through a reservation, a scan, a temporary lock, a resume and an in-station
 * return. It also covers the refusals of a reservation: missing identity or deposit on the client
 * side, and a taken bike or an invalid token from the server. Each step taps a control, confirms
 * the latest dialog where one appears, and waits for GlobalState or the server's status to change.
 * select() waits for the bike markers, fills the camera fields and clicks the chosen marker.
 */
package com.allatia.shanqi.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.util.SharedPrefUtils;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.mvp.ui.EndOfTheRideActivity;
import com.allatia.shanqi.ui.login.LoginActivity;
import com.allatia.shanqi.ui.register.IdentityAuthenticationActivity;
import com.allatia.shanqi.ui.register.RechargeDepositActivity;
import com.allatia.zxing.CaptureActivity;
import com.amap.api.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The order states the map screen walks through, and the refusals of a reservation. */
public class RideRulesTest extends MainScreenTestBase {

    /** free → reserved → riding (the reserved bike scanned) → locked → riding → returned in a station, and its bill. */
    @Test
    public void orderStatesAndTheBill() throws Exception {
        riderAs("13800600901");
        SharedPrefUtils.put(RuntimeEnvironment.getApplication(), "LookCarStation_frist", 3);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final MainActivity main = openMain();
        // The first bike on the map is reserved, and its title is reused below as the bike number
        // to scan.
        Marker bike = select(main, 0);
        tap(main.findViewById(R.id.btAppointment));
        advanceUntil(() -> "appointed".equals(GlobalState.orderStatus));
        assertEquals("appointed", RideJobsTest.status());

        tap(main.findViewById(R.id.ll_usecar_scanCode));
        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Scanning the reserved bike's own number turns the reservation into a ride.
        capture.handleDecode("http://www.rideshare.example/bike?sid=" + bike.getTitle());
        advanceUntil(capture::isFinishing);
        mainController.pause().resume();
        advanceUntil(() -> bike.getTitle().equals(RideJobsTest.text(main, R.id.tv_biking)));
        assertEquals("cycling", RideJobsTest.status());

        tap(main.findViewById(R.id.bt_Return01));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_serachstation1).performClick();
        // Here the server's status is polled rather than GlobalState, so each step waits until the
        // backend has recorded it.
        advanceUntil(() -> "temporaryLock".equals(RideJobsTest.status()));
        tap(main.findViewById(R.id.biking_bt_return01));
        advanceUntil(() -> "cycling".equals(RideJobsTest.status()));

        // Moving the fix before the return makes it an in-station return, so the confirm leads
        // straight to the screen finishing and the bill, with no constraint dialog.
        main.onLocationChanged(fix(30.26450, 120.12150)); // 图书馆还车点
        tap(main.findViewById(R.id.bt_Return02));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_serachstation1).performClick();
        advanceUntil(main::isFinishing);
        Intent end = shadowOf(main).getNextStartedActivity();
        EndOfTheRideActivity bill = Robolectric.buildActivity(EndOfTheRideActivity.class, end).setup().get();
        JSONObject trip = api("order/trips", "userId", GlobalState.userId, "token", GlobalState.token, "pageNumber", "1")
                .getJSONArray("resultContent").getJSONObject(0);
        assertEquals(trip.getString("amount"), RideJobsTest.text(bill, R.id.tvMoney));
        assertEquals(View.VISIBLE, bill.findViewById(R.id.useCoupon).getVisibility());
        // The coupon name the screen passed in the Intent must be the one the bill displays.
        assertEquals(end.getStringExtra("couponName"), RideJobsTest.text(bill, R.id.tvCoupon));
        // After the station return, the server's status for the order is expected to read
        // abnormal.
        assertEquals("abnormal", RideJobsTest.status());
    }

    /** Reserving asks for the identity first, then the deposit (the app's own checks). */
    @Test
    public void reservingNeedsIdentityThenDeposit() throws Exception {
        // loginAs, unlike riderAs in the other tests, gives a user whom the reservation sends to
        // identity authentication first.
        loginAs("13800600902");
        MainActivity main = openMain();
        select(main, 0);
        tap(main.findViewById(R.id.btAppointment));
        assertEquals(IdentityAuthenticationActivity.class.getName(), nextScreen(main));
        // The flag is set directly, so the second tap passes the identity check and reaches the
        // deposit check.
        GlobalState.isIdentity = true; // as the identity screen leaves it
        tap(main.findViewById(R.id.btAppointment));
        assertEquals(RechargeDepositActivity.class.getName(), nextScreen(main));
    }

    /** The server's refusals: an invalid token leads to the login; a bike taken meanwhile refreshes the map without it. */
    @Test
    public void serverRefusalsOfAReservation() throws Exception {
        riderAs("13800600903");
        // The first rider's credentials are kept so that rider can reserve the bike through the
        // API while the second rider is logged in.
        String otherId = GlobalState.userId, otherToken = GlobalState.token;
        riderAs("13800600904");
        final MainActivity main = openMain();
        final Marker bike = select(main, 1);
        // Reserving the selected bike for the other rider makes the second rider's tap meet a bike
        // that is already taken.
        JSONObject taken = api("order/appoint", "uid", bike.getTitle(), "userId", otherId, "token", otherToken);
        assertEquals("200", taken.getString("resultCode"));
        tap(main.findViewById(R.id.btAppointment));
        // The list must be non-empty and lack the taken bike; an empty list during the refresh
        // would otherwise satisfy the check too early.
        advanceUntil(() -> !MapJobsTest.titles(markers(main, "bikeMarkerList")).isEmpty()
                && !MapJobsTest.titles(markers(main, "bikeMarkerList")).contains(bike.getTitle()));
        // The refused reservation leaves the rider's order state at free.
        assertEquals("free", GlobalState.orderStatus);

        select(main, 0);
        // An unknown token makes the server refuse the reservation as an invalid login.
        GlobalState.token = "expired";
        tap(main.findViewById(R.id.btAppointment));
        final String[] next = new String[1];
        // The one-element array carries the lambda's result out, since a lambda cannot assign a
        // local variable.
        advanceUntil(() -> (next[0] = nextScreen(main)) != null);
        assertEquals(LoginActivity.class.getName(), next[0]);
        assertFalse("appointed".equals(GlobalState.orderStatus));
        // Cancels the reservation made through the API, so that bike is no longer held by the
        // other rider.
        api("order/cancelAppoint", "sn", taken.getJSONObject("resultContent").getString("sn"));
    }

    /** Taps the n-th bike on the map and waits for its detail. */
    private Marker select(final MainActivity main, int n) throws Exception {
        // At least n + 1 markers are needed before index n can be read.
        advanceUntil(() -> markers(main, "bikeMarkerList").size() > n);
        // The camera fields are filled before the click because on this host the map never reports
        // a settled camera.
        cameraSettles(main);
        final Marker bike = markers(main, "bikeMarkerList").get(n);
        main.onMarkerClick(bike);
        final TextView number = (TextView) main.findViewById(R.id.car_number);
        // The detail counts as loaded once car_number shows the marker's title.
        advanceUntil(() -> bike.getTitle().equals(number.getText().toString()));
        return bike;
    }
}
