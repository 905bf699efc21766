package com.allatia.shanqi.ui.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.allatia.shanqi.RiderTestBase;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Opens the launcher map screen as the host does and hands it the device's fix. The voice prompts play
 * through Robolectric's media player, which is told each sound is a short clip.
 */
public abstract class MainScreenTestBase extends RiderTestBase {

    @Before
    public void mediaPlays() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    protected ActivityController<MainActivity> mainController;

    protected MainActivity openMain() throws Exception {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.onLocationChanged(fix(LAT, LNG));
        settle(100);
        return main;
    }

    /**
     * A fix as the map's location client delivers it. (The AMap location SDK keeps static state that outlives
     * one test's application, so only the first client of a JVM reads the LocationManager; StartApp does that.)
     */
    protected static AMapLocation fix(double lat, double lng) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setErrorCode(0);
        location.setCity("杭州市");
        location.setDistrict("西湖区");
        return location;
    }

    /** The class of the next screen the activity started (its permission requests passed over), or null. */
    protected static String nextScreen(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next == null ? null : next.getComponent().getClassName();
    }

    /** A user's tap (the screen's click filter lets one tap a second through); what was started before is forgotten. */
    protected static void tap(View view) {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // started before this tap
        }
        view.performClick();
    }

    /**
     * What the map reports once its camera has settled on the fix (onCameraChangeFinish): the host has no
     * OpenGL, so its camera never moves and never reports; the screen's camera fields are given that report.
     */
    protected static void cameraSettles(MainActivity main) throws Exception {
        LatLng at = ((Marker) field(main, "myLocationMarker")).getPosition();
        set(main, "lastCameraPosition", new CameraPosition(at, 17f, 0f, 0f));
        set(main, "centerPosition", at);
        set(main, "centerLatitude", at.latitude);
        set(main, "centerLongitude", at.longitude);
    }

    @SuppressWarnings("unchecked")
    protected static List<Marker> markers(MainActivity main, String list) throws Exception {
        return (List<Marker>) field(main, list);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
