/*
 * Lets the user replace the account's phone number with a new one confirmed by an SMS code. The
 * screen first shows the current number. A bt_rephone click switches to the entry layout, where
 * tvGetCode validates the number and posts a code request, and a successful send starts a
 * 60-second countdown that keeps tvGetCode disabled. btStart validates the number and code and
 * posts the change request; a 200 result saves the new number to preferences and AppConfig and
 * closes the screen. The click handler, the text watchers and the network callbacks share the
 * codeSent flag, the failure counter and the countdown.
 */
package com.allatia.shanqi.mvp.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.utils.SignUtils;
import com.allatia.shanqi.common.utils.ToastUtils;
import com.allatia.shanqi.common.utils.LogUtils;
import com.allatia.shanqi.common.utils.SpUtils;
import com.allatia.shanqi.model.config.ApiUrls;
import com.allatia.shanqi.model.config.AppConfig;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RePhoneNumActivity extends BaseAppComActivity {
    @BindView(R.id.tvHeadTitle)
    TextView            mTvHeadTitle;
    @BindView(R.id.phonenum)
    TextView            mPhonenum;
    @BindView(R.id.ll_rephone)
    LinearLayout        mLlRephone;
    @BindView(R.id.etPhoneNum)
    EditText            mEtPhoneNum;
    @BindView(R.id.etCode)
    EditText            etCode;
    @BindView(R.id.ll_getcode)
    LinearLayout        mLlGetcode;
    @BindView(R.id.number_delete)
    ImageView           mNumberDelete;
    @BindView(R.id.tvGetCode)
    TextView            tvGetCode;
    @BindView(R.id.btStart)
    Button              btStart;
    /**
     * Set from the untrimmed input when btStart is clicked. handleLoginResponse reads it later to
     * save the new number, so it must be set before changePhone is called.
     */
    private String phoneNum;
    /**
     * Created in onCreate, started only after the server confirms a send, and cancelled in
     * onDestroy.
     */
    private CountDownTimer countDownTimer;

    /**
     * Counts 400 replies to the change request. The shown code only increments it, so it keeps
     * growing for the life of the activity.
     */
    private int failCount = 0;
    /**
     * 是否发送过验证码
     */
    private boolean codeSent = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rephonenum);
        ButterKnife.bind(this);

        initViews();
        // Counts down 60 seconds in one-second steps, for example 45,300 ms left shows "45s",
        // because integer division drops the fraction.
        countDownTimer = new CountDownTimer(60 * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetCode.setText((millisUntilFinished / 1000L) + "s");
            }

            @Override
            public void onFinish() {
                // tvGetCode is enabled again only here or on a failed request, so a new code can
                // be requested once the minute has passed.
                tvGetCode.setEnabled(true);
                tvGetCode.setText("重发验证码");
                tvGetCode.setBackgroundResource(R.drawable.register_activity_login2);

                // codeSent stays true after the countdown, so the phone watcher keeps skipping its
                // non-empty branch.
                codeSent = true;
            }
        };
    }

    private void initViews() {
        mTvHeadTitle.setText("手机号码");

        // AppConfig.currentPhone is both the number shown here and the oldPhone value sent by
        // changePhone.
        mPhonenum.setText(AppConfig.currentPhone);

        // Only the current-number layout is visible at start; the entry layout stays gone until
        // bt_rephone is clicked.
        showRephoneLayout();
    }

    private void showRephoneLayout() {
        mLlRephone.setVisibility(View.VISIBLE);
        mLlGetcode.setVisibility(View.GONE);
    }

    private void showGetCodeLayout() {
        mLlRephone.setVisibility(View.GONE);
        mLlGetcode.setVisibility(View.VISIBLE);
        // The soft-keyboard request runs 500 ms later on the Timer's own thread, not immediately.
        mEtPhoneNum.requestFocus();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) mEtPhoneNum.getContext().getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mEtPhoneNum,0);
            }
        }, 500);

        // The watchers are attached here, so they exist only after the entry layout has been
        // shown.
        mEtPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty number disables btStart and greys tvGetCode. A non-empty number shows
                // the delete icon and sets the active background only while codeSent is false;
                // after a send, this branch does nothing. btStart is never enabled here, only by
                // the code watcher.
                String phone = mEtPhoneNum.getText().toString().trim();
                if ("".equals(phone)) {
                    mNumberDelete.setVisibility(View.GONE);
                    btStart.setEnabled(false);
                    tvGetCode.setBackgroundResource(R.drawable.register_activity_login4);
                }else if (phone.length() >= 1) {
                    if (!codeSent) {
                        mNumberDelete.setVisibility(View.VISIBLE);
                        btStart.setEnabled(false);
                        tvGetCode.setBackgroundResource(R.drawable.usecar_bg_selector);
                    }
                }
            }
        });
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String code = etCode.getText().toString().trim();
                // The trimmed code decides btStart. For example, "123" keeps it disabled and grey,
                // while "1234" or longer enables it.
                if (("".equals(code) && code != null) || code.length() < 4) {
                    btStart.setBackgroundResource(R.drawable.register_activity_login4);
                    btStart.setEnabled(false);
                }else if (code.length() >= 4) {
                    btStart.setEnabled(true);
                    btStart.setBackgroundResource(R.drawable.register_activity_login2);
                }
            }
        });
    }

    @OnClick({R.id.bt_rephone, R.id.btStart, R.id.tvGetCode, R.id.layoutLeft, R.id.number_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutLeft:
                finish();
                break;
            case R.id.bt_rephone:
                mTvHeadTitle.setText("更换手机号码");
                showGetCodeLayout();
                break;
            case R.id.tvGetCode:
                // The number is trimmed before validation. tvGetCode is disabled before the
                // request so further taps do nothing while it is pending. The request callbacks
                // enable it again on a network error or a reply other than a confirmed send.
                String phone = mEtPhoneNum.getText().toString().trim();
                //手机号码是否合法
                if (!isValidPhone(phone)) {
                    ToastUtils.show(this, R.string.first_input_02);
                } else {
                    tvGetCode.setEnabled(false);
                    etCode.requestFocus();
                    requestVerifyCode(phone);
                    MobclickAgent.onEvent(this, "Register02_GetCode");
                }
                break;
            case R.id.btStart:
                // This number is not trimmed, unlike the get-code branch, so surrounding spaces
                // make isValidPhone fail. The checks run in order: number, empty code, then a code
                // shorter than four, so "12" shows first_input_08. Only when all pass is the
                // request sent.
                String phoneNum = mEtPhoneNum.getText().toString();
                this.phoneNum = phoneNum;
                String verifyCode = etCode.getText().toString();
                //手机号码是否合法
                if (!isValidPhone(phoneNum)) {
                    ToastUtils.show(this, R.string.first_input_02);
                }else if ("".equals(verifyCode)) {
                    ToastUtils.show(this, R.string.first_input_03);
                }else if (!"".equals(verifyCode) && verifyCode.length() < 4) {
                    ToastUtils.show(this, R.string.first_input_08);
                } else {
                    //发起网络请求修改号码
                    changePhone(phoneNum, verifyCode);
                    MobclickAgent.onEvent(this, "RePhoneNumActivity_Login");
                }
                break;
        }
    }
    /**
     * 验证手机号是否合法
     */
    public static boolean isValidPhone(@NonNull String mobiles) {
        // Eleven digits: a leading 1, one of 3, 4, 5, 6, 7, 8 or 9, then nine more digits. For example,
        // 13812345678 matches. The comma in the class also matches a literal ','.
        Pattern p = Pattern.compile("^[1][3,4,5,6,7,8,9][0-9]{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
    /**
     * 更换手机号码
     */
    private void changePhone(String phone, String code) {
        // The progress dialog is dismissed by both callbacks, so every outcome of the request
        // closes it.
        showProgress("正在登录");
        // Each parameter goes in as "name=value" for SignUtils.getSign, and the result is posted
        // as sign alongside the same values, so the list and the posted params must stay in step.
        List<String> list = new ArrayList<>();

        list.add("userId=" + AppConfig.userId);
        list.add("oldPhone=" + AppConfig.currentPhone);
        list.add("newPhone=" + phone);
        list.add("code=" + code);
        list.add("token=" + AppConfig.token);

        String sign;
        try {
            sign = SignUtils.getSign(list);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If encoding fails, the request is still sent, with an empty sign.
            sign = "";
        }

        OkHttpUtils.post().url(ApiUrls.changePhoneUrl).addParams("userId", AppConfig.userId)
                .addParams("oldPhone", AppConfig.currentPhone)
                .addParams("newPhone", phone)
                .addParams("code", code)
                .addParams("token", AppConfig.token)
                .addParams("sign", sign)
                .build().execute(new StringCallback() {

            @Override
            public void onResponse(Object response, int id) {
                handleLoginResponse((String) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A network error only closes the progress dialog and shows a toast; no stored
                // number or counter changes.
                dismissProgress();
                ToastUtils.show(RePhoneNumActivity.this, "网络超时，请重新登录");
            }

            public void handleLoginResponse(String response, int id) {
                LogUtils.log("登录:", response + "");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String resultCode = jsonObject.getString("resultCode");

                    // resultCode is read as a string and compared with "200" and "400", not parsed
                    // as a number.
                    if ("200".equals(resultCode)) {
                        // This saves the field phoneNum set by the btStart click, not the phone
                        // parameter; both hold the same value when the request is made.
                        SpUtils.putString(mContext, "phoneNum", phoneNum);
                        AppConfig.accountPhone = phoneNum;
                        AppConfig.currentPhone = phoneNum;
                        finish();

                    }else if ("400".equals(resultCode)) {
                        //记录验证码输入错误次数，超过3次提示稍后获取
                        if (failCount <3) {
                            String resultMsg = jsonObject.getString("resultMsg");
                            ToastUtils.show(RePhoneNumActivity.this, resultMsg);
                        }else {
                            ToastUtils.show(RePhoneNumActivity.this, "验证码错误次数过多，请稍后获取！");
                        }
                        // The counter is incremented after the check. The first three 400 replies
                        // (counts 0, 1 and 2) show the server's resultMsg, and the fourth and
                        // later show the fixed message.
                        failCount++;
                    }else {
                        String resultMsg = jsonObject.getString("resultMsg");
                        ToastUtils.show(RePhoneNumActivity.this, resultMsg);
                    }
                } catch (JSONException e) {
                    // A body that isn't JSON, or lacks resultCode or resultMsg, is only printed,
                    // with no toast; the finally block still closes the progress dialog.
                    e.printStackTrace();
                } finally {
                    dismissProgress();
                }
            }
        });
    }
    /**
     * 获取验证码
     */
    private void requestVerifyCode(String phone) {
        // The code request is signed the same way, over userId, phone and token.
        List<String> list = new ArrayList<>();
        list.add("userId=" + AppConfig.userId);
        list.add("phone=" + phone);
        list.add("token=" + AppConfig.token);

        String sign;
        try {
            sign = SignUtils.getSign(list);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sign = "";
        }

        OkHttpUtils.post().url(ApiUrls.sendCodeUrl)
                .addParams("userId", AppConfig.userId)
                .addParams("phone", phone)
                .addParams("token",AppConfig.token)
                .addParams("sign", sign)
                .build().execute(new StringCallback() {

            @Override
            public void onResponse(Object response, int id) {
                handleCodeResponse((String)response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The button disabled in onClick is enabled again here so the code can be
                // requested after a network error.
                tvGetCode.setEnabled(true);
                ToastUtils.show(RePhoneNumActivity.this, R.string.http_error);

            }

            public void handleCodeResponse(String response, int id) {
                LogUtils.log("获取验证码:", response+"");
                try {
                    JSONObject object = new JSONObject(response);

                    // The toast shows the server's resultMsg, except that one rate-limit text is
                    // replaced by a message saying the code cannot be resent within a minute.
                    ToastUtils.show(RePhoneNumActivity.this, object.getString("resultMsg").equals("请勿频繁获取")?"验证码一分钟内不能重复发送":object.getString("resultMsg"));

                    // Success is decided by an exact match of the resultMsg text, not by a result
                    // code. On success, the countdown keeps tvGetCode disabled and codeSent is
                    // set. Any other message enables tvGetCode again.
                    if (object.getString("resultMsg").equals("发送成功")) {
                        tvGetCode.setBackgroundResource(R.drawable.register_activity_login4);
                        countDownTimer.start();

                        codeSent = true;
                    }else {

                        tvGetCode.setEnabled(true);
                    }
                } catch (JSONException e) {
                    // If parsing fails, neither branch runs, so tvGetCode stays disabled.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling stops later onTick and onFinish calls from updating the views after the
            // activity is destroyed.
            countDownTimer.cancel();
        }
    }
}
