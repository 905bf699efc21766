package com.allatia.shanqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.ui.personcenter.PersonalCenterActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;


/**
 * Job tests whose user must be able to ride: identity and deposit are set up through the backend
 * stand-in (deposit and a 20 yuan top-up paid through the Alipay stand-in, set paid for those calls), then the
 * personal centre is opened so that the app's state holds them.
 */
public abstract class RiderTestBase extends JobTestBase {

    /** The station the test rides end in (stubs/server/backend-data.txt: 东门还车点). */
    protected static final String STATION_LAT = "30.26400", STATION_LNG = "120.12500";

    protected void riderAs(String phone) throws Exception {
        loginAs(phone);
        // memberId serves as both userId and memberId in the calls below.
        String uid = GlobalState.memberId, token = GlobalState.token;
        assertEquals("200", api("user/identityAuth", "userId", uid, "identityNumber", validId(phone),
                "name", "测试", "token", token).getString("resultCode"));
        pay(api("wallet/depositPay", "memberId", uid, "method", "alipay", "token", token));
        pay(api("wallet/recharge", "userId", uid, "amount", "20", "method", "alipay", "token", token));
        // The personal centre reads the user's info back into the app's state.
        Robolectric.buildActivity(PersonalCenterActivity.class).setup();
        waitFor(() -> GlobalState.isIdentity && GlobalState.isDeposit);
    }

    /** Pays an Alipay order of the stand-in backend through the Alipay stand-in, set paid for this call only. */
    private static void pay(JSONObject order) throws Exception {
        // The finally block sets it back to unpaid even when the assertion fails, so later calls
        // see it unpaid.
        PayTask.setPaid(true);
        try {
            assertEquals("9000", new PayTask(null).payV2(order.getJSONObject("resultContent").getString("orderInfo"), true)
                    .get("resultStatus"));
        } finally {
            PayTask.setPaid(false);
        }
    }

    /** n rides of the logged-in rider, each on a free bike near the campus and returned in a station. */
    protected void rides(int n) throws Exception {
        String uid = GlobalState.memberId, token = GlobalState.token;
        for (int i = 0; i < n; i++) {
            // This always takes the first free bike; an empty list fails with a JSONException.
            JSONArray free = api("bike/nearby", "latitude", "" + LAT, "longitude", "" + LNG).getJSONArray("resultContent");
            String bike = free.getJSONObject(0).getString("uid");
            assertEquals("200", api("order/unlock", "uid", bike, "userId", uid, "token", token).getString("resultCode"));
            assertEquals("200", api("order/return", "userId", uid, "token", token,
                    "userLockLat", STATION_LAT, "userLockLng", STATION_LNG).getString("resultCode"));
        }
    }

    /** A finger drag over the list from its middle: down, then up dy pixels lower (negative: higher). */
    protected static void pull(ListView list, float dy) {
        long now = SystemClock.uptimeMillis();
        // The list must be laid out. With zero width and height the drag starts at its corner.
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        // Only down and up are sent, 100 ms apart, with no move in between.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

}
