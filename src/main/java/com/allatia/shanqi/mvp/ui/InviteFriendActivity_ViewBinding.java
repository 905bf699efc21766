/*
 * Binds five share views of an InviteFriendActivity layout by id (tv_wx, tv_wxp, tv_qq, tv_qqzone,
 * tv_wb) and sends every click on them to the target's single onClick(View). The constructor looks
 * up each view, keeps it in a field and attaches a debouncing listener. unbind later detaches
 * those listeners and drops every reference. The two calls must come in that order, and unbind
 * works only once.
 */
package com.allatia.shanqi.mvp.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allatia.shanqi.R;

public class InviteFriendActivity_ViewBinding<T extends InviteFriendActivity> implements Unbinder {
    /**
     * Stays set from construction until unbind, which clears it last.
     */
    protected T target;
    private View wxView;
    private View wxpView;
    private View qqView;
    private View qqZoneView;
    private View wbView;

    /**
     * Must run on the UI thread, since it attaches listeners to live views.
     */
    @UiThread
    public InviteFriendActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws instead of returning null when the id is absent from source, so
        // a layout without any of these five views fails here.
        view = Utils.findRequiredView(source, R.id.tv_wx, "method 'onClick'");
        wxView = view;
        // A DebouncingOnClickListener ignores further clicks on any debounced view until the main
        // looper runs its re-enable post, so a fast double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_wxp, "method 'onClick'");
        wxpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_qq, "method 'onClick'");
        qqView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_qqzone, "method 'onClick'");
        qqZoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_wb, "method 'onClick'");
        wbView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // A second unbind throws here, because target is nulled at the end of the first call.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        wxView.setOnClickListener(null);
        wxView = null;
        wxpView.setOnClickListener(null);
        wxpView = null;
        qqView.setOnClickListener(null);
        qqView = null;
        qqZoneView.setOnClickListener(null);
        qqZoneView = null;
        wbView.setOnClickListener(null);
        wbView = null;
        target = null;
    }
}
