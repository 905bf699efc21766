/*
 * Connects ChangeSchoolAcitivity's title TextView, school ListView and back-area click handler to
 * views found under a source view. The constructor looks up each view by id and fails if one is
 * missing or of the wrong type. unbind undoes this by clearing the fields, the listener and then
 * the target.
 */
package com.allatia.shanqi.mvp.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allatia.shanqi.R;

public class ChangeSchoolAcitivity_ViewBinding<T extends ChangeSchoolAcitivity>
    implements Unbinder {

  protected T target;

  private View layoutLeftView;

  @UiThread
  public ChangeSchoolAcitivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTvHeadTitle = Utils.findRequiredViewAsType(source, R.id.tvHeadTitle, "field 'mTvHeadTitle'", TextView.class);
    target.mLvSchool = Utils.findRequiredViewAsType(source, R.id.lv_school, "field 'mLvSchool'", ListView.class);
    // Kept in a field so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.layoutLeft, "method 'onClick'");
    layoutLeftView = view;
    // The debouncing listener drops clicks repeated in quick succession before forwarding to
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View v) {
        target.onClick();
      }

    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeSchoolAcitivity target = this.target;
    // A second unbind throws, since the first one nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvHeadTitle = null;
    target.mLvSchool = null;

    layoutLeftView.setOnClickListener(null);
    layoutLeftView = null;

    this.target = null;
  }
}
