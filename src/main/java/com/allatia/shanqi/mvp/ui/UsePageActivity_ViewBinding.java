/*
 * Binds UsePageActivity's header. The constructor assigns mTvHeadTitle and makes layoutLeft call
 * the no-argument onClick through a debouncing listener. unbind clears the field, the listener and
 * the target, and throws IllegalStateException if called a second time.
 */
package com.allatia.shanqi.mvp.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allatia.shanqi.R;

public class UsePageActivity_ViewBinding<T extends UsePageActivity> implements Unbinder {
    protected T target;

    private View layoutLeftView;

    @UiThread
    public UsePageActivity_ViewBinding(final T target, View source) {
        this.target = target;


        target.mTvHeadTitle = Utils.findRequiredViewAsType(source, R.id.tvHeadTitle, "field 'mTvHeadTitle'", TextView.class);

        View view = Utils.findRequiredView(source, R.id.layoutLeft, "method 'onClick'");
        layoutLeftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The no-argument call matches onClick() in UsePageActivity, which does not need
                // to know which view was tapped.
                target.onClick();
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTvHeadTitle = null;

        // Removing the listener drops its reference to target along with the view.
        layoutLeftView.setOnClickListener(null);
        layoutLeftView = null;

        this.target = null;
    }
}
