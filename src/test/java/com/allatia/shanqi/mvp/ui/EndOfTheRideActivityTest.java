/*
 * Runs a real ride against the test backend: log in, make the user eligible to ride, unlock a free
 * bike and force-return it on the campus. It then opens the end-of-ride screen with the bill
 * copied into intent extras, as the main screen passes them on. It checks the amounts shown, that
 * the trip list starts with this ride, that the trace button opens TraceActivity with this trip,
 * and that the back button returns to MainActivity and finishes the screen.
 */
package com.allatia.shanqi.mvp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.allatia.shanqi.JobTestBase;
import com.allatia.shanqi.R;
import com.allatia.shanqi.model.bean.Trip;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.ui.main.MainActivity;
import com.allatia.shanqi.ui.personcenter.trip.trace.TraceActivity;
import com.allatia.zxing.CaptureActivityTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class EndOfTheRideActivityTest extends JobTestBase {

    /** After a forced return (on the campus, outside the stations) the bill shows the server's amounts as the main screen hands them on. */
    @Test
    public void billShowsTheReturnedRide() throws Exception {
        loginAs("13900050003");
        CaptureActivityTest.mayRide("13900050003");
        String uid = CaptureActivityTest.freeBike();
        // The unlock answer carries the order's sn, which the force return and the later checks
        // both use.
        String sn = api("order/unlock", "uid", uid, "userId", GlobalState.userId, "token", GlobalState.token)
                .getJSONObject("resultContent").getString("sn");
        // LAT/LNG is on the campus but outside every station, so the return is forced and the bill
        // includes a tow fee.
        JSONObject bill = api("order/forceReturn", "sn", sn, "userLockLat", "" + LAT, "userLockLng", "" + LNG,
                "token", GlobalState.token).getJSONObject("resultContent");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EndOfTheRideActivity.class);
        // These fields go in as strings; distance and memberBalance go in as doubles on the next
        // line.
        for (String key : new String[]{"sn", "couponAmount", "couponCode", "couponName", "minutes", "extraAmount", "bikeAmount", "payAmount"}) {
            intent.putExtra(key, bill.getString(key));
        }
        intent.putExtra("distance", bill.getDouble("distance")).putExtra("memberBalance", bill.getDouble("memberBalance"));
        // The trip handed to TraceActivity takes its bike id from here, which is checked at the
        // end against uid.
        GlobalState.bikeId = uid; // as the ride's polling leaves it
        EndOfTheRideActivity end = Robolectric.buildActivity(EndOfTheRideActivity.class, intent).setup().get();

        // a one-minute ride: 1.00, the 1.00 coupon off, the 5.00 tow fee on, from a balance of 0
        assertEquals("5.00", text(end, R.id.tvMoney));
        // The ride's own charge before the coupon and the fee.
        assertEquals("1.00", text(end, R.id.tvMoney2));
        assertEquals("1 分钟", text(end, R.id.tvRule));
        assertEquals("校园骑行券", text(end, R.id.tvCoupon));
        assertEquals("1.0元", text(end, R.id.tvCouponAmount));
        // The balance of 0 minus the 5.00 paid shows as -5.0.
        assertEquals("-5.0 元", text(end, R.id.balance));
        // The distance is shown as whole metres; getLong truncates the server's double.
        assertEquals(bill.getLong("distance") + "米", text(end, R.id.distance));
        // The newest trip comes first on page 1, so it must be this ride.
        assertEquals(sn, api("order/trips", "token", GlobalState.token, "pageNumber", "1")
                .getJSONArray("resultContent").getJSONObject(0).getString("sn"));

        end.findViewById(R.id.trace).performClick();
        Intent trace = shadowOf(end).getNextStartedActivity();
        assertEquals(TraceActivity.class.getName(), trace.getComponent().getClassName());
        Trip trip = (Trip) trace.getSerializableExtra("mTrip");
        assertEquals(uid, trip.getBikeId());
        assertEquals(sn, trip.getSn());
        // The left header button leads back to the main screen and finishes this one.
        end.findViewById(R.id.layoutLeft).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
        assertTrue(end.isFinishing());
    }

    private static String text(EndOfTheRideActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
