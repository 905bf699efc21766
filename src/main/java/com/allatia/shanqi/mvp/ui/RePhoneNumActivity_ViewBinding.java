/*
 * Binds RePhoneNumActivity's nine view fields from the given root view and sends clicks on five
 * views to the activity's onClick through debouncing listeners; unbind clears the fields and
 * removes those listeners. Every lookup is required, so a missing id or a view of the wrong type
 * makes the constructor throw instead of leaving a field null. layoutLeft and bt_rephone get
 * listeners but no field in the activity. unbind works only once.
 */
package com.allatia.shanqi.mvp.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allatia.shanqi.R;

public class RePhoneNumActivity_ViewBinding<T extends RePhoneNumActivity> implements Unbinder {
  protected T target;

  private View viewNumberDelete;

  private View viewTvGetCode;

  private View viewBtStart;

  private View viewLayoutLeft;

  private View viewBtRephone;

  @UiThread
  public RePhoneNumActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The view types here must match the activity's field types, or the cast fails when the
    // binding is created.
    target.mTvHeadTitle = Utils.findRequiredViewAsType(source, R.id.tvHeadTitle, "field 'mTvHeadTitle'", TextView.class);
    target.mPhonenum = Utils.findRequiredViewAsType(source, R.id.phonenum, "field 'mPhonenum'", TextView.class);
    target.mLlRephone = Utils.findRequiredViewAsType(source, R.id.ll_rephone, "field 'mLlRephone'", LinearLayout.class);
    target.mEtPhoneNum = Utils.findRequiredViewAsType(source, R.id.etPhoneNum, "field 'mEtPhoneNum'", EditText.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.etCode, "field 'etCode'", EditText.class);
    target.mLlGetcode = Utils.findRequiredViewAsType(source, R.id.ll_getcode, "field 'mLlGetcode'", LinearLayout.class);
    // number_delete, tvGetCode and btStart are each found once and both stored in a field and
    // given a listener, so the field and the clickable view are the same instance.
    view = Utils.findRequiredView(source, R.id.number_delete, "field 'mNumberDelete' and method 'onClick'");
    target.mNumberDelete = Utils.castView(view, R.id.number_delete, "field 'mNumberDelete'", ImageView.class);
    viewNumberDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvGetCode, "field 'tvGetCode' and method 'onClick'");
    target.tvGetCode = Utils.castView(view, R.id.tvGetCode, "field 'tvGetCode'", TextView.class);
    viewTvGetCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btStart, "field 'btStart' and method 'onClick'");
    target.btStart = Utils.castView(view, R.id.btStart, "field 'btStart'", Button.class);
    viewBtStart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // layoutLeft and bt_rephone have no field in the activity. They are held only in this
    // binding's fields, which unbind needs in order to detach their listeners.
    view = Utils.findRequiredView(source, R.id.layoutLeft, "method 'onClick'");
    viewLayoutLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_rephone, "method 'onClick'");
    viewBtRephone = view;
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
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvHeadTitle = null;
    target.mPhonenum = null;
    target.mLlRephone = null;
    target.mEtPhoneNum = null;
    target.etCode = null;
    target.mLlGetcode = null;
    target.mNumberDelete = null;
    target.tvGetCode = null;
    target.btStart = null;

    // Listeners are removed from all five click views so they no longer call into the activity
    // after unbinding.
    viewNumberDelete.setOnClickListener(null);
    viewNumberDelete = null;
    viewTvGetCode.setOnClickListener(null);
    viewTvGetCode = null;
    viewBtStart.setOnClickListener(null);
    viewBtStart = null;
    viewLayoutLeft.setOnClickListener(null);
    viewLayoutLeft = null;
    viewBtRephone.setOnClickListener(null);
    viewBtRephone = null;

    // Clearing target last is what lets the guard at the top of unbind detect a repeated call.
    this.target = null;
  }
}
