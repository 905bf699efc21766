/*
 * Trip detail screen: an AMap MapView with the my-location layer on and zoom buttons hidden, plus
 * five labels filled from the Trip in the intent. Each lifecycle call is forwarded to the MapView
 * right after super, starting with onCreate and the saved Bundle before getMap is used. The
 * activity also registers itself with FlashBikeApplication's activity list.
 */
package com.allatia.shanqi.ui.personcenter.trip.trace;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.config.FlashBikeApplication;
import com.allatia.shanqi.model.bean.Trip;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

/**
 * 行程详情：地图（当前位置）和所给行程（extra "mTrip"）的单车编号、时间、时长、距离与费用。
 * 行程本身不带轨迹点，所以地图上不画骑行路线。
 */
public class TraceActivity extends BaseAppComActivity {

    /**
     * Kept as a field because every lifecycle override forwards to it.
     */
    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace);
        FlashBikeApplication.getInstance().addActivity(this);
        findViewById(R.id.layoutLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvHeadTitle)).setText(R.string.trip_trace);

        mapView = (MapView) findViewById(R.id.map);
        // Must run before getMap, and receives the same Bundle that mapView.onSaveInstanceState
        // wrote into.
        mapView.onCreate(savedInstanceState);
        AMap aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);

        // 结束骑行页传来的行程只有时长、订单号和单车编号，其余为 null
        Trip trip = (Trip) getIntent().getSerializableExtra("mTrip");
        // Without the extra, the labels keep whatever the layout gives them.
        if (trip != null) {
            ((TextView) findViewById(R.id.tvBikeId)).setText(getString(R.string.trace_bike_id, text(trip.getBikeId())));
            ((TextView) findViewById(R.id.tvTime)).setText(text(trip.getTime()));
            ((TextView) findViewById(R.id.tvMinutes)).setText(getString(R.string.trace_minutes, text(trip.getMinutes())));
            ((TextView) findViewById(R.id.tvDistance)).setText(getString(R.string.trace_distance, text(trip.getDistance())));
            ((TextView) findViewById(R.id.tvAmount)).setText(getString(R.string.trace_amount, text(trip.getAmount())));
        }
    }

    /**
     * Maps a missing field to a dash placeholder: a Trip whose distance is null shows the
     * trace_distance format filled with --.
     */
    private static String text(String value) {
        return value == null ? "--" : value;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
