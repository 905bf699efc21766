/*
 * Phone-number login screen: the user enters a mobile number, requests an SMS code, types the
 * code, ticks the agreement box and logs in. Clicks go through onClick, which validates with
 * isValidPhone and then calls requestVerifyCode or login. Two TextWatchers keep the delete icon
 * and the start button's enabled state in step with the inputs. requestVerifyCode starts the
 * 60-second countDownTimer after a successful send, and the timer and the request share codeSent
 * and getCodeView's enabled state. A successful login copies the reply into AppConfig and SpUtils,
 * reports to the analytics SDKs, then opens the next screen according to identity and deposit
 * status and finishes.
 */
package com.allatia.shanqi.mvp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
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
import com.allatia.shanqi.http.HttpManager;
import com.allatia.shanqi.http.callback.JsonCallback;
import com.allatia.shanqi.common.util.DeviceInfoUtils;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.common.util.SignUtils;
import com.allatia.shanqi.common.util.SpUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.AppConfig;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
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

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseAppComActivity implements View.OnClickListener{

    /**
     * startButton and getCodeView are assigned at the end of initViews, yet both watchers use
     * them; this works because the watchers fire only on text changes after initViews has
     * returned.
     */
    private Button startButton;
    private TextView getCodeView;
    private TextView agreementView;

    private CheckBox agreementCheckBox;
    private EditText phoneEdit;
    private EditText codeEdit;
    private ImageView deleteView;

    private CountDownTimer countDownTimer;
    /**
     * Set true once a code has been sent or the countdown has run out. From then on the phone
     * watcher's non-empty branch is skipped, so typing no longer shows the delete icon or resets
     * the get-code background.
     */
    private boolean codeSent = false;
    /**
     * Counts "400" login replies and is not reset anywhere in this class, so after the third wrong
     * code every later one shows the fixed message.
     */
    private int errorCount=0;//验证错误次数

    /**
     * Raw, untrimmed text of the phone field, captured when start is clicked; onSuccess saves this
     * value rather than re-reading the field.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setBackgroundDrawable(null);

        initViews();

        // Runs 60000 ms and ticks every 1000 ms. It is created here but started only by
        // requestVerifyCode after a "发送成功" reply.
        countDownTimer = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so with 45300 ms left the label reads "45s".
                getCodeView.setText(millisUntilFinished/1000+"s");
            }
            @Override
            public void onFinish() {
                // Re-enables the button that onClick disabled before the request and relabels it
                // for a resend.
                getCodeView.setEnabled(true);
                getCodeView.setText("重发验证码");
                getCodeView.setBackgroundResource(R.drawable.register_activity_login2);
                codeSent = true;
            }
        };
    }

    private void initViews() {

        TextView title= (TextView) findViewById(R.id.tvHeadTitle);
        title.setText(R.string.mobile_phone_verification);

        ((LinearLayout) findViewById(R.id.layoutLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭当前界面，加载 MainActivity界面
                startActivity(new Intent(mContext, MainActivity.class));
                finish();
            }
        });

        agreementCheckBox = (CheckBox) findViewById(R.id.checkBox);
        phoneEdit = (EditText) findViewById(R.id.etPhoneNum);
        codeEdit = (EditText) findViewById(R.id.etCode);
        deleteView = (ImageView) findViewById(R.id.number_delete);
        deleteView.setOnClickListener(this);

        phoneEdit.setFocusable(true);
        phoneEdit.setFocusableInTouchMode(true);
        phoneEdit.requestFocus();

        //延迟弹起软键盘
        new Timer().schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputMethodManager =
                        (InputMethodManager)phoneEdit.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(phoneEdit, 0);
            }},500);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field again instead of s and trims it, so a number made only of spaces
                // counts as empty.
                String phoneNum = phoneEdit.getText().toString().trim();
                if (phoneNum.equals("")){
                    deleteView.setVisibility(View.GONE);
                    startButton.setEnabled(false);
                    // This is the same background the get-code view gets while the countdown runs.
                    getCodeView.setBackgroundResource(R.drawable.register_activity_login4);
                }else if (phoneNum.length()>=1 && !codeSent){
                    deleteView.setVisibility(View.VISIBLE);
                    startButton.setEnabled(false);
                    getCodeView.setBackgroundResource(R.drawable.usecar_bg_selector);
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
                // Start is enabled only with at least 4 trimmed code characters and a valid phone,
                // for example "1234" with "13812345678". A long enough code with an invalid phone
                // matches neither branch and leaves the button as it was.
                String codeNum = codeEdit.getText().toString().trim();
                if (("".equals(codeNum)&& codeNum!=null) || codeNum.length()<4){
                    startButton.setBackgroundResource(R.drawable.register_activity_login4);
                    startButton.setEnabled(false);
                }else if (codeNum.length()>=4 && isValidPhone(phoneEdit.getText().toString().trim())){
                    startButton.setEnabled(true);
                    startButton.setBackgroundResource(R.drawable.register_activity_login2);
                }
            }
        });

        agreementView = (TextView) findViewById(R.id.user_agreement_textview);
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(LoginActivity.this,"Register02_UserAgreement");

                Intent intent = new Intent(LoginActivity.this,UserAgreementActivity.class);
                intent.putExtra("title","用户协议");
                intent.putExtra("from","User_Agreement");
                startActivity(intent);
            }
        });

        startButton = (Button) findViewById(R.id.btStart);
        startButton.setOnClickListener(this);

        getCodeView = (TextView) findViewById(R.id.tvGetCode);
        getCodeView.setOnClickListener(this);
    }


    /**
     * 简单点击事件实现
     * @param v
     */
    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()){
            case R.id.btStart:     //开始手机登录
                phoneNumber = phoneEdit.getText().toString();
                String verificationCode = codeEdit.getText().toString();
                // Checks run in order: agreement box, phone format, empty code, then a code
                // shorter than 4. Only the first failure is toasted, and login runs only when all
                // of them pass.
                if (!agreementCheckBox.isChecked()){
                    ToastUtils.show(this, R.string.first_input_01);
                    MobclickAgent.onEvent(LoginActivity.this,"Register02_CheckBox");
                }else if (!isValidPhone(phoneNumber) && !TextUtils.isEmpty(phoneNumber)){
                    ToastUtils.show(this, R.string.first_input_02);
                } else if (("".equals(verificationCode))){
                    ToastUtils.show(this, R.string.first_input_03);
                }else if (("".equals(verificationCode))==false && verificationCode.length()<4){
                    ToastUtils.show(this,R.string.first_input_08);
                }else{
                    //验证码内容合法
                    login(phoneNumber, verificationCode);
                    MobclickAgent.onEvent(LoginActivity.this,"Register02_Login");
                }
                break;
            case R.id.number_delete:  //清空手机号码
                // Clearing the text also fires the phone watcher, whose empty branch disables
                // start and resets the get-code background.
                phoneEdit.getText().clear();
                deleteView.setVisibility(View.GONE);
                break;
            case R.id.tvGetCode: //获取验证码
                // The button is disabled before the request. Only the request's outcome re-enables
                // it, either directly when the reply is not "发送成功" or when the countdown finishes.
                // An onError re-enables it at once.
                String phone = phoneEdit.getText().toString().trim();
                if (!isValidPhone(phone)){
                    ToastUtils.show(this,R.string.first_input_02);
                }else{
                    getCodeView.setEnabled(false);
                    // Moves focus to the code field so the user can type the code as soon as it
                    // arrives.
                    codeEdit.requestFocus();
                    requestVerifyCode(phone);
                    MobclickAgent.onEvent(LoginActivity.this,"Register02_GetCode");
                }
                break;
        }
    }

    /**
     * 检查手机号是否有效
     * @param phone 目标手机号
     * @return 有效结果
     */
    public static boolean isValidPhone(@NonNull String phone) {
        // The commas sit inside the character class, so a comma is also accepted as the second
        // character. The pattern means 11 characters: '1', one of 3/4/5/6/7/8/9/',' and nine digits,
        // for example "13812345678".
        String REGEX_MOBILE = "^[1][3,4,5,6,7,8,9][0-9]{9}$";
        // The pattern is compiled on every call. With the anchors and matches(), the whole string
        // must fit, so a 12-digit "138123456789" fails.
        Pattern mPattern = Pattern.compile(REGEX_MOBILE);
        return mPattern.matcher(phone).matches();
    }


    /**
     * 登录
     */
    private void login(String username,String verifyCode){

        // The dialog is closed by dismissLoading in both onError and onSuccess below.
        showLoading("正在登录");
        String phoneModel,phoneVersion;
        // If reading the Build fields throws, both fall back to "未知", so the request still carries
        // device values.
        try {
            phoneModel = Build.MODEL;
            phoneVersion = Build.VERSION.RELEASE;
        } catch (Exception e) {
            phoneModel = "未知";
            phoneVersion = "未知";
        }

        //参数签名
        List<String> list = new ArrayList<>();
        // Each entry is a "key=value" string, and the list goes to post as built, with the IMEI
        // and app version read from DeviceInfoUtils.
        list.add("username=" + username);
        list.add("code=" + verifyCode);
        list.add("device=android");
        list.add("deviceMode=" + phoneModel);
        list.add("deviceVersion=" + phoneVersion);
        list.add("deviceImei=" + DeviceInfoUtils.getImei(this));
        list.add("appVersion=" + DeviceInfoUtils.getAppVersion(this));

        HttpManager.RequestManager.INSTANCE.getManager().post(mContext,ApiUrls.LOGIN,list,new JsonCallback<JSONObject>(){
            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissLoading();
                ToastUtils.show(LoginActivity.this,"网络超时，请重新登录");
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                dismissLoading();
                // optString never throws, so logging works even when resultCode is missing, unlike
                // the getString below.
                LogUtils.log("登录:", response.optString("resultCode") + "");

                try {
                    // getString throws JSONException when resultCode is absent. The catch at the
                    // end only prints the trace, so the user sees no message, though the loading
                    // dialog is already closed.
                    String resultCode = response.getString("resultCode");
                    if ("200".equals(resultCode)) {//请求成功

                        String resultMsg = response.optString("resultMsg");
                        ToastUtils.show(LoginActivity.this, resultMsg);
                        // getJSONObject throws if resultContent is missing, which skips all of the
                        // storing and navigation below.
                        JSONObject resultContent = response.getJSONObject("resultContent");
                        String token = resultContent.optString("token");
                        String userId = resultContent.optString("userId");
                        // optString and optBoolean return "" or false for missing keys. A reply
                        // without isIdentity, for example, routes the user to identity
                        // authentication below.
                        AppConfig.orderStatus = resultContent.optString("orderStatus");
                        AppConfig.sn = resultContent.optString("sn");
                        AppConfig.sex = resultContent.optString("sex");
                        AppConfig.token = token;
                        AppConfig.paymentStatus = resultContent.optString("paymentStatus");
                        AppConfig.isDeposit = resultContent.optBoolean("isDeposit");
                        AppConfig.isIdentity = resultContent.optBoolean("isIdentity");
                        AppConfig.zmCredit = resultContent.optBoolean("zmCredit");
                        AppConfig.username = resultContent.optString("username");
                        AppConfig.name = resultContent.optString("name");
                        AppConfig.nickname = resultContent.optString("nickname");
                        AppConfig.headImg = resultContent.optString("headImg");
                        AppConfig.memberType = resultContent.optString("memberType");
                        AppConfig.identityNumber = resultContent.optString("identityNumber");
                        AppConfig.campusAuth = resultContent.optString("campusAuth");
                        // These AppConfig values live only in memory. Of them, only token, userId,
                        // isDeposit, isIdentity, phoneNum and campusAuth are written to SpUtils
                        // next.
                        AppConfig.isLogin = true;
                        AppConfig.userId = userId;

                        SpUtils.put(mContext, "token", token);
                        SpUtils.put(mContext,"userId",userId);
                        SpUtils.put(mContext,"isDeposit",AppConfig.isDeposit);
                        SpUtils.put(mContext,"isIdentity",AppConfig.isIdentity);
                        SpUtils.put(mContext,"phoneNum",phoneNumber);
                        SpUtils.put(mContext,"campusAuth",AppConfig.campusAuth);

                        AppConfig.phoneNum = phoneNumber;

                        // 设置用户属性
                        JSONObject object = new JSONObject();
                        object.put("name",phoneNumber);
                        object.put("gender",AppConfig.sex);
                        object.put("memberType",AppConfig.memberType);
                        // Registers userId with the Zhuge SDK together with the phone, gender and
                        // member type as user properties.
                        ZhugeSDK.getInstance().identify(getApplicationContext(),userId,object);

                        // 统计 登录事件
                        JSONObject object5 = new JSONObject();
                        object5.put("用户ID",userId);
                        // Booleans are sent to the login event as "Y"/"N" strings.
                        object5.put("用户实名状态", AppConfig.isIdentity?"Y":"N");
                        object5.put("用户押金缴纳状态",AppConfig.isDeposit?"Y":"N");

                        ZhugeSDK.getInstance().track(getApplicationContext(),"登录闪骑",object5);


                        Intent intent;
                        // Routing works like this: not identified opens
                        // IdentityAuthenticationActivity; identified with no deposit opens
                        // RechargeDepositActivity; both true opens MainActivity. For example,
                        // isIdentity true and isDeposit false opens the deposit screen.
                        if(AppConfig.isIdentity){//判断实名认证
                            if (!AppConfig.isDeposit) {//判断缴纳押金
                                //跳转缴纳押金页面
                                intent = new Intent(LoginActivity.this, RechargeDepositActivity.class);
                                startActivity(intent);
                            }else{
                                intent = new Intent(LoginActivity.this,MainActivity.class);
                                startActivity(intent);
                            }
                        }else{
                            //跳转实名认证界面
                            intent = new Intent(LoginActivity.this, IdentityAuthenticationActivity.class);
                            startActivity(intent);
                        }

                        // Runs for all three routes, so pressing back on the next screen does not
                        // return to login.
                        finish();

                    } else if ("400".equals(resultCode)) {//验证码错误
                        AppConfig.isLogin = false;
                        // errorCount is read before it is incremented, so the first three wrong
                        // codes (counts 0, 1, 2) show the server's resultMsg and the fourth onward
                        // shows the fixed text.
                        if (errorCount<3){
                            String resultMsg = response.getString("resultMsg");
                            ToastUtils.show(LoginActivity.this,resultMsg);
                        }else{
                            ToastUtils.show(LoginActivity.this,"验证码错误次数过多，请重新获取");
                        }
                        errorCount++;
                    } else {    //请求失败
                        // Any other result code just shows the server message, and login state is
                        // left unchanged.
                        String resultMsg = response.getString("resultMsg");
                        ToastUtils.show(LoginActivity.this, resultMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 请求验证码
     * @param username 用户名
     */
    private void requestVerifyCode(String username){
        //参数签名
        List<String> list = new ArrayList<>();
        // Only username is signed, and the same value is sent as a plain parameter beside the
        // signature.
        list.add("username=" + username);
        // If signing throws, sign stays empty and the request is still sent.
        String sign = "";
        try {
            sign = SignUtils.sign(list);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //申请验证码
        OkHttpUtils
                .post()
                .url(ApiUrls.GET_CODE)
                .addParams("username", username)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(LoginActivity.this, R.string.http_error);
                        // A network error leaves no countdown running, so the button is re-enabled
                        // right away.
                        getCodeView.setEnabled(true);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.log("获取验证码:", response + "");
                        JSONObject myJsonObject;
                        try {
                            myJsonObject = new JSONObject(response);
                            // Replaces the server's "请勿频繁获取" text with a clearer one-minute
                            // message; any other resultMsg is shown unchanged.
                            String msg=myJsonObject.getString("resultMsg").equals("请勿频繁获取")?"验证码一分钟内不能重复发送":myJsonObject.getString("resultMsg");
                            ToastUtils.show(LoginActivity.this, msg);
                            // Success is detected by the exact resultMsg "发送成功", not by a result
                            // code. Only then does the countdown start, and the button stays
                            // disabled until onFinish.
                            if(myJsonObject.getString("resultMsg").equals("发送成功")) {
                                getCodeView.setBackgroundResource(R.drawable.register_activity_login4);
                                countDownTimer.start();
                                codeSent = true;
                            } else{
                                getCodeView.setEnabled(true);
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen, and the explicit MainActivity start makes back
        // behave like the header's back arrow.
        super.onBackPressed();
        startActivity(new Intent(mContext, MainActivity.class));
        finish();
    }

}
