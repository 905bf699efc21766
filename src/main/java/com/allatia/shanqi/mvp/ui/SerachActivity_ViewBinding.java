/*
 * Binds SerachActivity's mLlClearNum by looking up R.id.ll_clearNum in source as a LinearLayout.
 * unbind sets the field back to null.
 */
package com.allatia.shanqi.mvp.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allatia.shanqi.R;

public class SerachActivity_ViewBinding<T extends SerachActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SerachActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mLlClearNum = Utils.findRequiredViewAsType(source, R.id.ll_clearNum, "field 'mLlClearNum'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLlClearNum = null;

    this.target = null;
  }
}
