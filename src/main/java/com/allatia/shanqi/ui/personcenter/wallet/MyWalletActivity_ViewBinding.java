/*
 * Connects a MyWalletActivity to its view tree as a ButterKnife Unbinder. The constructor stores
 * nine widgets in the target's fields and sends clicks on the recharge agreement and on tv01 to
 * tv04 to the target's single onClick. One local view is reused for each lookup. unbind() clears
 * the nine fields and drops the target; it carries @CallSuper, so an override must call it.
 */
package com.allatia.shanqi.ui.personcenter.wallet;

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

public class MyWalletActivity_ViewBinding<T extends com.allatia.shanqi.ui.personcenter.wallet.MyWalletActivity> implements Unbinder {
  /**
   * Kept only for unbind, which sets it to null.
   */
  protected T target;

  @UiThread
  public MyWalletActivity_ViewBinding(final T target, View source) {
    this.target = target;
    View view;
    // The two deposit panels use findOptionalViewAsType, so a missing view leaves its field null
    // instead of throwing; every other binding here throws if its view is absent.
    target.mZmdepositLl = Utils.findOptionalViewAsType(source, R.id.zmdeposit_ll, "field 'mZmdepositLl'", LinearLayout.class);
    target.mZmnodepositLl = Utils.findOptionalViewAsType(source, R.id.zmnodeposit_ll, "field 'mZmnodepositLl'", LinearLayout.class);
    // From here, each required lookup throws when its id is missing or when castView finds a
    // different widget type, and the fields bound earlier stay assigned.
    view = Utils.findRequiredView(source, R.id.weChatPay, "field 'mWeChatPay'");
    target.mWeChatPay = Utils.castView(view, R.id.weChatPay, "field 'mWeChatPay'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.aliPay, "field 'mAliPay'");
    target.mAliPay = Utils.castView(view, R.id.aliPay, "field 'mAliPay'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.recharge_money, "field 'mRecharge_money'");
    target.mRecharge_money = Utils.castView(view, R.id.recharge_money, "field 'mRecharge_money'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.recharge_text, "field 'mRechargeText'");
    target.mRechargeText = Utils.castView(view, R.id.recharge_text, "field 'mRechargeText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.recharge_text_ll, "field 'mRechargeTextLl'");
    target.mRechargeTextLl = Utils.castView(view, R.id.recharge_text_ll, "field 'mRechargeTextLl'", LinearLayout.class);
    // recharge_agreement is the one view here that is both a field and a click source.
    view = Utils.findRequiredView(source, R.id.recharge_agreement, "field 'mRechargeAgreement' and method 'onClick'");
    target.mRechargeAgreement = Utils.castView(view, R.id.recharge_agreement, "field 'mRechargeAgreement'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clickedView
      ) {
        // The clicked view is passed on as it is, so onClick tells the five click sources apart by
        // id.
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.recharge_text1, "field 'mRechargeText1'");
    target.mRechargeText1 = Utils.castView(view, R.id.recharge_text1, "field 'mRechargeText1'", TextView.class);
    // tv02, tv03, tv04 and tv01 are bound for clicks only, with no field, so unbind has nothing to
    // clear for them; the binding order does not change which listener each one gets.
    view = Utils.findRequiredView(source, R.id.tv02, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clickedView
      ) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv03, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clickedView
      ) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv04, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View clickedView
      ) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv01, "method 'onClick'");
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
  @CallSuper
  public void unbind() {
    // Read into a local before the field is nulled at the end.
    T target = this.target;
    target.mZmdepositLl = null;
    target.mZmnodepositLl = null;
    target.mWeChatPay = null;
    target.mAliPay = null;
    target.mRecharge_money = null;
    target.mRechargeText = null;
    target.mRechargeTextLl = null;
    target.mRechargeAgreement = null;
    target.mRechargeText1 = null;
    // The listeners capture the constructor's final target, so clicks after unbind still reach the
    // activity.
    this.target = null;
  }
}
