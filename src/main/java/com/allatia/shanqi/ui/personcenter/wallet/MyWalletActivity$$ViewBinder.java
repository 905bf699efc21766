package com.allatia.shanqi.ui.personcenter.wallet;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.allatia.shanqi.R;

/**
 * Binds this activity's views and click handlers for ButterKnife. The order follows the
 * annotations, not the layout.
 */
public class MyWalletActivity$$ViewBinder<T extends com.allatia.shanqi.ui.personcenter.wallet.MyWalletActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The two deposit panels use findOptionalView, so a missing view leaves its field null instead
    // of throwing; every other binding here throws if its view is absent.
    view = finder.findOptionalView(source, R.id.zmdeposit_ll, null);
    target.mZmdepositLl = finder.castView(view, R.id.zmdeposit_ll, "field 'mZmdepositLl'");
    view = finder.findOptionalView(source, R.id.zmnodeposit_ll, null);
    target.mZmnodepositLl = finder.castView(view, R.id.zmnodeposit_ll, "field 'mZmnodepositLl'");
    view = finder.findRequiredView(source, R.id.weChatPay, "field 'mWeChatPay'");
    target.mWeChatPay = finder.castView(view, R.id.weChatPay, "field 'mWeChatPay'");
    view = finder.findRequiredView(source, R.id.aliPay, "field 'mAliPay'");
    target.mAliPay = finder.castView(view, R.id.aliPay, "field 'mAliPay'");
    view = finder.findRequiredView(source, R.id.recharge_money, "field 'mRecharge_money'");
    target.mRecharge_money = finder.castView(view, R.id.recharge_money, "field 'mRecharge_money'");
    view = finder.findRequiredView(source, R.id.recharge_text, "field 'mRechargeText'");
    target.mRechargeText = finder.castView(view, R.id.recharge_text, "field 'mRechargeText'");
    view = finder.findRequiredView(source, R.id.recharge_text_ll, "field 'mRechargeTextLl'");
    target.mRechargeTextLl = finder.castView(view, R.id.recharge_text_ll, "field 'mRechargeTextLl'");
    view = finder.findRequiredView(source, R.id.recharge_agreement, "field 'mRechargeAgreement' and method 'onClick'");
    target.mRechargeAgreement = finder.castView(view, R.id.recharge_agreement, "field 'mRechargeAgreement'");
    // DebouncingOnClickListener drops a click that comes right after another, so quick repeat taps
    // on a tile reach onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clickedView
      ) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.recharge_text1, "field 'mRechargeText1'");
    target.mRechargeText1 = finder.castView(view, R.id.recharge_text1, "field 'mRechargeText1'");
    // The tiles have only their listener set here. The TextView fields for them are filled in
    // initViews.
    view = finder.findRequiredView(source, R.id.tv02, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clickedView
      ) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.tv03, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clickedView
      ) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.tv04, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clickedView
      ) {
        target.onClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.tv01, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clickedView
      ) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the annotated fields are cleared. The listeners stay attached to their views.
    target.mZmdepositLl = null;
    target.mZmnodepositLl = null;
    target.mWeChatPay = null;
    target.mAliPay = null;
    target.mRecharge_money = null;
    target.mRechargeText = null;
    target.mRechargeTextLl = null;
    target.mRechargeAgreement = null;
    target.mRechargeText1 = null;
  }
}
