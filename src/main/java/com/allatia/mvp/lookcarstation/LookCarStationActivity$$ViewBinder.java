/*
 * Generated ButterKnife binder for LookCarStationActivity. bind looks up eight views in the source
 * by id, casts them into the activity's package-private fields and wires three of them to the
 * activity's onClick. unbind sets every one of those fields back to null.
 */
package com.allatia.mvp.lookcarstation;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.amap.api.maps.MapView;
import com.allatia.shanqi.R;

public class LookCarStationActivity$$ViewBinder<T extends LookCarStationActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each findRequiredView call throws, with an error naming the described field, when the id is
     * absent, so the layout must contain all eight ids; castView fails the same way if the view
     * has another type.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.map, "field 'mMap'");
        target.mMap = (MapView) finder.castView(view, R.id.map, "field 'mMap'");
        view = finder.findRequiredView(source, R.id.ll_back, "field 'mLlBack' and method 'onClick'");
        target.mLlBack = (LinearLayout) finder.castView(view, R.id.ll_back, "field 'mLlBack'");
        // Clicks on back, search and scan all go to the same target.onClick, which switches on the
        // view id; the debouncing listener drops a click that arrives while a previous one is
        // still pending.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.serach, "field 'mSerach' and method 'onClick'");
        target.mSerach = (LinearLayout) finder.castView(view, R.id.serach, "field 'mSerach'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.scanCode, "field 'mScanCode' and method 'onClick'");
        target.mScanCode = (LinearLayout) finder.castView(view, R.id.scanCode, "field 'mScanCode'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.stationcount, "field 'mStationcount'");
        target.mStationcount = (TextView) finder.castView(view, R.id.stationcount, "field 'mStationcount'");
        view = finder.findRequiredView(source, R.id.stationdec, "field 'mStationdec'");
        target.mStationdec = (TextView) finder.castView(view, R.id.stationdec, "field 'mStationdec'");
        view = finder.findRequiredView(source, R.id.nostation, "field 'mNostation'");
        target.mNostation = (TextView) finder.castView(view, R.id.nostation, "field 'mNostation'");
        view = finder.findRequiredView(source, R.id.station, "field 'mStation'");
        target.mStation = (LinearLayout) finder.castView(view, R.id.station, "field 'mStation'");
    }

    /**
     * Dropping the references after the activity is done lets the views be collected; the activity
     * must not use these fields after unbind.
     */
    @Override
    public void unbind(T target) {
        target.mMap = null;
        target.mLlBack = null;
        target.mSerach = null;
        target.mScanCode = null;
        target.mStationcount = null;
        target.mStationdec = null;
        target.mNostation = null;
        target.mStation = null;
    }
}
