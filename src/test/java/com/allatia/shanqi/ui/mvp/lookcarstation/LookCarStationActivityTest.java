/*
 * Follows a rider's first rides from the map screen's use-car button into the return-station
 * screen. openFromMain shares the setup: it logs the rider in, opens the map, taps use-car, checks
 * the intent that was started, grants the camera permission, builds the station screen from that
 * intent and hands it a location. One test stands at the campus, where stations exist, and goes on
 * to the destination search and the scan. The other stands at a point with no station in reach,
 * then loads the service-area fences and checks that closing the screen clears them.
 */
package com.allatia.shanqi.ui.mvp.lookcarstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.ui.main.MainActivity;
import com.allatia.shanqi.ui.main.MainScreenTestBase;
import com.allatia.shanqi.ui.serach.SerachActivity;
import com.allatia.zxing.CaptureActivity;
import com.amap.api.fence.GeoFenceClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** The return stations before the first rides, the destination search from there, then the scan. */
public class LookCarStationActivityTest extends MainScreenTestBase {

    /**
     * Kept so that a test can later pause, stop and destroy the station screen.
     */
    private ActivityController<LookCarStationActivity> stationsController;

    /**
     * The station screen as the map screen's use-car button opens it for a rider's first rides, handed the
     * device's fix as its location client delivers it.
     */
    private LookCarStationActivity openFromMain(String phone, double lat, double lng) throws Exception {
        riderAs(phone);
        MainActivity main = openMain();
        tap(main.findViewById(R.id.bt_usecar));
        Intent next = shadowOf(main).getNextStartedActivity();
        // For this rider, use-car opens the station screen rather than the login.
        assertEquals(LookCarStationActivity.class.getName(), next.getComponent().getClassName());
        // Granted before setup, because the later scan tap expects CaptureActivity as the next
        // started screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        stationsController = Robolectric.buildActivity(LookCarStationActivity.class, next).setup();
        LookCarStationActivity stations = stationsController.get();
        // The location is handed over directly, as the screen's location client would deliver it.
        stations.onLocationChanged(fix(lat, lng));
        return stations;
    }

    @Test
    public void stationsAroundTheRiderThenSearchAndScan() throws Exception {
        LookCarStationActivity stations = openFromMain("13900920021", LAT, LNG);
        final TextView count = (TextView) stations.findViewById(R.id.stationcount);
        advanceUntil(() -> count.getText().length() > 0);
        // The count must equal the backend's stations within a radius of 1000 of the same point.
        int near = api("station/nearby", "latitude", "" + LAT, "longitude", "" + LNG, "radius", "1000")
                .getJSONArray("resultContent").length();
        assertEquals("" + near, count.getText().toString());
        // With stations around, scanning is allowed.
        assertTrue(stations.findViewById(R.id.scanCode).isEnabled());

        // The search hands the picked place back to this screen.
        tap(stations.findViewById(R.id.serach));
        Intent searchIntent = shadowOf(stations).getNextStartedActivity();
        // The search is opened with type "useCarDialog", which is how it knows to return its pick
        // to this screen.
        assertEquals("useCarDialog", searchIntent.getStringExtra("type"));
        SerachActivity search = Robolectric.buildActivity(SerachActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.serach)).setText("西门");
        final ListView tips = (ListView) search.findViewById(R.id.lv_position);
        // waitFor runs the looper without moving its clock until the input tips have filled the
        // list.
        waitFor(() -> tips.getAdapter() != null && tips.getAdapter().getCount() > 0);
        tips.performItemClick(tips.getAdapter().getView(0, null, tips), 0, 0);
        assertEquals(LookCarStationActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        // Picking a place must set GlobalState.isBound.
        assertTrue(GlobalState.isBound);

        tap(stations.findViewById(R.id.scanCode));
        assertEquals(CaptureActivity.class.getName(), shadowOf(stations).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutStationsAroundTheScanIsOff() throws Exception {
        // A location where the backend has no station in reach.
        LookCarStationActivity stations = openFromMain("13900920022", 30.2000, 120.0000);
        advanceUntil(() -> "附近没有可用站点".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stations.findViewById(R.id.scanCode).isEnabled());
        assertEquals(android.view.View.VISIBLE, stations.findViewById(R.id.nostation).getVisibility());

        // Once the map has loaded (the host draws none, so the screen is told), the service areas become
        // fences; closing the screen removes them.
        Method mapLoaded = LookCarStationActivity.class.getDeclaredMethod("loadFenceAreas");
        mapLoaded.setAccessible(true);
        mapLoaded.invoke(stations);
        final GeoFenceClient fences = (GeoFenceClient) field(stations, "geoFenceClient");
        // The fences are added asynchronously, so the test waits for them.
        waitFor(() -> !fences.getAllGeoFence().isEmpty());
        stationsController.pause().stop().destroy();
        // Destroying the screen must leave the fence client empty.
        assertTrue(fences.getAllGeoFence().isEmpty());
    }
}
