package com.allatia.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.allatia.shanqi.JobTestBase;
import com.allatia.shanqi.model.constant.GlobalState;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class CaptureActivityTest extends JobTestBase {

    /** The QR text of a bike unlocks it; the server holds the riding order the main screen is left to show. */
    @Test
    public void scanUnlocksTheBike() throws Exception {
        loginAs("13900050001");
        mayRide("13900050001");
        // A free bike is fetched before scanning, so the unlock has one to take.
        String uid = freeBike();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the unlock voice
        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The extra from parameter must not stop sid from naming the bike.
        capture.handleDecode("http://www.rideshare.example/bike?sid=" + uid + "&from=qr");
        waitFor(capture::isFinishing);
        assertEquals("cycling", GlobalState.orderStatus);
        assertEquals(uid, GlobalState.bikeId);
        JSONObject order = api("order/status", "sn", GlobalState.orderSn).getJSONObject("resultContent");
        assertEquals("cycling", order.getString("status"));
        assertEquals(uid, order.getString("bikeId"));
        // Returns the bike so it stays free where it stood for later tests.
        api("order/forceReturn", "sn", GlobalState.orderSn, "token", GlobalState.token); // the bike stays free where it stood
    }

    /** A QR text naming no bike posts nothing; an unlock the server refuses shows its reason; neither leaves an order. */
    @Test
    public void refusalsLeaveNoOrder() throws Exception {
        loginAs("13900050002");
        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // "id" instead of "sid" names no bike. Nothing is awaited from the server, so a short
        // settle is enough.
        capture.handleDecode("http://www.rideshare.example/bike?id=10001");
        settle(300);
        assertEquals("扫描的二维码错误", ShadowToast.getTextOfLatestToast());
        capture.handleDecode("http://www.rideshare.example/bike?sid=" + freeBike());
        // This rider has no identity authentication, so the server refuses and its reason is
        // shown.
        waitFor(() -> "您还未实名认证".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(capture.isFinishing());
        assertNotEquals("cycling", GlobalState.orderStatus);
        // The server must still report the rider as free.
        assertEquals("free", api("user/info", "token", GlobalState.token).getJSONObject("resultContent").getString("orderStatus"));
    }

    /** Gives the logged-in user what the server asks of a rider: identity (a number of their own) and campus auth. */
    public static void mayRide(String phone) throws Exception {
        // "5", the 11-digit phone and "12345" make 17 digits, the count the loop reads.
        String number = "5" + phone + "12345";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * weights[i];
        }
        // The sum mod 11 (0 to 10) picks one of the 11 characters. For "13900050001" the sum is
        // 203, 203 % 11 = 5, and the character is '7', giving "513900050001123457".
        number += "10X98765432".charAt(sum % 11);
        // Both authentications must return "200", or the scan test stops here.
        assertEquals("200", api("user/identityAuth", "token", GlobalState.token, "name", "张三", "identityNumber", number).getString("resultCode"));
        assertEquals("200", api("user/campusAuth", "token", GlobalState.token, "name", "张三", "number", "S1", "schoolId", "cx001").getString("resultCode"));
    }

    /** A bike the server has free near the campus. */
    public static String freeBike() throws Exception {
        // Takes the first bike the server lists near LAT/LNG, and fails if the list is empty.
        return api("bike/nearby", "latitude", "" + LAT, "longitude", "" + LNG).getJSONArray("resultContent").getJSONObject(0).getString("uid");
    }
}
