package com.allatia.shanqi.ui.main;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.allatia.shanqi.R;

/**
 * Binds the scan-code layout into the activity's field; the required lookup throws if the view id
 * is missing from the inflated layout.
 */
public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ll_usecar_scanCode, "field 'mLlUsecarScanCode'");
        target.mLlUsecarScanCode = finder.castView(view, R.id.ll_usecar_scanCode, "field 'mLlUsecarScanCode'");
    }

    /**
     * Clears the bound field so the activity no longer holds the view after unbinding.
     */
    @Override public void unbind(T target) {
        target.mLlUsecarScanCode = null;
    }
}
