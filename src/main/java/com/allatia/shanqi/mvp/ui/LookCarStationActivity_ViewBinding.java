/*
 * Attaches a LookCarStationActivity to the views under a root view and later detaches it. The
 * constructor finds each view by resource id, stores it in the matching activity field, and sends
 * clicks on the back, search and scan-code views to the activity's single onClick(View), which
 * gets the clicked view to tell them apart. unbind reverses this and can run only once.
 */
package com.allatia.shanqi.mvp.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.allatia.shanqi.R;

public class LookCarStationActivity_ViewBinding<T extends LookCarStationActivity> implements Unbinder {
    protected T target;
    private View viewLlBack;
    private View viewSerach;
    private View viewScanCode;

    @UiThread
    public LookCarStationActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Optional lookup: a layout without R.id.map leaves mMap null rather than failing, so
        // activity code that uses the map must allow for null.
        target.mMap = Utils.findOptionalViewAsType(source, R.id.map, "field 'mMap'", MapView.class);
        // Required lookup: if the id is missing, construction throws an exception whose message
        // names onClick; the found view is then cast to LinearLayout and stored.
        view = Utils.findRequiredView(source, R.id.ll_back, "method 'onClick'");
        target.mLlBack = Utils.castView(view, R.id.ll_back, "field 'mLlBack'", LinearLayout.class);
        viewLlBack = view;
        // The debouncing listener drops a further tap that arrives before its reset runs on the
        // main thread, so one quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.serach, "method 'onClick'");
        target.mSerach = Utils.castView(view, R.id.serach, "field 'mSerach'", LinearLayout.class);
        viewSerach = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.scanCode, "method 'onClick'");
        target.mScanCode = Utils.castView(view, R.id.scanCode, "field 'mScanCode'", LinearLayout.class);
        viewScanCode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mStationcount = Utils.findOptionalViewAsType(source, R.id.stationcount, "field 'mStationcount'", TextView.class);
        target.mStationdec = Utils.findOptionalViewAsType(source, R.id.stationdec, "field 'mStationdec'", TextView.class);
        target.mNostation = Utils.findOptionalViewAsType(source, R.id.nostation, "field 'mNostation'", TextView.class);
        target.mStation = Utils.findOptionalViewAsType(source, R.id.station, "field 'mStation'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is nulled as the last step below, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mMap = null;
        target.mLlBack = null;
        target.mSerach = null;
        target.mScanCode = null;
        target.mStationcount = null;
        target.mStationdec = null;
        target.mNostation = null;
        target.mStation = null;

        // Each listener is removed before its reference is dropped; these views came from required
        // lookups, so they are non-null at this point.
        viewLlBack.setOnClickListener(null);
        viewLlBack = null;
        viewSerach.setOnClickListener(null);
        viewSerach = null;
        viewScanCode.setOnClickListener(null);
        viewScanCode = null;

        this.target = null;
    }
}
