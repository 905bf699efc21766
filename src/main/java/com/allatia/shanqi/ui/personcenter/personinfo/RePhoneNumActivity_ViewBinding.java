/*
 * Connects a RePhoneNumActivity to its view tree as a ButterKnife Unbinder. The constructor finds
 * each required id under source, casts it to the field's widget type and stores it in the target.
 * It then attaches debouncing listeners that pass the clicked view to the target's single onClick
 * method. unbind() later nulls every stored field and drops the target, so it belongs after the
 * views are no longer used.
 */
package com.allatia.shanqi.ui.personcenter.personinfo;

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
    /**
     * Held only so unbind can reach the fields; unbind sets it to null.
     */
    protected T target;

    /**
     * findRequiredView throws when an id is absent, and castView throws when the widget has
     * another type; the quoted text names the field in that message. The lookups run in order, so
     * a failure leaves assigned the fields bound before it.
     */
    public RePhoneNumActivity_ViewBinding(final T target, View source) {
        this.target = target;
        target.mTvHeadTitle = Utils.castView(Utils.findRequiredView(source, R.id.tvHeadTitle,
                "field 'mTvHeadTitle'"), R.id.tvHeadTitle, "field 'mTvHeadTitle'", TextView.class);
        target.mPhonenum = Utils.castView(Utils.findRequiredView(source, R.id.phonenum,
                "field 'mPhonenum'"), R.id.phonenum, "field 'mPhonenum'", TextView.class);
        target.mLlRephone = Utils.castView(Utils.findRequiredView(source, R.id.ll_rephone,
                "field 'mLlRephone'"), R.id.ll_rephone, "field 'mLlRephone'", LinearLayout.class);
        target.mEtPhoneNum = Utils.castView(Utils.findRequiredView(source, R.id.etPhoneNum,
                "field 'mEtPhoneNum'"), R.id.etPhoneNum, "field 'mEtPhoneNum'", EditText.class);
        target.etCode = Utils.castView(Utils.findRequiredView(source, R.id.etCode,
                "field 'etCode'"), R.id.etCode, "field 'etCode'", EditText.class);
        target.mLlGetcode = Utils.castView(Utils.findRequiredView(source, R.id.ll_getcode,
                "field 'mLlGetcode'"), R.id.ll_getcode, "field 'mLlGetcode'", LinearLayout.class);
        View numberDeleteView = Utils.findRequiredView(source, R.id.number_delete,
                "field 'mNumberDelete' and method 'onClick'");
        target.mNumberDelete = Utils.castView(numberDeleteView, R.id.number_delete, "field 'mNumberDelete'", ImageView.class);
        // DebouncingOnClickListener drops rapid repeat clicks. number_delete is routed to onClick,
        // which clears the phone field.
        numberDeleteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The listener hands over the clicked view itself, so onClick must tell delete,
                // get-code, start, back and bt_rephone apart by its id.
                target.onClick(v);
            }
        });
        View getCodeView = Utils.findRequiredView(source, R.id.tvGetCode, "field 'tvGetCode' and method 'onClick'");
        target.tvGetCode = Utils.castView(getCodeView, R.id.tvGetCode, "field 'tvGetCode'", TextView.class);
        getCodeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View startView = Utils.findRequiredView(source, R.id.btStart, "field 'btStart' and method 'onClick'");
        target.btStart = Utils.castView(startView, R.id.btStart, "field 'btStart'", Button.class);
        startView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        (Utils.findRequiredView(source, R.id.layoutLeft, "method 'onClick'"))
                .setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        (Utils.findRequiredView(source, R.id.bt_rephone, "method 'onClick'"))
                .setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * The back layout and bt_rephone are bound only for clicks and have no field, so only the nine
     * fields are cleared.
     */
    @Override
    public void unbind() {
        T target = this.target;
        target.mTvHeadTitle = null;
        target.mPhonenum = null;
        target.mLlRephone = null;
        target.mEtPhoneNum = null;
        target.etCode = null;
        target.mLlGetcode = null;
        target.mNumberDelete = null;
        target.tvGetCode = null;
        target.btStart = null;
        // The listeners capture the constructor's final target, not this field, so they still
        // reach the activity after unbind.
        this.target = null;
    }
}
