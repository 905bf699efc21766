/*
 * ButterKnife view binding for LookCarStationActivity. It binds the map view, wires three required
 * LinearLayouts so that clicks go to target.onClick, and looks up four optional views. unbind
 * nulls every field and throws if it is called a second time.
 */
package com.allatia.shanqi.ui.mvp.lookcarstation;

import android.support.annotation.CallSuper;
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

  public LookCarStationActivity_ViewBinding(final T target, View source) {
    this.target = target;
    View view;
    // Optional lookup: the field is null if the layout has no map, instead of throwing.
    target.mMap = Utils.findOptionalViewAsType(source, R.id.map, "field 'mMap'", MapView.class);
    // Required lookup: the binding fails here if ll_back is missing from the layout.
    view = Utils.findRequiredView(source, R.id.ll_back, "method 'onClick'");
    target.mLlBack = Utils.castView(view, R.id.ll_back, "field 'mLlBack'", LinearLayout.class);
    // ButterKnife's debouncing listener drops a repeated click until the first one has been
    // handled, so a double tap gives one onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three rows share one onClick, so the activity must tell them apart by view id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.serach, "method 'onClick'");
    target.mSerach = Utils.castView(view, R.id.serach, "field 'mSerach'", LinearLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.scanCode, "method 'onClick'");
    target.mScanCode = Utils.castView(view, R.id.scanCode, "field 'mScanCode'", LinearLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These four are optional and may be null, so the activity must check before use.
    target.mStationcount = Utils.findOptionalViewAsType(source, R.id.stationcount, "field 'mStationcount'", TextView.class);
    target.mStationdec = Utils.findOptionalViewAsType(source, R.id.stationdec, "field 'mStationdec'", TextView.class);
    target.mNostation = Utils.findOptionalViewAsType(source, R.id.nostation, "field 'mNostation'", TextView.class);
    target.mStation = Utils.findOptionalViewAsType(source, R.id.station, "field 'mStation'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mMap = null;
    target.mLlBack = null;
    target.mSerach = null;
    target.mScanCode = null;
    target.mStationcount = null;
    target.mStationdec = null;
    target.mNostation = null;
    target.mStation = null;
    this.target = null;
  }
}
