/*
 * Binds the nickname screen's views to the fields of the NikeNameActivity instance. It routes
 * clicks on `tvRight`, `close` and `layoutLeft` to that instance's onClick. bind must run before
 * those fields are used, and unbind clears them again.
 */
package com.allatia.shanqi.activity.personcenter;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.allatia.shanqi.R;

public class NikeNameActivity$$ViewBinder<T extends NikeNameActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout. The description string names
    // the field and method in that error.
    view = finder.findRequiredView(source, R.id.tvRight, "field 'mTvRight' and method 'onClick'");
    target.mTvRight = finder.castView(view, R.id.tvRight, "field 'mTvRight'");
    // A debouncing listener drops a click that follows another one too quickly, so a fast double
    // tap on save leads to only one onClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mEtNikename = finder.castView(finder.findRequiredView(source, R.id.et_nikename, "field 'mEtNikename'"), R.id.et_nikename, "field 'mEtNikename'");
    view = finder.findRequiredView(source, R.id.close, "field 'mClose' and method 'onClick'");
    target.mClose = finder.castView(view, R.id.close, "field 'mClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mTvHeadTitle = finder.castView(finder.findRequiredView(source, R.id.tvHeadTitle, "field 'mTvHeadTitle'"), R.id.tvHeadTitle, "field 'mTvHeadTitle'");
    view = finder.findRequiredView(source, R.id.layoutLeft, "field 'mLayoutLeft' and method 'onClick'");
    target.mLayoutLeft = finder.castView(view, R.id.layoutLeft, "field 'mLayoutLeft'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.mTvRight = null;
    target.mEtNikename = null;
    target.mClose = null;
    target.mTvHeadTitle = null;
    target.mLayoutLeft = null;
  }
}
