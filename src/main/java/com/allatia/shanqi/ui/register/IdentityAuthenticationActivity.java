/*
 * Runs the real-name step of registration: the user enters a name and an 18-character ID number,
 * and the code posts them with a signature to the identity endpoint. A 200 reply copies the ID
 * number, name and returned sex into GlobalState, sets GlobalState.isIdentity and reports the
 * outcome to Zhuge analytics. GlobalState.isDeposit then picks the next screen: it simply finishes
 * if the deposit is already paid, and otherwise opens RechargeDepositActivity. The isSubmitting
 * flag is shared by the click handler and both network callbacks, so only one request is in flight
 * at a time.
 */
package com.allatia.shanqi.ui.register;

import okhttp3.Call;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.config.FlashBikeApplication;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityAuthenticationActivity extends BaseAppComActivity {
    private ImageView stepImage1;//注册认证进度Step1
    private ImageView stepImage2;//注册认证进度Step2
    private ImageView stepImage3;//注册认证进度Step3
    private ImageView stepImage4;//注册认证进度Step4
    private View stepView1;//注册认证进度Step1对应的线
    private View stepView2;//注册认证进度Step2对应的线
    private View stepView3;//注册认证进度Step3对应的线
    private LinearLayout stepLayout;//注册认证进度图片和文字布局
    private EditText nameEdit;
    private EditText idCardEdit;//身份证
    private Button authButton;//认证按钮
    private boolean isAuthenticated = false;//是否已认证，默认为未认证
    /**
     * Set to true just before the request is sent and set back to false in onError and at the
     * start of handleAuthResponse; while it is true, taps on the button do nothing.
     */
    private boolean isSubmitting = false;//是否正在提交,默认为false

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identityauthentication);
        initViews();
        //初始化登录注册进度视图
        initStepViews();
        FlashBikeApplication.getInstance().addActivity(this);
    }

    /**
     * 初始化登录注册进度视图
     */
    private void initStepViews() {
        stepImage1 = (ImageView)findViewById(R.id.ivStep1);
        stepImage2 = (ImageView)findViewById(R.id.ivStep2);
        stepImage3 = (ImageView)findViewById(R.id.ivStep3);
        stepImage4 = (ImageView)findViewById(R.id.ivStep4);
        stepView1 = findViewById(R.id.viewStep1);
        stepView2 = findViewById(R.id.viewStep2);
        stepView3 = findViewById(R.id.viewStep3);
        stepLayout = (LinearLayout)findViewById(R.id.layoutStep);
        // The first connector line is always drawn red, because this screen is only reached after
        // the first step is done.
        stepView1.setBackgroundColor(getResources().getColor(R.color.colorText_red));
        if(GlobalState.isDeposit){
            stepImage2.setImageResource(R.mipmap.a5_step2);
        }else{
            // Step 2 shows a5_step2 when the deposit has already been paid and a5_step1 when it
            // has not, so the progress bar matches the order the user went through.
            stepImage2.setImageResource(R.mipmap.a5_step1);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        ((TextView) findViewById(R.id.tvHeadTitle)).setText(R.string.real_name_authentication);
        ((LinearLayout) findViewById(R.id.layoutLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        idCardEdit = (EditText) findViewById(R.id.etIDCard);
        nameEdit = (EditText) findViewById(R.id.etName);
        authButton = (Button) findViewById(R.id.btAuthentication);
        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //当前未提交
                if (!isSubmitting) {
                    String idCard = idCardEdit.getText().toString();
                    String name = nameEdit.getText().toString();

                    //姓名为空
                    if ("".equals(name)) {
                        ToastUtils.showShortRes(IdentityAuthenticationActivity.this, R.string.first_input_04);

                        //身份证长度不合法
                    } else if (idCard.length() != 18) {
                        ToastUtils.showShortRes(IdentityAuthenticationActivity.this, R.string.first_input_05);
                    } else {
                        // Set before the request is built, so a second tap during signing or
                        // sending is already blocked.
                        isSubmitting = true;
                        MobclickAgent.onEvent(IdentityAuthenticationActivity.this, "Register04_Authentication");
                        // The signed list holds the same four key=value pairs that are posted
                        // below, including the trimmed name, so the signature covers exactly the
                        // values the server receives.
                        List<String> list = new ArrayList<String>();
                        list.add("userId=" + GlobalState.memberId);
                        list.add("identityNumber=" + idCard);
                        list.add("name=" + name.trim().toString());
                        list.add("token=" + GlobalState.token);
                        String signStr = "";
                        try {
                            // If signing throws, signStr stays "" and the request is still sent
                            // with an empty sign.
                            signStr = StrUtils.signParams(list);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        OkHttpUtils.post()
                                .url(ApiUrls.IDENTITY_AUTH_URL)
                                .addParams("userId", GlobalState.memberId)
                                .addParams("identityNumber", idCard)
                                .addParams("name", name.trim().toString())
                                .addParams("token", GlobalState.token)
                                .addParams("sign", signStr)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onResponse(Object response,int id) {
                                        handleAuthResponse((String)response,id);
                                    }

                                    @Override
                                    public void onError(Call call,@NonNull Exception e,int id) {
                                        // Cleared so the user can tap again after a network
                                        // failure.
                                        isSubmitting = false;
                                        ToastUtils.showShortRes(IdentityAuthenticationActivity.this, R.string.http_error);
                                    }

                                    public void handleAuthResponse(String authResult,int i) {
                                        LogUtils.log("实名认证", "" + authResult);
                                        try {
                                            // Cleared before parsing, so even a reply that is not
                                            // valid JSON re-enables the button.
                                            isSubmitting = false;
                                            JSONObject jsonObject = new JSONObject(authResult);
                                            // getString throws JSONException when resultCode or
                                            // resultMsg is missing, which skips every step below,
                                            // including navigation.
                                            String resultCode = jsonObject.getString("resultCode");
                                            String resultMsg = jsonObject.getString("resultMsg");
                                            ToastUtils.showShort(IdentityAuthenticationActivity.this, resultMsg);

                                            if ("200".equals(resultCode)) {
                                                JSONObject resultContent = jsonObject.getJSONObject("resultContent");
                                                // optString returns "" when the reply has no sex
                                                // field, so GlobalState.sex is never null after a
                                                // success.
                                                String sex = resultContent.optString("sex");

                                                // These values are captured from the click handler.
                                                // RechargeDepositActivity later reads identityNumber
                                                // and realName for its credit request, and reads
                                                // isIdentity to draw its progress bar and to decide
                                                // where to go after an Alipay payment.
                                                GlobalState.identityNumber = idCard;
                                                GlobalState.sex = sex;
                                                GlobalState.realName = name.trim().toString();
                                                GlobalState.isIdentity = true;
                                                JSONObject jsonObjectTrack = new JSONObject();
                                                jsonObjectTrack.put("用户ID",GlobalState.memberId);
                                                jsonObjectTrack.put("用户性别",sex);
                                                jsonObjectTrack.put("认证成功","Y");
                                                ZhugeSDK.getInstance().track(getApplicationContext(),"实名认证",jsonObjectTrack);
                                                // This mirrors RechargeDepositActivity's Alipay
                                                // result handling. If the deposit is already paid,
                                                // both steps are done and the screen just closes;
                                                // otherwise the deposit screen is opened and this
                                                // one is closed, so Back does not return to it.
                                                if (GlobalState.isDeposit) {
                                                    finish();
                                                } else {
                                                    Intent intent = new Intent(IdentityAuthenticationActivity.this, RechargeDepositActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            }else {
                                                ToastUtils.showShort(IdentityAuthenticationActivity.this,resultMsg);
                                                // A failed check is still tracked, with an empty sex
                                                // and "N" as the outcome.
                                                JSONObject jsonObjectTrack = new JSONObject();
                                                jsonObjectTrack.put("用户ID",GlobalState.memberId);
                                                jsonObjectTrack.put("用户性别","");
                                                jsonObjectTrack.put("认证成功","N");
                                                ZhugeSDK.getInstance().track(getApplicationContext(),"实名认证",jsonObjectTrack);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                }
            }
        });
    }
}
