/*
 * Collects a reason before the deposit refund is requested. Five preset rows set selectedReason
 * from the reasons array, and the sixth reveals a text field whose trimmed text becomes the
 * reason. The gray button only shows a toast, while the red one appears once a reason exists and
 * passes it to the presenter's applyRefund. The presenter answers through onRefundResult, which
 * hides the loading indicator and, on success, shows a dialog whose button finishes the screen.
 */
package com.allatia.shanqi.mvp.ui;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.util.ClickHandler;
import com.allatia.shanqi.common.util.OnCheckDoubleClickListener;
import com.allatia.shanqi.common.util.SpUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.mvp.contract.ExtractDepositContract;
import com.allatia.shanqi.mvp.base.BaseMvpActivity;
import com.allatia.shanqi.mvp.base.BasePresenter;
import com.allatia.shanqi.mvp.presenter.ExtractDepositPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽取押金
 */
public class ExtractDepositActivity extends BaseMvpActivity implements ExtractDepositContract.IView {
    @BindView(R.id.layoutLeft)
    LinearLayout mLayoutLeft;
    @BindView(R.id.tvHeadTitle)
    TextView mTvHeadTitle;
    @BindView(R.id.tv_deposit)
    TextView mTvDeposit;
    @BindView(R.id.etQuestion)
    EditText mEtQuestion;
    @BindView(R.id.extract_red)
    Button mExtract_red;
    @BindView(R.id.extract_gray)
    Button mExtract_gray;

    private List<Boolean> checkStates = new ArrayList<>();
    private AlertDialog dialog;

    @BindView(R.id.tv_01)
    TextView mTv01;
    @BindView(R.id.tv_02)
    TextView mTv02;
    @BindView(R.id.tv_03)
    TextView mTv03;
    @BindView(R.id.tv_04)
    TextView mTv04;
    @BindView(R.id.tv_05)
    TextView mTv05;
    @BindView(R.id.tv_06)
    TextView mTv06;

    /**
     * resetOptions does not clear this value. The visible button decides whether it can be
     * submitted.
     */
    private String selectedReason = "";
    /**
     * Indices 0 to 4 match the rows tv_01 to tv_05.
     */
    private String[] reasons = new String[]{
            "使用芝麻信用",
            "有电不走，多次出现",
            "车辆损坏严重",
            "软件缺陷太多",
            "想要使用其他的共享单车"
    };

    @Override
    protected BasePresenter createPresenter() {
        return createDepositPresenter();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTvHeadTitle.setText("提取押金原因");
        // The deposit amount is read as a string from shared preferences. With the empty default,
        // the text shows only "元".
        String depositMoney = (String) SpUtils.get(context, "deposit_money", "");
        mTvDeposit.setText(depositMoney + "元");
        // Starts with every row unchecked, the text field hidden and only the gray button visible.
        resetOptions();

        for (int i = 0; i <= 4; i++) {
            checkStates.add(false);
        }

        mEtQuestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit. Blank or whitespace-only text brings back the gray button;
                // otherwise the trimmed text becomes the reason, so "  abc " is stored as "abc".
                String question = mEtQuestion.getText().toString().trim();
                if (TextUtils.isEmpty(question)) {
                    showGrayButton();
                } else {
                    showSubmitButton();
                    selectedReason = question;
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_extract_deposit;
    }

    protected ExtractDepositPresenter createDepositPresenter() {
        return new ExtractDepositPresenter(context);
    }

    @OnClick({R.id.tv_01,
            R.id.tv_02, R.id.tv_03, R.id.tv_04, R.id.tv_05, R.id.tv_06,
            R.id.layoutLeft,
            R.id.extract_gray, R.id.extract_red
    })
    public void onClick(View view) {
        // Each row first calls resetOptions, so only one checkmark shows at a time and the text
        // field is hidden again.
        switch (view.getId()) {
            case R.id.tv_01:
                resetOptions();
                mTv01.setBackgroundResource(R.drawable.icon_gou_hong);
                showSubmitButton();
                selectedReason = reasons[0];
                break;
            case R.id.tv_02:
                resetOptions();
                mTv02.setBackgroundResource(R.drawable.icon_gou_hong);
                showSubmitButton();
                selectedReason = reasons[1];
                break;
            case R.id.tv_03:
                resetOptions();
                mTv03.setBackgroundResource(R.drawable.icon_gou_hong);
                showSubmitButton();
                selectedReason = reasons[2];
                break;
            case R.id.tv_04:
                resetOptions();
                mTv04.setBackgroundResource(R.drawable.icon_gou_hong);
                showSubmitButton();
                selectedReason = reasons[3];
                break;
            case R.id.tv_05:
                resetOptions();
                mTv05.setBackgroundResource(R.drawable.icon_gou_hong);
                showSubmitButton();
                selectedReason = reasons[4];
                break;
            case R.id.tv_06:
                resetOptions();
                mTv06.setBackgroundResource(R.drawable.icon_gou_hong);
                // The submit button stays hidden after this, because showing the field does not
                // trigger the text watcher. It appears only when an edit leaves non-blank text.
                mEtQuestion.setVisibility(View.VISIBLE);
                break;
            case R.id.layoutLeft:
                finish();
                break;
            case R.id.extract_red:
                // The loading indicator shown here is hidden in onRefundResult when the presenter
                // replies.
                showLoading("退款申请中");
                ((ExtractDepositPresenter) presenter).applyRefund(selectedReason);
                break;
            case R.id.extract_gray:
                ToastUtils.show(context, "你还没告诉小闪离开的原因呢！");
                break;
            default:
                break;
        }
    }

    /**
     * Resets only the visuals: all checkmarks turn gray, the field is hidden and the gray button
     * is shown. The field's text is kept.
     */
    private void resetOptions() {
        mTv01.setBackgroundResource(R.drawable.icon_gou_hui);
        mTv02.setBackgroundResource(R.drawable.icon_gou_hui);
        mTv03.setBackgroundResource(R.drawable.icon_gou_hui);
        mTv04.setBackgroundResource(R.drawable.icon_gou_hui);
        mTv05.setBackgroundResource(R.drawable.icon_gou_hui);
        mTv06.setBackgroundResource(R.drawable.icon_gou_hui);
        mEtQuestion.setVisibility(View.GONE);
        mExtract_gray.setVisibility(View.VISIBLE);
        mExtract_red.setVisibility(View.GONE);
    }

    private void showSubmitButton() {
        mExtract_gray.setVisibility(View.GONE);
        mExtract_red.setVisibility(View.VISIBLE);
    }

    private void showGrayButton() {
        mExtract_gray.setVisibility(View.VISIBLE);
        mExtract_red.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefundResult(boolean result) {
        hideLoading();
        // On a false result the loading indicator is hidden and nothing else is shown here.
        if (result) showSuccessDialog();
    }

    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 将自定义的布局文件设置给dialog
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_custom_03, null);
        Button btCall = (Button) view.findViewById(R.id.btCall);
        btCall.setOnClickListener(new ClickHandler(new OnCheckDoubleClickListener() {
            @Override
            public void onCheckDoubleClick(View v) {
                dialog.dismiss();
                ExtractDepositActivity.this.finish();
            }
        }));
        builder.setView(view);
        // The dialog field is assigned before show, so the button listener can dismiss it when
        // tapped.
        dialog = builder.create();
        // 点击对话框之外不消失
        dialog.setCancelable(false);
        dialog.show();
        // Window size is applied after show, relative to the screen. On a 1080x1920 screen the
        // width is 648, the height 1440 and the y offset 640.
        WindowManager windowManager = getWindowManager();
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHieght = windowManager.getDefaultDisplay().getHeight();
        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.y = screenHieght / 3;
        lp.width = screenWidth * 3 / 5;
        lp.height = screenHieght * 3 / 4;

        //得到当前的window
        Window window = dialog.getWindow();
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
    }
}
