/*
 * Collects a user's name and an 18-character identity number, posts them with the stored user id,
 * token and a signature to the identity-auth endpoint, and routes on the result. A submit click
 * passes a busy-flag guard and field checks, then signs the same key=value pairs it posts. The
 * asynchronous callback clears the flag and shows the server message; on code "200" it writes the
 * identity, sex and name into AppState. After success the screen either just closes, when
 * AppState.isDeposit is already set, or opens the deposit screen first. The step bar at the top
 * picks its second icon from the same deposit flag.
 */
package com.allatia.shanqi.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allatia.common.ApiUrls;
import com.allatia.common.AppState;
import com.allatia.util.SignUtils;
import com.allatia.util.LogUtil;
import com.allatia.util.ToastUtil;
import com.allatia.shanqi.R;
import com.allatia.shanqi.activity.base.BaseAppComActivity;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 身份认证
 *
 */
public class IdentityAuthenticationActivity extends BaseAppComActivity {
    private EditText idCardInput;
    private EditText nameInput;
    private Button authButton;
    private boolean isReady = false;
    /**
     * Set just before the request is sent and cleared in both onResponse and onError, so taps
     * during an in-flight request are ignored; it is never set when validation fails.
     */
    private boolean isSubmitting = false;

    private ImageView stepIcon1;
    private ImageView stepIcon2;
    private ImageView stepIcon3;
    private ImageView stepIcon4;

    private View stepView1;
    private View stepView2;
    private View stepView3;

    private LinearLayout stepLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identityauthentication);

        initListeners();
        initViews();
    }

    private void initViews() {
        stepIcon1 = (ImageView) findViewById(R.id.ivStep1);
        stepIcon2 = (ImageView) findViewById(R.id.ivStep2);
        stepIcon3 = (ImageView) findViewById(R.id.ivStep3);
        stepIcon4 = (ImageView) findViewById(R.id.ivStep4);

        stepView1 = (View)findViewById(R.id.viewStep1);
        stepView2 = (View)findViewById(R.id.viewStep2);
        stepView3 = (View)findViewById(R.id.viewStep3);

        stepLayout = (LinearLayout)findViewById(R.id.layoutStep);

        // Only the first connector is tinted red here; the second step icon depends on
        // AppState.isDeposit, the same flag that decides where a successful check leads.
        stepView1.setBackgroundColor(getResources().getColor(R.color.colorText_red));
        if(AppState.isDeposit) {
            stepIcon2.setImageResource(R.mipmap.a5_step2);
        } else {
            stepIcon2.setImageResource(R.mipmap.a5_step1);
        }
    }

    private void initListeners() {
        TextView tvTitle = (TextView)findViewById(R.id.tvHeadTitle);
        tvTitle.setText(R.string.real_name_authentication);

        LinearLayout layoutLeft = (LinearLayout)findViewById(R.id.layoutLeft);
        layoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IdentityAuthenticationActivity.this.finish();
            }
        });

        idCardInput = (EditText) findViewById(R.id.etIDCard);
        nameInput = (EditText) findViewById(R.id.etName);
        authButton = (Button) findViewById(R.id.btAuthentication);

        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 正在提交过程中，暂不支持二次提交
                if(isSubmitting) {
                    return;
                }

                // Both values are read raw; the emptiness check below sees the untrimmed name, so
                // a name of only spaces passes it and is then sent trimmed to an empty string.
                final String idNumber = idCardInput.getText().toString();
                final String name = nameInput.getText().toString();
                if ("".equals(name)) {
                    Toast.makeText(IdentityAuthenticationActivity.this, R.string.first_input_04, Toast.LENGTH_SHORT).show();
                } else if (idNumber.length() != 18) {
                    Toast.makeText(IdentityAuthenticationActivity.this, R.string.first_input_05, Toast.LENGTH_SHORT).show();
                } else {
                    isSubmitting = true;
                    MobclickAgent.onEvent(IdentityAuthenticationActivity.this, "Register04_Authentication");

                    // These key=value strings hold the same fields, values and order as the POST
                    // body below and are what SignUtils.sign works on, so a field changed in one
                    // place should change in the other to keep the sign covering what is sent. If
                    // signing throws, the request still goes out with an empty sign.
                    List<String> params = new ArrayList<>();
                    params.add("userId="+ AppState.userId);
                    params.add("identityNumber="+idNumber);
                    params.add("name="+ name.trim().toString());
                    params.add("token="+ AppState.token);
                    String sign = "";
                    try {
                        sign = SignUtils.sign(params);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    OkHttpUtils
                            .post()
                            .url(ApiUrls.identityAuthUrl)
                            .addParams("userId", AppState.userId)
                            .addParams("identityNumber", idNumber)
                            .addParams("name", name.trim().toString())
                            .addParams("token", AppState.token)
                            .addParams("sign", sign)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onResponse(String response, int id) {
                                    LogUtil.log("实名认证",""+response);
                                    try {
                                        // The flag is cleared before parsing, so a malformed or
                                        // incomplete body, which throws JSONException and is only
                                        // printed, still lets the user tap again.
                                        isSubmitting = false;

                                        JSONObject jsonObject = new JSONObject(response);
                                        String resultCode = jsonObject.getString("resultCode");
                                        String resultMsg = jsonObject.getString("resultMsg");
                                        // The server message is shown for every parsed reply; on a
                                        // non-200 code it is shown a second time through
                                        // ToastUtil.
                                        Toast.makeText(IdentityAuthenticationActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                                        if("200".equals(resultCode)) {
                                            // getJSONObject and getString throw if resultContent
                                            // or sex is absent, in which case none of the AppState
                                            // fields below are written and the screen stays open.
                                            JSONObject json = jsonObject.getJSONObject("resultContent");
                                            String sex = json.getString("sex");
                                            AppState.identityNumber = idNumber;
                                            AppState.sex = sex;
                                            AppState.name = name.trim().toString();
                                            AppState.isIdentity = true;

                                            JSONObject properties = new JSONObject();
                                            properties.put("用户ID", AppState.userId);
                                            properties.put("用户性别", sex);
                                            properties.put("认证成功", "Y");
                                            ZhugeSDK.getInstance().track(getApplicationContext(), "实名认证", properties);

                                            // With the deposit flag already set the user simply
                                            // returns to the previous screen; otherwise the
                                            // deposit screen is started before this one finishes,
                                            // so back from it does not land here.
                                            if(AppState.isDeposit) {
                                                IdentityAuthenticationActivity.this.finish();
                                            } else {
                                                Intent intent = new Intent(IdentityAuthenticationActivity.this, RechargeDepositActivity.class);
                                                startActivity(intent);
                                                IdentityAuthenticationActivity.this.finish();
                                            }
                                        }else{
                                            ToastUtil.show(IdentityAuthenticationActivity.this, resultMsg);
                                            JSONObject properties = new JSONObject();
                                            properties.put("用户ID", AppState.userId);
                                            properties.put("用户性别", "");
                                            properties.put("认证成功", "N");
                                            ZhugeSDK.getInstance().track(getApplicationContext(), "实名认证", properties);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // Clearing the flag on failure lets the user retry with the
                                    // same input.
                                    isSubmitting = false;
                                    // Falls back to the exception itself if it has no message.
                                    System.out.println(e.getMessage());
                                    ToastUtil.show(IdentityAuthenticationActivity.this, e.getMessage() != null ? e.getMessage() : e.toString());
                                }
                            });

                }
            }
        });
    }

}
