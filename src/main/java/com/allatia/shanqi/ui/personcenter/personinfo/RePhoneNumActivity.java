/*
 * Lets a signed-in user replace their bound phone number in two stages: a panel showing the
 * current number, then a form for a new number and an SMS code. Tapping the code button validates
 * the number and calls sendVerifyCode, which starts a 60-second countdown once the server reports
 * success. Tapping the start button checks both fields and calls submitPhoneChange. Both requests
 * send signed form parameters built from the GlobalState user id and token. A successful change
 * writes the new number to preferences and GlobalState before closing. The fields codeSent,
 * newPhone and wrongCodeCount carry state between the click handler and the asynchronous
 * callbacks.
 */
package com.allatia.shanqi.ui.personcenter.personinfo;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.config.FlashBikeApplication;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.umeng.analytics.MobclickAgent;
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

public class RePhoneNumActivity extends BaseAppComActivity {

    @BindView(R.id.ll_getcode)
    LinearLayout mLlGetcode;
    @BindView(R.id.number_delete)
    ImageView mNumberDelete;
    @BindView(R.id.tvHeadTitle)
    TextView mTvHeadTitle;
    @BindView(R.id.phonenum)
    TextView mPhonenum;
    @BindView(R.id.ll_rephone)
    LinearLayout mLlRephone;
    @BindView(R.id.etPhoneNum)
    EditText mEtPhoneNum;
    @BindView(R.id.etCode)
    EditText etCode;
    @BindView(R.id.tvGetCode)
    TextView tvGetCode;//获取验证码
    @BindView(R.id.btStart)
    Button btStart;//开始登录

    /**
     * Set to true by the first successful send and by the countdown's onFinish, and never reset
     * here. Once true, the phone watcher leaves the delete icon and the button states untouched.
     */
    private boolean codeSent = false; //是否已发送过验证码
    private CountDownTimer codeTimer;//验证码计时器

    /**
     * Counts 400 replies to the change request for the activity's lifetime. Sending a new code
     * does not reset it.
     */
    private int wrongCodeCount = 0;//验证码输入错误计数
    /**
     * Kept as a field because the success callback of submitPhoneChange reads it when the reply
     * arrives, instead of reading the method parameter.
     */
    private String newPhone;//新手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rephonenum);
        ButterKnife.bind(this);
        initViews();

        // Runs for 60000 ms with a 1000 ms interval. onTick shows whole seconds by integer
        // division, so 42500 ms left shows "42s". The code button stays disabled during the
        // countdown, and onFinish re-enables it with the resend text.
        codeTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetCode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                tvGetCode.setEnabled(true);
                tvGetCode.setText("重发验证码");
                tvGetCode.setBackgroundResource(R.drawable.register_activity_login2);
                codeSent = true;
            }
        };

        FlashBikeApplication.getInstance().addActivity(this);
    }

    /**
     * Shows the current number from GlobalState.phone and starts on the rephone panel. The code
     * panel and its text watchers are set up only when bt_rephone is tapped.
     */
    private void initViews() {
        mTvHeadTitle.setText("手机号码");
        mPhonenum.setText(GlobalState.phone);
        showRephoneLayout();
    }


    /**
     * 显示解绑界面
     */
    private void showRephoneLayout() {
        mLlRephone.setVisibility(View.VISIBLE);
        mLlGetcode.setVisibility(View.GONE);
    }


    /**
     * 获取验证码界面
     */
    private void showGetCodeLayout() {
        mLlRephone.setVisibility(View.GONE);
        mLlGetcode.setVisibility(View.VISIBLE);
        // Focus is requested before the keyboard is shown, so the keyboard opens for the phone
        // field.
        mEtPhoneNum.requestFocus();
        // 自动打开软键盘 (在500ms后自动打开，这样布局才已经完全展开)
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) mEtPhoneNum.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mEtPhoneNum, 0);
            }
        }, 500);

        //手机号码
        mEtPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed, so input made only of spaces counts as empty.
                String phoneNum = mEtPhoneNum.getText().toString().trim();
                // An empty field hides the delete icon, disables btStart and greys the code
                // button. A non-empty field before any code is sent shows the delete icon and the
                // selector background. After codeSent, nothing changes, which leaves in place the
                // background set by sendVerifyCode.
                if ("".equals(phoneNum)) {
                    mNumberDelete.setVisibility(View.GONE);
                    btStart.setEnabled(false);
                    tvGetCode.setBackgroundResource(R.drawable.register_activity_login4);
                } else if (phoneNum.length() < 1) {

                } else if (codeSent) {

                } else {
                    mNumberDelete.setVisibility(View.VISIBLE);
                    btStart.setEnabled(false);
                    tvGetCode.setBackgroundResource(R.drawable.usecar_bg_selector);
                }
            }
        });
        //验证码
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String code = etCode.getText().toString().trim();
                // Any trimmed code under 4 characters, including an empty one, disables btStart
                // with the grey background; 4 or more enables it. For example, "123" stays
                // disabled and "1234" enables it.
                if (("".equals(code) && code != null) || code.length() < 4) {
                    btStart.setBackgroundResource(R.drawable.register_activity_login4);
                    btStart.setEnabled(false);
                } else if (code.length() >= 4) {
                    btStart.setEnabled(true);
                    btStart.setBackgroundResource(R.drawable.register_activity_login2);
                }
            }
        });

    }

    /**
     * ButterKnife binds this single handler to five view ids, and the switch routes each tap by
     * id.
     */
    @OnClick({R.id.layoutLeft, R.id.tvGetCode, R.id.btStart, R.id.bt_rephone, R.id.number_delete})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutLeft:
                finish();
                break;
            case R.id.tvGetCode:
                // The code request goes out only for a number that isValidPhone accepts; any other
                // input shows a toast instead.
                String phoneNumber = mEtPhoneNum.getText().toString().trim();
                if (isValidPhone(phoneNumber)) {
                    // Disabled before the request so repeated taps can't send several codes. It is
                    // re-enabled by onFinish, on a non-success reply, or by onError.
                    tvGetCode.setEnabled(false);
                    etCode.requestFocus();
                    sendVerifyCode(phoneNumber);

                    // 友盟统计注册点击量
                    MobclickAgent.onEvent(RePhoneNumActivity.this, "Register02_GetCode");
                } else {
                    ToastUtils.showShortRes(this, R.string.first_input_02);
                }
                break;
            case R.id.btStart:
                // 对手机号和验证码的验证
                newPhone = mEtPhoneNum.getText().toString();
                String code = etCode.getText().toString();
                if (!isValidPhone(newPhone)) {
                    ToastUtils.showShortRes(RePhoneNumActivity.this, R.string.first_input_02);
                    return;
                }
                // Checks run in order: phone, then empty code, then short code. The first failure
                // shows a toast and returns. For example, a valid number with code "123" shows
                // first_input_08.
                if ("".equals(code)) {
                    ToastUtils.showShortRes(RePhoneNumActivity.this, R.string.first_input_03);
                    return;
                }
                if (!"".equals(code) && code.length() < 4) {
                    ToastUtils.showShortRes(RePhoneNumActivity.this, R.string.first_input_08);
                    return;
                }
                //提交更换手机号
                submitPhoneChange(newPhone, code);
                // 友盟统计点击更换手机号
                MobclickAgent.onEvent(RePhoneNumActivity.this, "RePhoneNumActivity_Login");
                break;
            // Switches the title and panel. showGetCodeLayout attaches its text watchers on each
            // call.
            case R.id.bt_rephone://更换手机号码
                mTvHeadTitle.setText("更换手机号码");
                showGetCodeLayout();
                break;
            case R.id.number_delete:
                // Clearing the field fires the phone watcher's empty branch, which hides this icon
                // and disables btStart.
                mEtPhoneNum.getText().clear();
                break;
        }

    }

    /**
     * Matches exactly 11 digits starting with 1, where the second digit is 3, 4, 5, 6, 7, 8, 9 or a
     * literal comma, because the commas sit inside the character class. For example, 13812345678
     * passes and 12812345678 fails.
     */
    public static boolean isValidPhone(@NonNull String phone) {
        Pattern pattern = Pattern
                .compile("^[1][3,4,5,6,7,8,9][0-9]{9}$");
        return pattern.matcher(phone).matches();
    }


    /**
     * 提交更换手机号码
     *
     * @param newPhone
     * @param code
     */
    private void submitPhoneChange(final String newPhone, final String code) {
        // Every callback path calls dismissLoading: onError does so directly, and onResponse does
        // so in its finally block, so a JSON parse failure also clears the dialog.
        showLoading("正在登录");

        // The values are listed as name=value strings for StrUtils.signParams, and the same values
        // are sent as form parameters along with the result as sign. If signParams throws, sign
        // stays empty and the request is still sent.
        List<String> paramters = new ArrayList<String>();
        paramters.add("userId=" + GlobalState.userId);
        paramters.add("oldPhone=" + GlobalState.phone);
        paramters.add("newPhone=" + newPhone);
        paramters.add("code=" + code);
        paramters.add("token=" + GlobalState.token);

        String sign = "";
        try {
            sign = StrUtils.signParams(paramters);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils
                .post()
                .url(ApiUrls.changePhoneUrl)
                .addParams("userId", GlobalState.userId)
                .addParams("oldPhone", GlobalState.phone)
                .addParams("newPhone", newPhone)
                .addParams("code", code)
                .addParams("token", GlobalState.token)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        ToastUtils.showShort(RePhoneNumActivity.this, "网络超时，请重新登录");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.log("登录:", response + "");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String resultCode = jsonObject.getString("resultCode");
                            // 200 means the change succeeded, 400 is handled as a wrong code, and
                            // any other code shows the server's resultMsg.
                            if ("200".equals(resultCode)) {
                                // commit writes to disk synchronously before finish. Updating
                                // GlobalState.phone means later requests and the number shown by
                                // initViews use the new value.
                                SharedPreferences.Editor editor = preferences
                                        .edit();
                                editor.putString("phoneNum", RePhoneNumActivity.this.newPhone);
                                editor.commit();

                                GlobalState.newPhone = RePhoneNumActivity.this.newPhone;
                                GlobalState.phone = RePhoneNumActivity.this.newPhone;
                                finish();
                            } else if ("400".equals(resultCode)) {
                                // The counter is checked before it is incremented. Replies seen at
                                // counts 0, 1 and 2 show the server's resultMsg; from the fourth
                                // 400 reply onward, the fixed too-many-attempts text is shown.
                                // Submission itself is not blocked.
                                if (wrongCodeCount < 3) {
                                    String resultMsg = jsonObject.getString("resultMsg");
                                    ToastUtils.showShort(RePhoneNumActivity.this, resultMsg);
                                } else {
                                    ToastUtils.showShort(RePhoneNumActivity.this,
                                            "验证码错误次数过多，请稍后获取！");
                                }
                                wrongCodeCount++;
                            } else {
                                String resultMsg = jsonObject.getString("resultMsg");
                                ToastUtils.showShort(RePhoneNumActivity.this, resultMsg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            dismissLoading();
                        }
                    }
                });
    }


    /**
     * 发送验证码
     *
     * @param phone
     */
    private void sendVerifyCode(String phone) {
        // Signed the same way as submitPhoneChange, but with only userId, phone and token.
        List<String> parameters = new ArrayList<String>();
        parameters.add("userId=" + GlobalState.userId);
        parameters.add("phone=" + phone);
        parameters.add("token=" + GlobalState.token);
        String sign = "";
        try {
            sign = StrUtils.signParams(parameters);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils
                .post()
                .url(ApiUrls.changePhoneCodeUrl)
                .addParams("userId", GlobalState.userId)
                .addParams("phone", phone)
                .addParams("token", GlobalState.token)
                .addParams("sign", sign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Re-enabled so the user can retry after a network failure; no loading
                        // dialog is used for this request.
                        ToastUtils.showShortRes(RePhoneNumActivity.this, R.string.http_error);
                        tvGetCode.setEnabled(true);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.log("获取验证码:", response + "");

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // Success is detected by the resultMsg text rather than a result code.
                            // The rate-limit text is swapped for a one-minute message before it is
                            // shown.
                            String resultMsg = jsonObject.getString("resultMsg");
                            ToastUtils.showShort(RePhoneNumActivity.this, resultMsg.equals("请勿频繁获取") ? "验证码一分钟内不能重复发送" : jsonObject.getString("resultMsg"));
                            if (jsonObject.getString("resultMsg").equals("发送成功")) {
                                tvGetCode.setBackgroundResource(R.drawable.register_activity_login4);
                                // The countdown starts only on success; any other reply re-enables
                                // the code button immediately.
                                codeTimer.start();
                                codeSent = true;
                            } else {
                                tvGetCode.setEnabled(true);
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
        // Cancelling stops ticks from writing to the views after destruction. The null check
        // covers an onCreate that did not reach the timer assignment.
        if (codeTimer != null) codeTimer.cancel();
    }

}
