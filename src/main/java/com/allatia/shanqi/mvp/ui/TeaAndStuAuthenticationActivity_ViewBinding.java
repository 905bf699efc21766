/*
 * Wires the activity's views and clicks. The constructor looks up each required view in source,
 * assigns it to the target's field, and gives each of the five clickable ids a
 * DebouncingOnClickListener that forwards to target.onClick. unbind reverses this by nulling the
 * fields, removing the listeners and dropping the target; a second call throws
 * IllegalStateException. The clickable ids here must match the @OnClick list in the activity,
 * because onClick switches on view.getId().
 */
package com.allatia.shanqi.mvp.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allatia.shanqi.R;

public class TeaAndStuAuthenticationActivity_ViewBinding<T extends TeaAndStuAuthenticationActivity> implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses a null value to detect a repeated call.
     */
    protected T target;

    /**
     * Clickable views kept only so unbind can remove their listeners.
     */
    private View approveView;
    private View studentCardView;
    private View inHandCardView;
    private View layoutLeftView;
    private View changeSchoolView;

    @UiThread
    public TeaAndStuAuthenticationActivity_ViewBinding(final T target, View source) {
        this.target = target;


        // findRequiredViewAsType fails if the id is absent or the view has another type; the
        // quoted string names the field in that error.
        target.mTvHeadTitle = Utils.findRequiredViewAsType(source, R.id.tvHeadTitle, "field 'mTvHeadTitle'", TextView.class);

        // approve is both a field and a click target, so the view is fetched once, cast for the
        // field, and kept for removing the listener later.
        View view = Utils.findRequiredView(source, R.id.approve, "field 'mApprove' and method 'onClick'");
        target.mApprove = Utils.castView(view, R.id.approve, "field 'mApprove'", LinearLayout.class);
        approveView = view;
        // The debouncing listener drops a click that comes too soon after a previous one before it
        // reaches onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        target.mEtName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'mEtName'", EditText.class);
        target.mEtNumber = Utils.findRequiredViewAsType(source, R.id.et_number, "field 'mEtNumber'", EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_studentcard, "field 'mIvStudentcard' and method 'onClick'");
        target.mIvStudentcard = Utils.castView(view, R.id.iv_studentcard, "field 'mIvStudentcard'", ImageView.class);
        studentCardView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.iv_inhand_studentcard, "field 'mIvInhandStudentcard' and method 'onClick'");
        target.mIvInhandStudentcard = Utils.castView(view, R.id.iv_inhand_studentcard, "field 'mIvInhandStudentcard'", ImageView.class);
        inHandCardView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mTvSchool = Utils.findRequiredViewAsType(source, R.id.tv_school, "field 'mTvSchool'", TextView.class);

        // layoutLeft and ll_changeschool have no fields in the activity; only a listener is bound
        // to them.
        view = Utils.findRequiredView(source, R.id.layoutLeft, "method 'onClick'");
        layoutLeftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.ll_changeschool, "method 'onClick'");
        changeSchoolView = view;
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
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTvHeadTitle = null;
        target.mApprove = null;
        target.mEtName = null;
        target.mEtNumber = null;
        target.mIvStudentcard = null;
        target.mIvInhandStudentcard = null;
        target.mTvSchool = null;

        // Removing the listeners drops the anonymous classes' references to target as well as the
        // views themselves.
        approveView.setOnClickListener(null);
        approveView = null;
        studentCardView.setOnClickListener(null);
        studentCardView = null;
        inHandCardView.setOnClickListener(null);
        inHandCardView = null;
        layoutLeftView.setOnClickListener(null);
        layoutLeftView = null;
        changeSchoolView.setOnClickListener(null);
        changeSchoolView = null;

        this.target = null;
    }
}
