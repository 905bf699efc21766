/*
 * Binds an ExtractDepositActivity's layout views to its fields and sends clicks from nine of them
 * to the activity's single onClick method. The constructor finds each view by id under the source
 * view, casts it, and stores it in the target. For each clickable view it also keeps a private
 * reference, so unbind can later detach that view's listener. unbind nulls every target field,
 * clears each kept listener and then drops the target. A second unbind call throws
 * IllegalStateException.
 */
package com.allatia.shanqi.mvp.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allatia.shanqi.R;

public class ExtractDepositActivity_ViewBinding<T extends ExtractDepositActivity> implements Unbinder {
  /**
   * Holds the activity until unbind; null afterwards means the bindings are already cleared.
   */
  protected T target;

  /**
   * These private references to the clickable views exist only so unbind can remove their click
   * listeners; the target's own fields are nulled separately.
   */
  private View layoutLeftView;

  private View tv01View;

  private View tv02View;

  private View tv03View;

  private View tv04View;

  private View tv05View;

  private View tv06View;

  private View extractRedView;

  private View extractGrayView;

  @UiThread
  public ExtractDepositActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.layoutLeft, "field 'mLayoutLeft' and method 'onClick'");
    target.mLayoutLeft = Utils.castView(view, R.id.layoutLeft, "field 'mLayoutLeft'", LinearLayout.class);
    layoutLeftView = view;
    // A debouncing listener drops a click that arrives while an earlier debounced click is still
    // pending, so a quick double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views with no click handler are found and cast in one call, and no private reference is kept
    // for them.
    target.mTvHeadTitle = Utils.findRequiredViewAsType(source, R.id.tvHeadTitle, "field 'mTvHeadTitle'", TextView.class);
    target.mTvDeposit = Utils.findRequiredViewAsType(source, R.id.tv_deposit, "field 'mTvDeposit'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_01, "field 'mTv01' and method 'onClick'");
    target.mTv01 = Utils.castView(view, R.id.tv_01, "field 'mTv01'", TextView.class);
    tv01View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_02, "field 'mTv02' and method 'onClick'");
    target.mTv02 = Utils.castView(view, R.id.tv_02, "field 'mTv02'", TextView.class);
    tv02View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_03, "field 'mTv03' and method 'onClick'");
    target.mTv03 = Utils.castView(view, R.id.tv_03, "field 'mTv03'", TextView.class);
    tv03View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_04, "field 'mTv04' and method 'onClick'");
    target.mTv04 = Utils.castView(view, R.id.tv_04, "field 'mTv04'", TextView.class);
    tv04View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_05, "field 'mTv05' and method 'onClick'");
    target.mTv05 = Utils.castView(view, R.id.tv_05, "field 'mTv05'", TextView.class);
    tv05View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_06, "field 'mTv06' and method 'onClick'");
    target.mTv06 = Utils.castView(view, R.id.tv_06, "field 'mTv06'", TextView.class);
    tv06View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The question field is a plain EditText binding with no listener; the red and gray buttons
    // after it both go to the same onClick as the other clickable views.
    target.mEtQuestion = Utils.findRequiredViewAsType(source, R.id.etQuestion, "field 'mEtQuestion'", EditText.class);
    view = Utils.findRequiredView(source, R.id.extract_red, "field 'mExtract_red' and method 'onClick'");
    target.mExtract_red = Utils.castView(view, R.id.extract_red, "field 'mExtract_red'", Button.class);
    extractRedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.extract_gray, "field 'mExtract_gray' and method 'onClick'");
    target.mExtract_gray = Utils.castView(view, R.id.extract_gray, "field 'mExtract_gray'", Button.class);
    extractGrayView = view;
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
    // Copying into a local lets the null check and the field resets work on one consistent
    // reference.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLayoutLeft = null;
    target.mTvHeadTitle = null;
    target.mTvDeposit = null;
    target.mTv01 = null;
    target.mTv02 = null;
    target.mTv03 = null;
    target.mTv04 = null;
    target.mTv05 = null;
    target.mTv06 = null;
    target.mEtQuestion = null;
    target.mExtract_red = null;
    target.mExtract_gray = null;

    // Clearing each listener releases the anonymous DebouncingOnClickListener, which captures
    // target, so the views no longer keep the activity reachable.
    layoutLeftView.setOnClickListener(null);
    layoutLeftView = null;
    tv01View.setOnClickListener(null);
    tv01View = null;
    tv02View.setOnClickListener(null);
    tv02View = null;
    tv03View.setOnClickListener(null);
    tv03View = null;
    tv04View.setOnClickListener(null);
    tv04View = null;
    tv05View.setOnClickListener(null);
    tv05View = null;
    tv06View.setOnClickListener(null);
    tv06View = null;
    extractRedView.setOnClickListener(null);
    extractRedView = null;
    extractGrayView.setOnClickListener(null);
    extractGrayView = null;

    // Nulling this last makes any later unbind call fail the check above.
    this.target = null;
  }
}
