package com.allatia.shanqi.ui.personcenter.personinfo;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.allatia.shanqi.R;

/**
 * Binds views and click handlers for RePhoneNumActivity. findRequiredView fails if any listed id
 * is missing from the layout, so the layout must keep every id used here.
 */
public class RePhoneNumActivity$$ViewBinder<T extends RePhoneNumActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.mTvHeadTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tvHeadTitle,
                "field 'mTvHeadTitle'"), R.id.tvHeadTitle, "field 'mTvHeadTitle'");
        target.mPhonenum = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.phonenum,
                "field 'mPhonenum'"), R.id.phonenum, "field 'mPhonenum'");
        target.mLlRephone = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_rephone,
                "field 'mLlRephone'"), R.id.ll_rephone, "field 'mLlRephone'");
        target.mEtPhoneNum = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.etPhoneNum,
                "field 'mEtPhoneNum'"), R.id.etPhoneNum, "field 'mEtPhoneNum'");
        target.etCode = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.etCode,
                "field 'etCode'"), R.id.etCode, "field 'etCode'");
        target.mLlGetcode = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_getcode,
                "field 'mLlGetcode'"), R.id.ll_getcode, "field 'mLlGetcode'");
        View numberDeleteView = (View) finder.findRequiredView(source, R.id.number_delete,
                "field 'mNumberDelete' and method 'onClick'");
        target.mNumberDelete = (ImageView) finder.castView(numberDeleteView, R.id.number_delete, "field 'mNumberDelete'");
        // DebouncingOnClickListener drops rapid repeat clicks. number_delete is routed to onClick,
        // which has no case for it, so the tap currently does nothing.
        numberDeleteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View getCodeView = (View) finder.findRequiredView(source, R.id.tvGetCode, "field 'tvGetCode' and method 'onClick'");
        target.tvGetCode = (TextView) finder.castView(getCodeView, R.id.tvGetCode, "field 'tvGetCode'");
        getCodeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View startView = (View) finder.findRequiredView(source, R.id.btStart, "field 'btStart' and method 'onClick'");
        target.btStart = (Button) finder.castView(startView, R.id.btStart, "field 'btStart'");
        startView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.layoutLeft, "method 'onClick'"))
                .setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.bt_rephone, "method 'onClick'"))
                .setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Clears every bound field. After this, the view callbacks and timers in the activity must not
     * run, or they will hit null fields.
     */
    @Override
    public void unbind(T target) {
        target.mTvHeadTitle = null;
        target.mPhonenum = null;
        target.mLlRephone = null;
        target.mEtPhoneNum = null;
        target.etCode = null;
        target.mLlGetcode = null;
        target.mNumberDelete = null;
        target.tvGetCode = null;
        target.btStart = null;
    }
}
