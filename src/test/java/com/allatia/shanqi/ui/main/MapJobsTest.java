/*
 * Drives the launcher map screen against the test backend. Each test gives itself its own phone
 * number, opens the screen with openMain and runs the looper with advanceUntil until markers or
 * text appear. It then compares what the screen shows with what the backend reports through api
 * for the same coordinates. Markers are read from the screen's private lists by field name. Before
 * every marker tap, cameraSettles writes the camera report that the host, having no OpenGL, never
 * produces.
 */
package com.allatia.shanqi.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.ui.login.PersonalNoLoginActivity;
import com.amap.api.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** On the launcher map screen: start, the map's bikes and stations, the walk route, reserving. */
public class MapJobsTest extends MainScreenTestBase {

    /** The map screen starts with its controls; a user who is not logged in is sent to log in to ride. */
    @Test
    public void startShowsTheMapScreen() throws Exception {
        MainActivity main = openMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bt_usecar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_bikingDetail).getVisibility());
        // The first child of cl_main is the tab bar, and its child 1 is the return tab.
        LinearLayout tabs = (LinearLayout) ((ViewGroup) main.findViewById(R.id.cl_main)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        // Nobody is logged in here, so the use-car button must send the user to the not-logged-in
        // centre.
        tap(main.findViewById(R.id.bt_usecar));
        assertEquals(PersonalNoLoginActivity.class.getName(), nextScreen(main));
        // the return tab, chosen before the camera has settled
        tabs.getChildAt(1).performClick();
        // Choosing the return tab before cameraSettles has run must leave the screen open.
        assertFalse(main.isFinishing());
    }

    /** The stand-in's nearby bikes on the map; the return tab shows its stations; a bike's detail. */
    @Test
    public void bikesStationsAndBikeDetail() throws Exception {
        riderAs("13800600201");
        final MainActivity main = openMain();
        // Markers appear only after the nearby-bike request has answered on the main looper.
        advanceUntil(() -> !markers(main, "bikeMarkerList").isEmpty());
        // Queries with the screen's own marker position as text, so the backend is asked about the
        // same point the screen posted.
        LatLngText at = new LatLngText(main);
        // Marker titles are bike uids, and the lists must match in order as well as in content.
        assertEquals(ids(api("bike/nearby", "latitude", at.lat, "longitude", at.lng).getJSONArray("resultContent"), "uid"),
                titles(markers(main, "bikeMarkerList")));

        cameraSettles(main);
        // Index 1 needs at least two bikes near the campus location.
        Marker bike = markers(main, "bikeMarkerList").get(1);
        main.onMarkerClick(bike);
        final TextView number = (TextView) main.findViewById(R.id.car_number);
        // The detail panel is loaded once car_number shows the tapped marker's title.
        advanceUntil(() -> bike.getTitle().equals(number.getText().toString()));
        JSONObject detail = api("bike/detail", "uid", bike.getTitle()).getJSONObject("resultContent");
        // The battery field shows the backend's electricity string unchanged.
        assertEquals(detail.getString("electricity"), ((TextView) main.findViewById(R.id.tvDetail02)).getText().toString());
        final TextView address = (TextView) main.findViewById(R.id.tvPosition);
        // The address arrives in a separate answer, so it gets its own wait.
        advanceUntil(() -> address.getText().length() > 0);

        LinearLayout tabs = (LinearLayout) ((ViewGroup) main.findViewById(R.id.cl_main)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        advanceUntil(() -> !markers(main, "stationMarkerList").isEmpty());
        // Station markers are titled by station id and must match the backend's stations within
        // 5000 of the same point.
        assertEquals(ids(api("station/nearby", "latitude", at.lat, "longitude", at.lng, "radius", "5000")
                .getJSONArray("resultContent"), "id"), titles(markers(main, "stationMarkerList")));
    }

    /** Tapping a bike plans the walk to it and shows its length. */
    @Test
    public void walkRouteToTheChosenBike() throws Exception {
        riderAs("13800600301");
        final MainActivity main = openMain();
        advanceUntil(() -> !markers(main, "bikeMarkerList").isEmpty());
        cameraSettles(main);
        main.onMarkerClick(markers(main, "bikeMarkerList").get(0));
        final TextView distance = (TextView) main.findViewById(R.id.my_distance);
        advanceUntil(() -> distance.getText().length() > 0);
        // A walk-route overlay must have been drawn for the tapped bike.
        assertNotNull(field(main, "walkRouteOverlay"));
        // parseInt requires the distance text to be a bare whole number, such as "120"; a unit or
        // a decimal would throw.
        assertTrue(Integer.parseInt(distance.getText().toString()) > 0);
        final View panel = main.findViewById(R.id.layoutBikeDetail);
        // The detail panel counts as slid in once its translationY is above zero.
        advanceUntil(() -> panel.getTranslationY() > 0);

        // A new map screen, as a logout opens, slides a bike's detail in too.
        mainController.pause().stop().destroy();
        final MainActivity next = openMain();
        advanceUntil(() -> !markers(next, "bikeMarkerList").isEmpty());
        cameraSettles(next);
        next.onMarkerClick(markers(next, "bikeMarkerList").get(0));
        final View nextPanel = next.findViewById(R.id.layoutBikeDetail);
        advanceUntil(() -> nextPanel.getTranslationY() > 0);
    }

    /** Reserving a bike starts the countdown and holds the bike on the server; cancelling frees it. */
    @Test
    public void reserveAndCancel() throws Exception {
        riderAs("13800600401");
        final MainActivity main = openMain();
        advanceUntil(() -> !markers(main, "bikeMarkerList").isEmpty());
        cameraSettles(main);
        Marker bike = markers(main, "bikeMarkerList").get(0);
        main.onMarkerClick(bike);
        final TextView number = (TextView) main.findViewById(R.id.car_number);
        advanceUntil(() -> bike.getTitle().equals(number.getText().toString()));
        tap(main.findViewById(R.id.btAppointment));
        final TextView time = (TextView) main.findViewById(R.id.tvTime);
        advanceUntil(() -> time.getText().length() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.carlayoutDetailAppointment).getVisibility());
        // The reservation must also hold on the backend, looked up by the order number the screen
        // stored in GlobalState.
        assertEquals("appointed", api("order/status", "sn", GlobalState.orderSn).getJSONObject("resultContent").getString("status"));

        tap(main.findViewById(R.id.btAppointmentCancel));
        // In this dialog the negative button confirms the cancel.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        advanceUntil(() -> "free".equals(GlobalState.orderStatus));
        assertEquals(View.GONE, main.findViewById(R.id.carlayoutDetailAppointment).getVisibility());
        String cancelled = null;
        // Keeps the JSON after the "取消预约 " prefix of the last matching ZhugeSDK log line, so a
        // later cancel overrides an earlier one.
        for (ShadowLog.LogItem event : ShadowLog.getLogsForTag("ZhugeSDK")) {
            cancelled = event.msg.startsWith("取消预约 ") ? event.msg.substring("取消预约 ".length()) : cancelled;
        }
        // The analytics event names the cancelled bike under "车辆编号".
        assertEquals(bike.getTitle(), new JSONObject(cancelled).getString("车辆编号"));
        // A freed bike shows up again in the nearby list around the campus.
        assertTrue(ids(api("bike/nearby", "latitude", "" + LAT, "longitude", "" + LNG).getJSONArray("resultContent"), "uid")
                .contains(bike.getTitle()));
    }

    /**
     * Collects the string under key from each object in array order; an empty array gives an empty
     * list.
     */
    static List<String> ids(JSONArray list, String key) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            ids.add(list.getJSONObject(i).getString(key));
        }
        return ids;
    }

    /**
     * Marker titles in list order, ready to be compared with ids.
     */
    static List<String> titles(List<Marker> markers) {
        List<String> titles = new ArrayList<>();
        for (Marker m : markers) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    /** The screen's fix, as the text it posts. */
    static class LatLngText {
        /**
         * Built by string concatenation of doubles, so 30.2640 becomes "30.264", exactly as
         * Double.toString writes it.
         */
        final String lat, lng;

        LatLngText(MainActivity main) throws Exception {
            Marker me = (Marker) field(main, "myLocationMarker");
            lat = "" + me.getPosition().latitude;
            lng = "" + me.getPosition().longitude;
        }
    }
}
