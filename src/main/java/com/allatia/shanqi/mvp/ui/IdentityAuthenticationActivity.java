/*
 * Runs the real-name authentication step. It collects a name and an 18-character ID number and
 * posts them with a signature to the identity auth endpoint. On resultCode "200" it stores the
 * identity in the AppConfig globals, then either finishes or continues to RechargeDepositActivity,
 * depending on AppConfig.hasDeposit. The step header marks step 1 and picks the step-2 image from
 * the same flag. The submitting flag blocks a second request until a response or an error arrives.
 * Each attempt is reported to Umeng, and each reply with a result code is reported to Zhuge.
 */
package com.allatia.shanqi.mvp.ui;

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
import com.allatia.shanqi.common.util.SignUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.model.config.ApiUrls;
import com.allatia.shanqi.model.config.AppConfig;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityAuthenticationActivity extends BaseAppComActivity {

    private EditText nameEdit;
    private EditText idCardEdit;
    private Button authButton;

    private ImageView stepImage1;
    private ImageView stepImage2;
    private ImageView stepImage3;
    private ImageView stepImage4;

    private View stepView1;
    private View stepView2;
    private View stepView3;

    private LinearLayout stepLayout;

    private boolean hasAuthenticated = false;
    /**
     * True from the moment a request is sent until its response or error is handled; clicks during
     * that time do nothing.
     */
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identityauthentication);
        initViews();
        initStepViews();
    }

    private void initStepViews() {
        stepImage1 = (ImageView) findViewById(R.id.ivStep1);
        stepImage2 = (ImageView) findViewById(R.id.ivStep2);
        stepImage3 = (ImageView) findViewById(R.id.ivStep3);
        stepImage4 = (ImageView) findViewById(R.id.ivStep4);

        stepView1 = findViewById(R.id.viewStep1);
        stepView2 = findViewById(R.id.viewStep2);
        stepView3 = findViewById(R.id.viewStep3);

        stepLayout = (LinearLayout) findViewById(R.id.layoutStep);

        // Step 1 is always drawn in the red text color. The step-2 icon depends on whether a
        // deposit is already recorded.
        stepView1.setBackgroundColor(getResources().getColor(R.color.colorText_red));

        if (AppConfig.hasDeposit) {
            stepImage2.setImageResource(R.mipmap.a5_step2);
        } else {
            stepImage2.setImageResource(R.mipmap.a5_step1);
        }
    }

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

        // 认证按钮监听器
        authButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The guard ignores taps while a request is in flight, so one tap cannot queue two
                // authentication calls.
                if (!submitting) {
                    final String identityNumber = idCardEdit.getText().toString();
                    final String name = nameEdit.getText().toString();

                    // Only an exactly empty name is rejected here. A name made only of spaces
                    // passes and is sent trimmed.
                    if ("".equals(name)) {
                        ToastUtils.show(IdentityAuthenticationActivity.this, R.string.first_input_04);
                    } else if (identityNumber.length() != 18) {
                        ToastUtils.show(IdentityAuthenticationActivity.this, R.string.first_input_05);
                    } else {
                        submitting = true;
                        // 认证按钮点击事件
                        MobclickAgent.onEvent(IdentityAuthenticationActivity.this,
                                "Register04_Authentication");

                        // The signature input is four "key=value" strings with the name trimmed.
                        // The same four values are then sent as form parameters together with the
                        // resulting sign.
                        List<String> sortlist = new ArrayList<String>();
                        sortlist.add("userId=" + AppConfig.userId);
                        sortlist.add("identityNumber=" + identityNumber);
                        sortlist.add("name=" + name.trim().toString());
                        sortlist.add("token=" + AppConfig.token);
                        // If signing throws, the stack trace is printed and the request still goes
                        // out with this initial value as the sign.
                        String signString = "";
                        try {
                            signString = SignUtils.sign(sortlist);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        OkHttpUtils
                                .post()
                                .url(ApiUrls.identityAuthUrl)
                                .addParams("userId", AppConfig.userId)
                                .addParams("identityNumber", identityNumber)
                                .addParams("name", name.trim().toString())
                                .addParams("token", AppConfig.token)
                                .addParams("sign", signString)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onResponse(Object response, int id) {
                                        handleResponse((String) response, id);
                                    }

                                    @Override
                                    public void onError(Call call, @NonNull Exception e, int id) {
                                        submitting = false;
                                        ToastUtils.show(IdentityAuthenticationActivity.this, R.string.http_error);
                                    }

                                    public void handleResponse(String response, int id) {
                                        LogUtils.d("实名认证", response + "");

                                        try {
                                            // The flag is cleared before parsing, so even a
                                            // malformed reply that throws JSONException leaves the
                                            // button usable.
                                            submitting = false;
                                            JSONObject object = new JSONObject(response);
                                            // getString throws if either key is absent. The catch
                                            // below then only prints the trace, with no toast and
                                            // no state change.
                                            String resultCode = object.getString("resultCode");
                                            String resultMsg = object.getString("resultMsg");
                                            ToastUtils.show(IdentityAuthenticationActivity.this, resultMsg);
                                            if ("200".equals(resultCode)) {
                                                // A "200" reply without resultContent throws here,
                                                // before any AppConfig field is set. optString gives
                                                // an empty sex when that key is absent.
                                                final JSONObject contentObj = object.getJSONObject("resultContent");
                                                String sex = contentObj.optString("sex");

                                                // These globals are set before the analytics call
                                                // and before navigation, so the next screen already
                                                // sees the user as authenticated.
                                                AppConfig.identityNumber = identityNumber;
                                                AppConfig.sex = sex;
                                                AppConfig.realName = name.trim().toString();
                                                AppConfig.isAuthenticated = true;

                                                JSONObject properties = new JSONObject();
                                                properties.put("用户ID", AppConfig.userId);
                                                properties.put("用户性别", sex);
                                                properties.put("认证成功", "Y");
                                                ZhugeSDK.getInstance().track(getApplicationContext(), "实名认证", properties);


                                                // Users with a deposit just return; others go
                                                // straight on to pay it, and this screen closes
                                                // either way.
                                                if (AppConfig.hasDeposit) {
                                                    finish();
                                                } else {
                                                    Intent intent = new Intent(
                                                            IdentityAuthenticationActivity.this,
                                                            RechargeDepositActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }

                                            } else {

                                                ToastUtils.show(IdentityAuthenticationActivity.this, resultMsg);

                                                // Failed attempts are tracked under the same event
                                                // name, with an empty sex and "N".
                                                JSONObject properties = new JSONObject();
                                                properties.put("用户ID", AppConfig.userId);
                                                properties.put("用户性别", "");
                                                properties.put("认证成功", "N");
                                                ZhugeSDK.getInstance().track(getApplicationContext(), "实名认证", properties);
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
