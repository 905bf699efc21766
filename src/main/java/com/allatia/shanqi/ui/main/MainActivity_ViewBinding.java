/*
 * ButterKnife view binding for MainActivity: the constructor finds the required ll_usecar_scanCode
 * view in source, casts it to LinearLayout and stores it on the activity, and unbind clears it.
 */
package com.allatia.shanqi.ui.main;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.allatia.shanqi.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
    protected T target;

    public MainActivity_ViewBinding(final T target, View source) {
        this.target = target;
        View view;
        // findRequiredView throws if the id is absent, and the quoted field description appears in
        // that error.
        view = Utils.findRequiredView(source, R.id.ll_usecar_scanCode, "field 'mLlUsecarScanCode'");
        target.mLlUsecarScanCode = Utils.castView(view, R.id.ll_usecar_scanCode, "field 'mLlUsecarScanCode'", LinearLayout.class);
    }

    @Override public void unbind() {
        // Nulling the field and target means this binding no longer holds the activity or its
        // view.
        target.mLlUsecarScanCode = null;
        target = null;
    }
}
