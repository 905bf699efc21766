package com.allatia.shanqi.ui.mvp.lookcarstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.RiderTestBase;
import com.allatia.shanqi.ui.login.PersonalNoLoginActivity;
import com.allatia.shanqi.ui.register.RechargeDepositActivity;
import com.allatia.shanqi.ui.serach.SerachActivity;
import com.allatia.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the return stations around the user before a ride, the destination search entry, then the scan. */
public class LookCarStationActivityTest extends RiderTestBase {

    private LookCarStationActivity open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(LookCarStationActivity.class).setup().get();
    }

    /** Where the scan button leads, as the screen decides it. */
    private String scanTarget(LookCarStationActivity stations) {
        stations.findViewById(R.id.scanCode).performClick();
        return shadowOf(stations).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void stationsAroundTheUserThenSearchAndScan() throws Exception {
        riderAs("13900920021");
        final LookCarStationActivity stations = open();
        final TextView count = (TextView) stations.findViewById(R.id.stationcount);
        waitFor(() -> count.getText().length() > 0);
        int near = api("station/nearby", "latitude", "" + LAT, "longitude", "" + LNG, "radius", "1000")
                .getJSONArray("resultContent").length();
        assertEquals("" + near, count.getText().toString());
        assertTrue(stations.findViewById(R.id.scanCode).isEnabled());

        stations.findViewById(R.id.serach).performClick();
        Intent search = shadowOf(stations).getNextStartedActivity();
        assertEquals(SerachActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("useCarDialog", search.getStringExtra("type"));

        assertEquals(CaptureActivity.class.getName(), scanTarget(stations));
    }

    @Test
    public void scanIsRefusedWithoutStationsAndLeadsToLoginOrDepositFirst() throws Exception {
        // Far from every station: no station, the scan button is off.
        setLocation(30.2000, 120.0000);
        LookCarStationActivity far = open();
        waitFor(() -> "附近没有可用站点".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(far.findViewById(R.id.scanCode).isEnabled());

        setLocation(LAT, LNG);
        assertEquals(PersonalNoLoginActivity.class.getName(), scanTarget(open()));
        loginAs("13900920022");
        assertEquals(RechargeDepositActivity.class.getName(), scanTarget(open()));
    }
}
