/*
 * Personal-info screen: it wires the back, nickname and phone rows to one click handler and fills
 * the two value labels from GlobalState. The labels are filled in onResume, not onCreate, so they
 * also pick up values changed while ReNameActivity or RePhoneNumActivity was on top.
 */
package com.allatia.shanqi.ui.personcenter.personinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.mvp.ui.ReNameActivity;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;

/**
 * 个人信息：昵称和手机号码，点击各行进入修改页面。
 */
public class PersonInfoActivity extends BaseAppComActivity implements View.OnClickListener {

    /**
     * Found once in onCreate; onResume always follows onCreate, so both are set by the time they
     * are written.
     */
    private TextView nicknameText;
    private TextView phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        ((TextView) findViewById(R.id.tvHeadTitle)).setText(R.string.person_info);
        ((LinearLayout) findViewById(R.id.layoutLeft)).setOnClickListener(this);
        findViewById(R.id.layoutNickname).setOnClickListener(this);
        findViewById(R.id.layoutPhone).setOnClickListener(this);
        nicknameText = (TextView) findViewById(R.id.tvNickname);
        phoneText = (TextView) findViewById(R.id.tvPhone);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 修改页面返回后显示新的昵称和手机号码
        nicknameText.setText(GlobalState.nickname);
        phoneText.setText(GlobalState.phone);
    }

    /**
     * Only the three views registered in onCreate reach this switch; any other id falls through
     * and does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutLeft:
                finish();
                break;
            case R.id.layoutNickname:
                openActivity(this, ReNameActivity.class);
                break;
            case R.id.layoutPhone:
                openActivity(this, RePhoneNumActivity.class);
                break;
        }
    }
}
