package com.allatia.shanqi.ui.mvp.lookcarstation;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.amap.api.maps.MapView;
import com.allatia.shanqi.R;

/**
 * Binding code for the activity: the map and the station text views are optional and may stay
 * null, while the three buttons are required and get debounced clicks.
 */
public class LookCarStationActivity$$ViewBinder<T extends LookCarStationActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.map, null);
    target.mMap = finder.castView(view, R.id.map, "field 'mMap'");
    view = finder.findRequiredView(source, R.id.ll_back, "method 'onClick'");
    target.mLlBack = finder.castView(view, R.id.ll_back, "field 'mLlBack'");
    // The debounced listener keeps double taps from calling onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.serach, "method 'onClick'");
    target.mSerach = finder.castView(view, R.id.serach, "field 'mSerach'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.scanCode, "method 'onClick'");
    target.mScanCode = finder.castView(view, R.id.scanCode, "field 'mScanCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findOptionalView(source, R.id.stationcount, null);
    target.mStationcount = finder.castView(view, R.id.stationcount, "field 'mStationcount'");
    view = finder.findOptionalView(source, R.id.stationdec, null);
    target.mStationdec = finder.castView(view, R.id.stationdec, "field 'mStationdec'");
    view = finder.findOptionalView(source, R.id.nostation, null);
    target.mNostation = finder.castView(view, R.id.nostation, "field 'mNostation'");
    view = finder.findOptionalView(source, R.id.station, null);
    target.mStation = finder.castView(view, R.id.station, "field 'mStation'");
  }

  /**
   * Clears every bound view so the activity holds no views after unbind.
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
