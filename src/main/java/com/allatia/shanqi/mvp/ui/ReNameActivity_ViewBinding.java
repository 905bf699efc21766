/*
 * Looks up the activity's views in the given root view, stores them in the activity's fields and
 * routes clicks on tvRight, close and layoutLeft to the activity's onClick, while unbind undoes
 * all of it. The three clickable views are required, so a layout missing one makes the constructor
 * throw. The optional et_nikename and tvHeadTitle are left null in the activity when the layout
 * lacks them.
 */
package com.allatia.shanqi.mvp.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allatia.shanqi.R;

public class ReNameActivity_ViewBinding<T extends ReNameActivity> implements Unbinder {
  protected T target;

  /**
   * Each clickable view is also kept here so unbind can still remove its listener after the
   * target's fields have been cleared.
   */
  private View viewTvRight;

  private View viewClose;

  private View viewLayoutLeft;

  @UiThread
  public ReNameActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvRight, "method 'onClick'");
    target.mTvRight = Utils.castView(view, R.id.tvRight, "field 'mTvRight'", TextView.class);
    viewTvRight = view;
    // DebouncingOnClickListener filters rapid repeat clicks before forwarding to the activity's
    // single onClick, which tells the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mEtNikename = Utils.findOptionalViewAsType(source, R.id.et_nikename, "field 'mEtNikename'", EditText.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'onClick'");
    target.mClose = Utils.castView(view, R.id.close, "field 'mClose'", LinearLayout.class);
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvHeadTitle = Utils.findOptionalViewAsType(source, R.id.tvHeadTitle, "field 'mTvHeadTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layoutLeft, "method 'onClick'");
    target.mLayoutLeft = Utils.castView(view, R.id.layoutLeft, "field 'mLayoutLeft'", LinearLayout.class);
    viewLayoutLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once, because this.target is cleared at the end and a second call fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvRight = null;
    target.mEtNikename = null;
    target.mClose = null;
    target.mTvHeadTitle = null;
    target.mLayoutLeft = null;

    viewTvRight.setOnClickListener(null);
    viewTvRight = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewLayoutLeft.setOnClickListener(null);
    viewLayoutLeft = null;

    // Clearing target last is what lets the guard at the top detect a repeated call.
    this.target = null;
  }
}
