/*
 * Lets the user edit a nickname that lives in shared GlobalState. On creation the field is
 * prefilled with the stored nickname or, failing that, the phone number. Save checks the trimmed
 * input and hands it to updateNickname. That method signs the parameters, posts them, and on
 * success writes the name back to GlobalState and closes the screen. GlobalState.phone is read on
 * every path through onCreate, so it must be set before the screen opens.
 */
package com.allatia.shanqi.mvp.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ( 修改昵称)
 */
public class ReNameActivity extends BaseAppComActivity {
    @Nullable
    @BindView(R.id.close)
    LinearLayout mClose;
    @Nullable
    @BindView(R.id.layoutLeft)
    LinearLayout mLayoutLeft;
    @Nullable
    @BindView(R.id.tvHeadTitle)
    TextView mTvHeadTitle;
    @Nullable
    @BindView(R.id.tvRight)
    TextView mTvRight;
    @Nullable
    @BindView(R.id.et_nikename)
    EditText mEtNikename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nike_name);
        ButterKnife.bind(this);
        mTvRight.setText("保存");
        mTvRight.setTextColor(getResources().getColor(R.color.color333333));
        mTvHeadTitle.setText("昵称");
        // The phone fallback is used when the nickname is empty or equals the phone number, so a
        // phone-derived default is shown in place of a real name.
        if (!TextUtils.isEmpty(GlobalState.nickname) && !GlobalState.phone.equals(GlobalState.nickname)) {
            mEtNikename.setText(GlobalState.nickname);
        } else {
            // Mask the middle digits of an 11-digit phone number
            if (GlobalState.phone.length()==11){
                // For example "13812345678" gives front "138" (indices 0–2) and last "5678"
                // (indices 7–10), displayed as "138****5678".
                String front=GlobalState.phone.substring(0,3);
                String last=GlobalState.phone.substring(7,11);
                mEtNikename.setText(front+"****"+last);
            }else {
                // Phone numbers of any other length, including an empty one, are shown unmasked.
                mEtNikename.setText(GlobalState.phone);
            }
        }
            // Moves the cursor to the end of the prefilled text so typing appends to it.
            mEtNikename.setSelection(mEtNikename.getText().length());
    }

    @OnClick({R.id.close, R.id.layoutLeft, R.id.tvRight})
    public void onClick(@NonNull View v){
        switch (v.getId()){
            case R.id.close:
                mEtNikename.getText().clear();
                break;
            case R.id.tvRight:
                // Trimming makes whitespace-only input count as empty and strips padding before
                // comparing or sending.
                String nikename = mEtNikename.getText().toString().trim();
                if(TextUtils.isEmpty(nikename)){
                    ToastUtils.show(ReNameActivity.this,"昵称不能为空噢！");
                }else if(GlobalState.nickname.equals(nikename)){
                    ToastUtils.show(ReNameActivity.this,"昵称相同不能重复提交噢！");
                } else {
                    updateNickname(nikename);
                }
                break;
            case R.id.layoutLeft:
                finish();
                break;
        }
    }

    /**
     *  发送昵称到服务器
     */
    private void updateNickname(final String nikename) {
        try {
            List<String> paramsList = new ArrayList<>();
            // These key=value pairs must match the userId, nickname and token posted below,
            // because sign is computed from exactly this list.
            paramsList.add("userId=" + GlobalState.userId);
            paramsList.add("nickname=" + nikename);
            paramsList.add("token=" + GlobalState.token);
            // If signing throws, sign keeps this empty value and the request is still sent.
            String sign = "";
            try {
                sign = StrUtils.signParams(paramsList);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The post runs asynchronously; the activity continues at once and the result arrives
            // through the callback.
            OkHttpUtils.post()
                    .url(ApiUrls.UPDATE_NICKNAME)
                    .addParams("userId", GlobalState.userId)
                    .addParams("nickname",nikename)
                    .addParams("token", GlobalState.token)
                    .addParams("sign", sign)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response,int id) {
                            handleResponse(response,id);
                        }

                        @Override
                        public void onError(Call call, Exception e,int id) {
                            // Network failures are only printed; the user gets no message and the
                            // screen stays open.
                            System.out.println(e);
                        }

                        public void handleResponse(String response,int id) {
                            System.out.println(response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only the string "200" counts as success; a missing resultCode
                                // makes getString throw, which is caught below without any toast.
                                if("200".equals(jsonObject.getString("resultCode"))){
                                    // Writing back to shared state lets later screens and the
                                    // duplicate check see the new name.
                                    GlobalState.nickname = nikename;
                                    ToastUtils.show(ReNameActivity.this,"更新成功！");
                                    ReNameActivity.this.finish();
                                }else{
                                    ToastUtils.show(ReNameActivity.this,"更新失败！");
                                }
                            }  catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
