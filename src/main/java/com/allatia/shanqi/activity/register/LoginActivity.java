/*
 * Logs a user in with a mobile number and a four-character verification code, then stores the
 * session and opens the next registration step. The get-code click validates the number, disables
 * itself and calls requestVerificationCode; a successful send starts a 60-second countdown whose
 * finish re-enables the button, and sets codeRequested, which changes how the phone watcher
 * restyles the buttons. The code watcher enables login only at exactly four characters, and the
 * login click re-checks agreement, number and code before login posts them with device details and
 * a signature. A 200 reply fills AppState and preferences, then routes on the identity and deposit
 * flags.
 */
package com.allatia.shanqi.activity.register;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.Toast;

import com.allatia.common.ApiUrls;
import com.allatia.common.AppState;
import com.allatia.util.ToastUtil;
import com.allatia.util.DeviceInfoUtil;
import com.allatia.util.LoadingDialogUtil;
import com.allatia.util.LogUtil;
import com.allatia.util.SignUtils;
import com.allatia.shanqi.R;
import com.allatia.shanqi.activity.base.BaseAppComActivity;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 登录
 *
 */
public class LoginActivity extends BaseAppComActivity implements View.OnClickListener {
    // 登录手机号
    private String phoneNum;

    private CheckBox agreeCheckBox;
    private TextView userAgreementText;
    private EditText phoneInput;
    private EditText codeInput;
    private Button loginButton;
    private TextView getCodeText;
    private ImageView numberDeleteButton;
    /**
     * Created in onCreate, started only from a successful code request, and cancelled in
     * onDestroy; it runs 60 seconds in 1-second ticks.
     */
    private CountDownTimer countDownTimer;
    // 验证码请求标志
    private boolean codeRequested = false;
    // 验证码错误次数
    private int wrongCodeCount = 0;

    /**
     * Blocks the screen during login: built non-cancelable in initProgressDialog and dismissed
     * only by the login callbacks.
     */
    private ProgressDialog progressDialog;
    /**
     * Created lazily on the first showLoadingDialog call and reused afterwards.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initViews must run first because the countdown callbacks write to getCodeText, which
        // initViews assigns; the timer itself is only started after a server reply.
        initViews();
        initProgressDialog();
        //验证码请求倒计时
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // l is the remaining milliseconds, so 59000 shows "59s"; integer division drops
                // the fraction, so 58500 shows "58s".
                getCodeText.setText(l / 1000 + "s");
            }

            @Override
            public void onFinish() {
                getCodeText.setEnabled(true);
                getCodeText.setText(R.string.verification_code);
                getCodeText.setBackgroundResource(R.drawable.register_activity_login2);
                // Setting codeRequested here too means that once any countdown ends, the phone
                // watcher's second branch no longer runs; nothing sets the flag back to false.
                codeRequested = true;
            }
        };
    }

    /**
     * 加载页面
     */
    private void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tvHeadTitle);
        tvTitle.setText(R.string.mobile_phone_verification);

        LinearLayout layoutLeft = (LinearLayout) findViewById(R.id.layoutLeft);
        layoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.this.finish();
            }
        });

        agreeCheckBox = (CheckBox) findViewById(R.id.checkBox);
        phoneInput = (EditText) findViewById(R.id.etPhoneNum);
        codeInput = (EditText) findViewById(R.id.etCode);
        numberDeleteButton = (ImageView) findViewById(R.id.number_delete);
        numberDeleteButton.setOnClickListener(this);
        phoneInput.setFocusable(true);
        phoneInput.setFocusableInTouchMode(true);
        // Focus goes to the phone field first; the keyboard is then requested 500 ms later from a
        // background java.util.Timer thread.
        phoneInput.requestFocus();

        //进入页面自动弹出软键盘
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) phoneInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(phoneInput, 0);
            }
        }, 500);

        //监听号码输入框状态
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This local shadows the phoneNum field, which only the login click sets.
                // loginButton and getCodeText are assigned at the end of initViews, and the
                // watcher only runs on edits made after setup.
                String phoneNum = phoneInput.getText().toString().trim();
                // An empty number hides the delete icon, disables login and greys the get-code
                // button. A non-empty number restyles the buttons only while codeRequested is
                // false; after a code has been sent, edits to the number leave them as they are.
                if ("".equals(phoneNum) && phoneNum != null) {
                    numberDeleteButton.setVisibility(View.GONE);
                    loginButton.setEnabled(false);
                    getCodeText.setBackgroundResource(R.drawable.register_activity_login4);
                } else if (phoneNum.length() >= 1 && codeRequested == false) {
                    loginButton.setEnabled(false);
                    numberDeleteButton.setVisibility(View.VISIBLE);
                    getCodeText.setBackgroundResource(R.drawable.register_activity_login2);
                }
            }
        });

        //监听验证码框状态
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String phoneCode = codeInput.getText().toString().trim();
                // Only the code length decides the login button: 0 to 3 characters disable it,
                // exactly 4 enable it, and longer text matches no branch, so typing "12345" after
                // "1234" leaves the button enabled.
                if ("".equals(phoneCode) && phoneCode != null) {
                    loginButton.setBackgroundResource(R.drawable.register_activity_login4);
                    loginButton.setEnabled(false);
                }else if(phoneCode.length() < 4){
                    loginButton.setBackgroundResource(R.drawable.register_activity_login4);
                    loginButton.setEnabled(false);
                }
                 else if (phoneCode.length() == 4) {
                    loginButton.setEnabled(true);
                    loginButton.setBackgroundResource(R.drawable.register_activity_login2);
                }
            }
        });
        userAgreementText = (TextView) findViewById(R.id.user_agreement_textview);
        userAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the agreement screen on top of this one, passing its heading through the
                // "title" extra.
                MobclickAgent.onEvent(LoginActivity.this, "Register02_UserAgreement");
                Intent intent = new Intent(LoginActivity.this, UserAgreementActivity.class);
                intent.putExtra("title", "用户协议");
                startActivity(intent);
            }
        });
        loginButton = (Button) findViewById(R.id.btStart);
        loginButton.setOnClickListener(this);

        getCodeText = (TextView) findViewById(R.id.tvGetCode);
        getCodeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //点击号码删除按钮
            case R.id.number_delete:
                // Clearing the text also fires the phone watcher's empty branch, which disables
                // login and greys the get-code button.
                phoneInput.getText().clear();
                numberDeleteButton.setVisibility(View.GONE);
                break;
            //点击获取验证码
            case R.id.tvGetCode:
                // The get-code path trims the number before validating and sending it, while the
                // login path below uses the raw text, so a number with surrounding spaces can get
                // a code but fails the login check.
                if (!isValidPhone(phoneInput.getText().toString().trim())) {
                    Toast.makeText(LoginActivity.this, R.string.first_input_02, Toast.LENGTH_SHORT).show();
                } else{
                    // The button stays disabled until the code request replies: an error or an
                    // unaccepted send re-enables it, and a successful one keeps it off until the
                    // countdown finishes.
                    String phoneNum = phoneInput.getText().toString().trim();
                    //首先禁止请求按钮
                    getCodeText.setEnabled(false);
                    //获取焦点，首先在验证码栏获取用户输入的四位验证码
                    codeInput.requestFocus();
                    //请求验证码
                    requestVerificationCode(phoneNum);
                    //友盟统计
                    MobclickAgent.onEvent(LoginActivity.this, "Register02_GetCode");
                }
                break;
            //点击登录
            case R.id.btStart:
                // The raw number is copied into the phoneNum field because the login callback
                // reads the field, not its parameter, when saving the number to preferences and
                // AppState.
                String phone_num = phoneInput.getText().toString();
                phoneNum = phone_num;
                String phoneCode = codeInput.getText().toString();
                // Checks run in this order and stop at the first failure: agreement box, number
                // format, empty code, code shorter than 4. A code longer than 4 characters passes
                // and is sent as typed.
                if (!agreeCheckBox.isChecked()) {
                    Toast.makeText(LoginActivity.this, R.string.first_input_01, Toast.LENGTH_SHORT).show();
                    MobclickAgent.onEvent(LoginActivity.this, "Register02_CheckBox");
                } else if (!isValidPhone(phone_num)) {
                    Toast.makeText(LoginActivity.this, R.string.first_input_02, Toast.LENGTH_SHORT).show();
                } else if ("".equals(phoneCode)) {
                    Toast.makeText(LoginActivity.this, R.string.first_input_03, Toast.LENGTH_SHORT).show();
                }else if(!"".equals(phoneCode) && phoneCode.length() < 4){
                    Toast.makeText(LoginActivity.this, R.string.first_input_08, Toast.LENGTH_SHORT).show();
                }
                else {
                    login(phone_num, phoneCode);
                    MobclickAgent.onEvent(LoginActivity.this, "Register02_Login");
                }

                break;
            default:
                break;
        }
    }

    /**
     * 实例化登录进度条
     */
    private void initProgressDialog() {
        // The message set here is replaced with "正在登录" in login before the dialog is shown; since
        // it cannot be cancelled, it stays until a login callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("还车中请稍后...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
    }

    /**
     * 正则表达式判断手机
     *
     * @param str
     * @return
     */
    public static boolean isValidPhone(String str) {
        // An 11-digit number starting with 1. The commas inside the class are literal characters,
        // so the second character may be 3, 4, 5, 6, 7, 8, 9 or a comma. For example, "13812345678"
        // matches and "12812345678" does not.
        Pattern p = Pattern.compile("^[1][3,4,5,6,7,8,9][0-9]{9}$");
        // matches() requires the whole string to fit, so leading or trailing spaces make the
        // number invalid.
        Matcher m = p.matcher(str);
        boolean b = m.matches();

        return b;
    }

    private void showLoadingDialog(String msg) {
        // msg is used only when the dialog is first created; later calls reuse the existing dialog
        // with its original message.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogUtil.createLoadingDialog(this, msg);
        }
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        // The null check lets this be called before any loading dialog was shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 点击登录方法
     *
     * @param phoneNum
     * @param code
     */
    private void login(final String phoneNum, String code) {
        // The dialog blocks input until a callback dismisses it, either in the finally block of
        // onResponse or in onError.
        progressDialog.setMessage("正在登录");
        progressDialog.show();
        // These key=value strings match the POST fields below in content and order and are what
        // the sign covers; the device values are read again for the body, so a field added to the
        // body should be added here too. If signing throws, the request is posted with an empty
        // sign.
        List<String> params = new ArrayList<>();
        params.add("username=" + phoneNum);
        params.add("code=" + code);
        params.add("device=android");
        params.add("deviceMode=" + android.os.Build.MODEL);
        params.add("deviceVersion=" + Build.VERSION.RELEASE);
        params.add("deviceImei=" + DeviceInfoUtil.getImei(this));
        params.add("appVersion=" + DeviceInfoUtil.getAppVersion(this));
        String sign = "";
        try {
            sign = SignUtils.sign(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils
                .post()
                .url(ApiUrls.loginUrl)
                .addParams("username", phoneNum)
                .addParams("code", code)
                .addParams("device", "android")
                .addParams("deviceMode", android.os.Build.MODEL)
                .addParams("deviceVersion", android.os.Build.VERSION.RELEASE)
                .addParams("deviceImei", DeviceInfoUtil.getImei(this))
                .addParams("appVersion", DeviceInfoUtil.getAppVersion(this))
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.log("登录:", "" + response);
                        String resultCode;
                        String resultMsg;
                        try {
                            // Every getString and getBoolean below throws JSONException if its key
                            // is missing; the catch only prints, and finally still dismisses the
                            // dialog, so a partial reply leaves some AppState fields updated and
                            // the screen open.
                            JSONObject jsonObject = new JSONObject(response);
                            resultCode = jsonObject.getString("resultCode");
                            if ("200".equals(resultCode)) {
                                resultMsg = jsonObject.getString("resultMsg");
                                Toast.makeText(LoginActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                                JSONObject json = jsonObject.getJSONObject("resultContent");
                                String token = json.getString("token");
                                String userId = json.getString("userId");
                                String userSex = json.getString("sex");
                                AppState.sex = userSex;
                                AppState.token = token;
                                AppState.sn = json.getString("sn");
                                AppState.orderStatus = json.getString("orderStatus");
                                AppState.paymentStatus = json.getString("paymentStatus");
                                AppState.isDeposit = json.getBoolean("isDeposit");
                                AppState.isIdentity = json.getBoolean("isIdentity");
                                AppState.isPhone = json.getBoolean("isPhone");
                                // zmCredit is the one optional field: optBoolean yields false when
                                // it is absent instead of throwing.
                                AppState.zmCredit = json.optBoolean("zmCredit");
                                AppState.username = json.getString("username");
                                AppState.name = json.getString("name");
                                AppState.nickname = json.getString("nickname");
                                AppState.headImg = json.getString("headImg");
                                AppState.memberType = json.getString("memberType");
                                AppState.identityNumber = json.getString("identityNumber");
                                AppState.isLoggedIn = true;
                                AppState.userId = userId;
                                // Only the token, user id, the two status flags and the phone
                                // number are persisted; commit writes them synchronously before
                                // the screen moves on.
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("token", token);
                                editor.putString("userId", userId);
                                editor.putBoolean("isDeposit", AppState.isDeposit);
                                editor.putBoolean("isIdentity", AppState.isIdentity);
                                // LoginActivity.this.phoneNum is the field set from the raw input
                                // in onClick, not the login parameter of the same name.
                                editor.putString("phoneNum", LoginActivity.this.phoneNum);
                                editor.commit();
                                AppState.phoneNum = LoginActivity.this.phoneNum;
                                JSONObject properties = new JSONObject();
                                properties.put("name", LoginActivity.this.phoneNum);
                                properties.put("gender", AppState.sex);
                                ZhugeSDK.getInstance().identify(getApplicationContext(), userId, properties);
                                JSONObject properties1 = new JSONObject();
                                properties1.put("用户ID", userId);
                                properties1.put("用户实名状态", AppState.isIdentity ? "Y" : "N");
                                properties1.put("用户押金缴纳状态", AppState.isDeposit ? "Y" : "N");
                                ZhugeSDK.getInstance().track(getApplicationContext(), "登录闪骑", properties1);
                                // Without identity the user goes to identity authentication, with
                                // identity but no deposit to the deposit screen, and with both
                                // nothing is started. In every case this screen finishes, so back
                                // does not return to it.
                                if (AppState.isIdentity) {
                                    //如果用户已经实名并且用户押金没缴纳，就跳到缴纳押金页面
                                    if (!AppState.isDeposit) {
                                        Intent intent = new Intent(LoginActivity.this, RechargeDepositActivity.class);
                                        startActivity(intent);
                                    }
                                } else {
                                    //如果用户未实名，就去实名认证
                                    Intent intent = new Intent(LoginActivity.this, IdentityAuthenticationActivity.class);
                                    startActivity(intent);
                                }
                                LoginActivity.this.finish();
                            }else if("400".equals(resultCode)){
                                AppState.isLoggedIn = false;
                                if (wrongCodeCount < 3) {
                                    resultMsg = jsonObject.getString("resultMsg");
                                    Toast.makeText(LoginActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(LoginActivity.this, "验证码错误次数过多，请重新获取", Toast.LENGTH_SHORT).show();
                                }
                                wrongCodeCount++;
                            }else{
                                // Other codes show the server message and leave AppState and
                                // preferences unchanged.
                                resultMsg = jsonObject.getString("resultMsg");
                                ToastUtil.show(LoginActivity.this, resultMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally{
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only dismisses the dialog and shows a timeout message;
                        // AppState is left as it was.
                        progressDialog.dismiss();
                        ToastUtil.show(LoginActivity.this,"网络超时，请重新登录");
                    }
                });
    }

    /**
     * 请求验证码方法
     *
     * @param phoneNum
     */
    private void requestVerificationCode(String phoneNum) {
        // The sign covers only the username pair, matching the single data field posted; if
        // signing throws, an empty sign is sent.
        List<String> params = new ArrayList<>();
        params.add("username=" + phoneNum);
        String sign = "";
        try {
            sign = SignUtils.sign(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .post()
                .url(ApiUrls.sendCodeUrl)
                .addParams("username", phoneNum)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.log("获取验证码:", "" + response);
                        String resultMsg;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Success is detected by the message text "发送成功", not by resultCode;
                            // the throttling message "请勿频繁获取" is shown reworded, and every other
                            // message is shown as received.
                            resultMsg = jsonObject.getString("resultMsg").equals("请勿频繁获取") ? "验证码一分钟内不能重复发送" : jsonObject.getString("resultMsg");
                            Toast.makeText(LoginActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
                            if (jsonObject.getString("resultMsg").equals("发送成功")) {
                                // On success the button stays disabled and greyed while the
                                // 60-second countdown runs, and codeRequested is set, so later
                                // number edits stop restyling the buttons.
                                getCodeText.setBackgroundResource(R.drawable.register_activity_login4);
                                countDownTimer.start();
                                codeRequested = true;
                            } else {
                                // Any other message re-enables the button at once so the user can
                                // try again; a body that fails to parse reaches neither branch and
                                // leaves the button disabled.
                                getCodeText.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A transport failure re-enables the button, since no countdown was
                        // started.
                        Toast.makeText(LoginActivity.this, R.string.http_error, Toast.LENGTH_SHORT).show();
                        getCodeText.setEnabled(true);
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls, which would otherwise keep writing
        // to this activity's views after it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
