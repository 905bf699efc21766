/*
 * Attaches a MyWalletActivity to the views under a root view and detaches it. The constructor
 * stores the wallet and recharge views in activity fields and routes clicks on the recharge
 * agreement text and on tv01 to tv04 to the activity's onClick. unbind clears the fields, removes
 * those five listeners and drops the target, after which a second call throws.
 */
package com.allatia.shanqi.mvp.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allatia.shanqi.R;

public class MyWalletActivity_ViewBinding<T extends MyWalletActivity> implements Unbinder {
    protected T target;
    /**
     * References to the five clickable views; tv01 to tv04 have no activity field, so these are
     * the only handles unbind has to detach their listeners.
     */
    private View viewRechargeAgreement;
    private View viewTv02;
    private View viewTv03;
    private View viewTv04;
    private View viewTv01;

    @UiThread
    public MyWalletActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The two deposit containers are optional and stay null when the layout lacks them; every
        // other view bound here is required and fails construction if absent.
        target.mZmdepositLl = Utils.findOptionalViewAsType(source, R.id.zmdeposit_ll, "field 'mZmdepositLl'", LinearLayout.class);
        target.mZmnodepositLl = Utils.findOptionalViewAsType(source, R.id.zmnodeposit_ll, "field 'mZmnodepositLl'", LinearLayout.class);
        target.mWeChatPay = Utils.findRequiredViewAsType(source, R.id.weChatPay, "field 'mWeChatPay'", ImageView.class);
        target.mAliPay = Utils.findRequiredViewAsType(source, R.id.aliPay, "field 'mAliPay'", ImageView.class);
        target.mRecharge_money = Utils.findRequiredViewAsType(source, R.id.recharge_money, "field 'mRecharge_money'", LinearLayout.class);
        target.mRechargeText = Utils.findRequiredViewAsType(source, R.id.recharge_text, "field 'mRechargeText'", TextView.class);
        target.mRechargeTextLl = Utils.findRequiredViewAsType(source, R.id.recharge_text_ll, "field 'mRechargeTextLl'", LinearLayout.class);
        // The agreement text is both a field and a click target, so one required lookup serves
        // both and its error message names each.
        view = Utils.findRequiredView(source, R.id.recharge_agreement, "field 'mRechargeAgreement' and method 'onClick'");
        target.mRechargeAgreement = Utils.castView(view, R.id.recharge_agreement, "field 'mRechargeAgreement'", TextView.class);
        viewRechargeAgreement = view;
        // Debounced: a second tap arriving before the listener's reset runs on the main thread is
        // ignored.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mRechargeText1 = Utils.findRequiredViewAsType(source, R.id.recharge_text1, "field 'mRechargeText1'", TextView.class);
        target.mTvZmnodeposit = Utils.findRequiredViewAsType(source, R.id.tv_zmnodeposit, "field 'mTvZmnodeposit'", TextView.class);
        // tv02, tv03, tv04 and tv01 are bound for clicks only; all five listeners call the same
        // onClick(View), passing the clicked view so it can tell them apart.
        view = Utils.findRequiredView(source, R.id.tv02, "method 'onClick'");
        viewTv02 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv03, "method 'onClick'");
        viewTv03 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv04, "method 'onClick'");
        viewTv04 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv01, "method 'onClick'");
        viewTv01 = view;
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
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mZmdepositLl = null;
        target.mZmnodepositLl = null;
        target.mWeChatPay = null;
        target.mAliPay = null;
        target.mRecharge_money = null;
        target.mRechargeText = null;
        target.mRechargeTextLl = null;
        target.mRechargeAgreement = null;
        target.mRechargeText1 = null;
        target.mTvZmnodeposit = null;

        // Each listener is removed before its reference is dropped; these views came from required
        // lookups, so they are non-null here.
        viewRechargeAgreement.setOnClickListener(null);
        viewRechargeAgreement = null;
        viewTv02.setOnClickListener(null);
        viewTv02 = null;
        viewTv03.setOnClickListener(null);
        viewTv03 = null;
        viewTv04.setOnClickListener(null);
        viewTv04 = null;
        viewTv01.setOnClickListener(null);
        viewTv01 = null;

        // Nulling target last arms the guard at the top against a repeated unbind.
        this.target = null;
    }
}
