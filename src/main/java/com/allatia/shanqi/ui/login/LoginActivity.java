/*
 * Runs the sign-in screen that uses a phone number and an SMS code. Tapping get-code checks the
 * phone format and posts a signed request. When the server replies "发送成功", a 60-second countdown
 * keeps that button locked. Text watchers enable login only once the code has four or more
 * characters. The login tap repeats those checks and posts a signed request with device details. A
 * "200" reply fills GlobalState and SharedPreferences, reports to analytics, opens identity or
 * deposit screens based on two flags, and closes this screen. The fields codeSent, errorCount and
 * phoneNumber are shared between the click handlers and the network callbacks.
 */
package com.allatia.shanqi.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.util.DeviceUtils;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.common.util.SharedPrefUtils;
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.allatia.shanqi.ui.register.IdentityAuthenticationActivity;
import com.allatia.shanqi.ui.register.RechargeDepositActivity;
import com.allatia.shanqi.mvp.ui.UserAgreementActivity;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 登录页面
 */
public class LoginActivity extends BaseAppComActivity implements View.OnClickListener {

    private TextView agreementView;
    private EditText phoneEdit;//手机号码
    private EditText codeEdit;//验证码
    private TextView getCodeView;//获取验证码
    private Button loginButton;//登录
    private ImageView clearButton;//输入框清空
    private CheckBox checkBox;//同意用户协议

    /**
     * Holds the phone text captured when login is pressed; the success handler saves this value,
     * not the server's username, as "phoneNum" and newPhone.
     */
    private String phoneNumber;
    /**
     * Built in onCreate, started only by a successful code reply, and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;//计时器
    /**
     * Set true after a successful send and again when the countdown ends. Once it is true, the
     * phone watcher's non-empty branch does nothing, so the clear button and get-code background
     * stop following the typed text.
     */
    private boolean codeSent = false;// 验证码是否已经发出
    /**
     * Counts "400" login replies and is only ever incremented here, so it spans every attempt
     * while this activity lives.
     */
    private int errorCount = 0;//验证码错误次数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up views by id.
        setContentView(R.layout.activity_login);
        getWindow().setBackgroundDrawable(null);
        initViews();

        // 60000 ms in total with a 1000 ms tick. Integer division turns 59999 ms into "59s", so
        // the label counts down from about 59 to 1.
        countDownTimer = new CountDownTimer(60000, 1000) {// 参数为总时间和间隔时间
            @Override
            public void onTick(long millisUntilFinished) { // 每个计时间隔自动调用
                getCodeView.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() { // 计时完毕时自动调用
                // Re-enables the button that was disabled on tap and relabels it for a resend.
                getCodeView.setEnabled(true);
                getCodeView.setText("重发验证码");
                getCodeView.setBackgroundResource(R.drawable.register_activity_login2);
                codeSent = true;
            }
        };
    }

    /**
     * Binds views and listeners. The watchers refer to loginButton and getCodeView, which are
     * assigned at the end of this method, but they only run on later text changes.
     */
    private void initViews() {
        TextView tvHeadTitle = (TextView) findViewById(R.id.tvHeadTitle);
        tvHeadTitle.setText(R.string.mobile_phone_verification);
        LinearLayout layoutLeft = (LinearLayout) findViewById(R.id.layoutLeft);
        layoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        checkBox = (CheckBox) findViewById(R.id.checkBox);
        phoneEdit = (EditText) findViewById(R.id.etPhoneNum);
        codeEdit = (EditText) findViewById(R.id.etCode);

        clearButton = (ImageView) findViewById(R.id.number_delete);
        clearButton.setOnClickListener(this);

        phoneEdit.setFocusable(true);
        phoneEdit.setFocusableInTouchMode(true);
        phoneEdit.requestFocus();

        // After 500 ms, shows the keyboard for the focused phone field from a java.util.Timer
        // thread rather than the UI thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) phoneEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phoneEdit, 0);
            }
        }, 500);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty phone field hides the clear button, disables login and switches the
                // get-code background.
                String str = phoneEdit.getText().toString().trim();
                if ("".equals(str)) {
                    clearButton.setVisibility(View.GONE);
                    loginButton.setEnabled(false);
                    getCodeView.setBackgroundResource(R.drawable.register_activity_login4);
                } else {
                    // In this branch the length is always at least 1, so only codeSent decides
                    // whether anything happens. Login stays disabled here; only the code watcher
                    // ever enables it.
                    if (str.length() >= 1 && !codeSent) {
                        clearButton.setVisibility(View.VISIBLE);
                        loginButton.setEnabled(false);
                        getCodeView.setBackgroundResource(R.drawable.usecar_bg_selector);
                    }
                }
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = codeEdit.getText().toString().trim();
                // && binds before ||, and an empty string already has length 0, so this reduces to
                // length < 4. For example, "123" disables login and "1234" enables it.
                if ("".equals(str) && str != null || str.length() < 4) {
                    loginButton.setBackgroundResource(R.drawable.register_activity_login4);
                    loginButton.setEnabled(false);
                } else if (str.length() >= 4) {
                    loginButton.setEnabled(true);
                    loginButton.setBackgroundResource(R.drawable.register_activity_login2);
                }
            }
        });

        agreementView = (TextView) findViewById(R.id.user_agreement_textview);
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs an analytics event, then opens the agreement screen with a title and a
                // source tag.
                MobclickAgent.onEvent(LoginActivity.this, "Register02_UserAgreement");
                Intent intent = new Intent(LoginActivity.this, UserAgreementActivity.class);
                intent.putExtra("title", "用户协议");
                intent.putExtra("from", "User_Agreement");
                startActivity(intent);
            }
        });

        loginButton = (Button) findViewById(R.id.btStart);
        loginButton.setOnClickListener(this);
        getCodeView = (TextView) findViewById(R.id.tvGetCode);
        getCodeView.setOnClickListener(this);
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.number_delete:
                // Clearing the text also fires the phone watcher's empty branch.
                phoneEdit.getText().clear();
                clearButton.setVisibility(View.GONE);
                break;
            case R.id.tvGetCode://获取验证码

                // The trimmed text is used here, but the login path checks untrimmed text. With
                // the anchored pattern, surrounding spaces pass here but fail at login.
                String phoneStr = phoneEdit.getText().toString().trim();
                if (!isValidPhone(phoneStr)) {
                    ToastUtils.showShortRes(LoginActivity.this, R.string.first_input_02);
                    return;
                }

                // Disabled before the request. It comes back on a network error, on a reply other
                // than "发送成功", or when the countdown finishes.
                getCodeView.setEnabled(false);
                codeEdit.requestFocus();
                requestCode(phoneStr);
                MobclickAgent.onEvent(LoginActivity.this, "Register02_GetCode");
                break;
            case R.id.btStart://登录
                // Checks run in this order: agreement box, phone format, empty code, then a code
                // shorter than 4. Each failure shows its own toast and stops before any request.
                String phone = phoneEdit.getText().toString();
                phoneNumber = phone;
                String code = codeEdit.getText().toString();
                if (!checkBox.isChecked()) {
                    ToastUtils.showShortRes(LoginActivity.this, R.string.first_input_01);
                    MobclickAgent.onEvent(LoginActivity.this, "Register02_CheckBox");
                    return;
                }
                if (!isValidPhone(phone)) {
                    ToastUtils.showShortRes(LoginActivity.this, R.string.first_input_02);
                    return;
                }
                if ("".equals(code)) {
                    ToastUtils.showShortRes(LoginActivity.this, R.string.first_input_03);
                    return;
                }
                if (!"".equals(code) && code.length() < 4) {
                    ToastUtils.showShortRes(LoginActivity.this, R.string.first_input_08);
                    return;
                }
                login(phone, code);
                MobclickAgent.onEvent(LoginActivity.this, "Register02_Login");
                break;
        }
    }

    /**
     * Matches 11 digits starting with 1 and then one of 3,4,5,6,7,8,9. The comma inside the class is a
     * literal character too, so "1," followed by nine digits also passes.
     */
    public static boolean isValidPhone(@NonNull String phone) {
        String pattern = "^[1][3,4,5,6,7,8,9][0-9]{9}$";
        // The pattern is compiled on every call. For example, "13812345678" matches, but
        // "12812345678" fails on its second digit.
        return Pattern.compile(pattern).matcher(phone).matches();
    }

    /**
     * 登录
     */
    private void login(String phone, String code) {
        // The dialog is closed in onError, or in the finally block of the response handler.
        showLoadingDialog("正在登录");
        String phoneModel = "未知";
        String systemVersion = "未知";
        String deviceImei = "";
        // If reading Build throws, the model falls back to "未知".
        try {
            phoneModel = android.os.Build.MODEL; // 手机型号
            systemVersion = android.os.Build.VERSION.RELEASE; // 系统版本
        } catch (Exception e) {
            phoneModel = "未知";
        }
        // Builds "key=value" strings for StrUtils.signParams. The request body reads Build and
        // DeviceUtils again for the same values instead of reusing these locals.
        List<String> params = new ArrayList<>();
        params.add("username=" + phone);
        params.add("code=" + code);
        params.add("device=android");

        params.add("deviceMode=" + phoneModel);
        params.add("deviceVersion=" + systemVersion);
        deviceImei = DeviceUtils.getDeviceId2(this);
        params.add("deviceImei=" + deviceImei);
        params.add("appVersion=" + DeviceUtils.getAppVersionName(this));
        // Stays "" if signing throws UnsupportedEncodingException; the request is still sent.
        String sign = "";
        try {
            sign = StrUtils.signParams(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = ApiUrls.LOGIN_URL;
        OkHttpUtils
                .post()
                .url(url)
                .addParams("username", phone)
                .addParams("code", code)
                .addParams("device", "android")
                .addParams("deviceMode", android.os.Build.MODEL)
                .addParams("deviceVersion", android.os.Build.VERSION.RELEASE)
                .addParams("deviceImei", DeviceUtils.getDeviceId2(this))
                .addParams("appVersion", DeviceUtils.getAppVersionName(this))
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        // The callback's response arrives as Object and is cast to String for
                        // parsing.
                        handleLoginResponse((String) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Any failure, whatever its cause, gets the same network-timeout toast.
                        dismissLoadingDialog();
                        ToastUtils.showShort(LoginActivity.this, "网络超时，请重新登录");
                    }

                    public void handleLoginResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing resultCode throws JSONException, which is caught below,
                            // and the dialog still closes in finally.
                            String code = jsonObject.getString("resultCode");
                            // 响应中含有 token，只记录结果码
                            LogUtils.log("登录:", code + "");
                            if ("200".equals(code)) {
                                String message = jsonObject.optString("resultMsg");
                                ToastUtils.showShort(LoginActivity.this, message);
                                // getJSONObject requires resultContent to be present. The opt*
                                // calls fill a missing field with "" for strings or false for
                                // booleans.
                                JSONObject contentJsonObj = jsonObject.getJSONObject("resultContent");
                                String optToken = contentJsonObj.optString("token");
                                String userId = contentJsonObj.optString("userId");
                                GlobalState.orderStatus = contentJsonObj.optString("orderStatus");
                                GlobalState.orderSn = contentJsonObj.optString("sn");
                                GlobalState.sex = contentJsonObj.optString("sex");

                                GlobalState.token = optToken;
                                GlobalState.paymentStatus = contentJsonObj.optString("paymentStatus");

                                GlobalState.isDeposit = contentJsonObj.optBoolean("isDeposit");
                                GlobalState.isIdentity = contentJsonObj.optBoolean("isIdentity");
                                GlobalState.zmCredit = contentJsonObj.optBoolean("zmCredit");
                                GlobalState.phone = contentJsonObj.optString("username");
                                GlobalState.realName = contentJsonObj.optString("name");
                                GlobalState.nickname = contentJsonObj.optString("nickname");
                                GlobalState.headImg = contentJsonObj.optString("headImg");
                                GlobalState.memberType = contentJsonObj.optString("memberType");
                                GlobalState.identityNumber = contentJsonObj.optString("identityNumber");
                                GlobalState.isLogin = true;
                                GlobalState.memberId = userId;
                                GlobalState.userId = userId;

                                // Persists token, userId, both status flags and the phone typed at
                                // login tap.
                                SharedPrefUtils.save(mContext, "token", optToken);
                                SharedPrefUtils.save(mContext, "userId", userId);
                                SharedPrefUtils.save(mContext, "isDeposit", GlobalState.isDeposit);
                                SharedPrefUtils.save(mContext, "isIdentity", GlobalState.isIdentity);
                                SharedPrefUtils.save(mContext, "phoneNum", phoneNumber);
                                GlobalState.newPhone = phoneNumber;

                                // 诸葛统计用户信息
                                JSONObject userInfo = new JSONObject();
                                userInfo.put("name", phoneNumber);
                                userInfo.put("gender", GlobalState.sex);
                                userInfo.put("memberType", GlobalState.memberType);
                                ZhugeSDK.getInstance().identify(getApplicationContext(), userId, userInfo);
                                JSONObject event = new JSONObject();
                                event.put("用户ID", userId);
                                event.put("用户实名状态", GlobalState.isIdentity ? "Y" : "N");
                                event.put("用户押金缴纳状态", GlobalState.isDeposit ? "Y" : "N");
                                ZhugeSDK.getInstance().track(getApplicationContext(), "登录闪骑", event);

                                // If identity is true and deposit is true, no screen is opened and
                                // finish returns to the previous one. If identity is true and
                                // deposit is false, the deposit screen opens. If identity is
                                // false, the identity screen opens whatever the deposit flag is.
                                if (GlobalState.isIdentity) {
                                    if (!GlobalState.isDeposit) {
                                        Intent mIntent = new Intent(LoginActivity.this, RechargeDepositActivity.class);
                                        startActivity(mIntent);
                                    }
                                } else {
                                    Intent intent = new Intent(LoginActivity.this, IdentityAuthenticationActivity.class);
                                    startActivity(intent);
                                }
                                finish();
                            } else if ("400".equals(code)) {
                                GlobalState.isLogin = false;
                                // For errorCount 0, 1 and 2 the server message is shown. From the
                                // fourth "400" reply on, a fixed message asks for a new code.
                                if (errorCount < 3) {
                                    String msg = jsonObject.getString("resultMsg");
                                    ToastUtils.showShort(LoginActivity.this, msg);
                                } else {
                                    ToastUtils.showShort(LoginActivity.this, "验证码错误次数过多，请重新获取");
                                }
                                errorCount++;
                            } else {
                                // Any other resultCode only shows the server message and leaves
                                // the screen open.
                                String msg = jsonObject.getString("resultMsg");
                                ToastUtils.showShort(LoginActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Runs for every parsed or unparsable reply, so the loading dialog
                            // never stays open after onResponse.
                            dismissLoadingDialog();
                        }
                    }
                });
    }

    /**
     * 获取验证码
     */
    private void requestCode(String phone) {
        // Only username is signed for the code request.
        List<String> params = new ArrayList<>();
        params.add("username=" + phone);
        String sign = "";
        try {
            sign = StrUtils.signParams(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .post()
                .url(ApiUrls.GET_CODE_URL)
                .addParams("username", phone)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleCodeResponse((String) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShortRes(LoginActivity.this, R.string.http_error);
                        // Re-enabled so the user can retry at once, because the countdown was
                        // never started.
                        getCodeView.setEnabled(true);
                    }

                    public void handleCodeResponse(String response, int id) {
                        LogUtils.log("获取验证码:", response + "");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The throttle reply "请勿频繁获取" is shown as a one-minute message; any
                            // other resultMsg is shown as-is.
                            ToastUtils.showShort(LoginActivity.this,
                                    jsonObject.getString("resultMsg").equals("请勿频繁获取") ? "验证码一分钟内不能重复发送" : jsonObject.getString("resultMsg"));
                            // Only the exact text "发送成功" starts the countdown. Anything else
                            // re-enables the button immediately.
                            if (jsonObject.getString("resultMsg").equals("发送成功")) {
                                getCodeView.setBackgroundResource(R.drawable.register_activity_login4);
                                countDownTimer.start();
                                codeSent = true;
                            } else {
                                getCodeView.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the views after destroy.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
