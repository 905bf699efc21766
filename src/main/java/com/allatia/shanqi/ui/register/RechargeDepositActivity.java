/*
 * Shows the deposit needed for registration and lets the user pay it through Alipay or WeChat,
 * start a credit authorisation, or skip the deposit when the credit score is high enough. Each
 * time the screen resumes, the amount is fetched again and the layout changes according to
 * GlobalState.zmCredit and GlobalState.zmScore. For Alipay, a server-made order string is paid on
 * a background thread, and the result comes back through the Handler to the main thread. There it
 * sets GlobalState.isDeposit and then either closes or moves on to identity checking. For WeChat,
 * the server's prepay fields are built into a PayReq and handed to wxApi. Results sent back with
 * REQUEST_WECHAT_PAY are only recorded for analytics.
 */
package com.allatia.shanqi.ui.register;

import okhttp3.Call;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.PayResult;
import com.allatia.shanqi.R;
import com.allatia.shanqi.common.util.OrderInfoUtils;
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.common.util.SharedPrefUtils;
import com.allatia.shanqi.common.widget.CustomTextView;
import com.allatia.shanqi.config.FlashBikeApplication;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.model.bean.Recharge;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值押金
 */
public class RechargeDepositActivity extends BaseAppComActivity implements View.OnClickListener {


    /**
     * The what code that payThread uses to send the Alipay result map to handler.
     */
    private static final int MSG_ALIPAY_RESULT = 1;
    /**
     * Checked in onActivityResult to tell a WeChat payment result from a credit authorisation
     * result.
     */
    public static final int REQUEST_WECHAT_PAY = 3;
    public static final int REQUEST_CREDIT_AUTH = 4;
    /**
     * Set to the most recently created instance in onCreate, so other classes can reach the live
     * screen through a static field.
     */
    public static RechargeDepositActivity instance = null;

    private PayReq wxPayReq;
    private CustomTextView depositText;//押金数缕
    private TextView zmxyText;//芝麻信用
    private TextView passZmxyText;//通过芝麻信用
    private LinearLayout haveDepositLayout;//有押金布局
    private LinearLayout noneedDepositLayout;//无需押金布局

    private Recharge recharge;//无用





    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there.
     * That lets it update views and start activities with results that payThread produced.
     */
    @SuppressLint("HandlerLeak")
    @NonNull
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_ALIPAY_RESULT://支付宝交易结果
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showShortRes(RechargeDepositActivity.this, R.string.payment_success);
                        // Set before navigating, so IdentityAuthenticationActivity draws step 2 as
                        // done and closes itself after a successful check instead of coming back
                        // here.
                        GlobalState.isDeposit = true;
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("用户ID",GlobalState.memberId);
                            jsonObject.put("缴纳成功","Y");
                            jsonObject.put("支付渠道","支付宝");
                            ZhugeSDK.getInstance().track(getApplicationContext(),"缴纳押金",jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Only a user who has not passed real-name checking is sent on to it;
                        // otherwise both steps are done and the screen just closes.
                        if (GlobalState.isIdentity) {//已经实名认证，不需要再次实名认证
                            finish();
                        } else {
                            Intent intent = new Intent(RechargeDepositActivity.this, IdentityAuthenticationActivity.class);
                            startActivity(intent);
                            finish();

                        }
                    } else {
                        // Failure leaves GlobalState.isDeposit as it was and keeps the user on
                        // this screen so they can try again.
                        ToastUtils.showShortRes(RechargeDepositActivity.this, R.string.payment_failure);
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("用户ID", GlobalState.memberId);
                            jsonObject.put("缴纳成功", "N");
                            jsonObject.put("支付渠道", "支付宝");
                            ZhugeSDK.getInstance().track(getApplicationContext(),"缴纳押金",jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 微信支付参数
     */
    @NonNull
    private IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);//微信支付
    @NonNull
    private String partnerId = "YOUR_WECHAT_PARTNER_ID";

    @NonNull
    private Map<String,String> params = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechargedeposit);
        initViews();
        //初始化登录注册进度视图
        initStepViews();
        // instance is set after the views are ready, so code that uses it sees the fields already
        // bound.
        instance = this;
        // Cleared whenever this screen is created; payWithWeChat sets it to true when a WeChat
        // payment starts.
        GlobalState.isOpen = false;
        FlashBikeApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and again each time the screen returns to the foreground, for
        // example after ZmxyActivity closes. Any change to the credit state is then shown without
        // reopening the screen.
        loadDeposit();
    }

    /**
     * Posts puserId with a signature over that single pair. The views change only when the reply's
     * resultCode is "200"; a network error or any other code leaves the screen as it is.
     */
    private void loadDeposit() {
        List<String> list = new ArrayList<String>();
        list.add("puserId=" + GlobalState.memberId);
        String signStr = "";
        try {
            signStr = StrUtils.signParams(list);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OkHttpUtils.post()//
                .url(ApiUrls.DEPOSIT_AMOUNT_URL)
                .addParams("puserId", GlobalState.memberId)
                .addParams("sign", signStr)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(Object response,int i) {
                        handleDepositResponse((String)response,i);
                    }

                    @Override
                    public void onError(Call call,Exception e,int i) {
                    }

                    public void handleDepositResponse(String response, int i) {
                        LogUtils.log("押金金额", "" + response);
                       try {
                           JSONObject jsonObject = new JSONObject(response);
                           String resultCode = jsonObject.getString("resultCode");
                           if ("200".equals(resultCode)) {
                               JSONObject resultContent = jsonObject.getJSONObject("resultContent");
                               String deposit = resultContent.getString("deposit");
                               // With credit authorised, the score picks the message: 640 gets the
                               // under-650 text, 680 gets the 650-to-699 text, and 720 gets the
                               // 700+ text and swaps the payment layout for the no-deposit layout.
                               // In each case the displayed amount is the server's deposit value
                               // as returned.
                               if (GlobalState.zmCredit) {
                                   if (GlobalState.zmScore < 650) {
                                       depositText.setText(deposit);
                                       zmxyText.setVisibility(View.GONE);
                                       passZmxyText.setVisibility(View.VISIBLE);
                                       passZmxyText.setText("很遗憾，您的芝麻信用未达到650分！");
                                   } else if (GlobalState.zmScore >= 650 && GlobalState.zmScore < 700) {
                                       depositText.setText(deposit);
                                       zmxyText.setVisibility(View.GONE);
                                       passZmxyText.setVisibility(View.VISIBLE);
                                       passZmxyText.setText("您的芝麻信用超过650分，小闪为您减免200元押金！");
                                   } else {
                                       depositText.setText(deposit);
                                       zmxyText.setVisibility(View.GONE);
                                       passZmxyText.setVisibility(View.VISIBLE);
                                       passZmxyText.setText("您的芝麻信用超过700分，小闪为您免去所有押金！");
                                       // Only this branch hides the payment options; tapping the
                                       // no-deposit layout then marks the deposit as settled
                                       // without any payment.
                                       haveDepositLayout.setVisibility(View.GONE);
                                       noneedDepositLayout.setVisibility(View.VISIBLE);
                                   }
                               } else {
                                   // Without credit authorisation, the credit entry is shown and
                                   // both layouts are reset, which undoes an earlier swap made by
                                   // the 700+ branch.
                                   depositText.setText(deposit);
                                   zmxyText.setVisibility(View.VISIBLE);
                                   passZmxyText.setVisibility(View.GONE);
                                   haveDepositLayout.setVisibility(View.VISIBLE);
                                   noneedDepositLayout.setVisibility(View.GONE);
                                   // The amount is saved under the key "deposit" only in this
                                   // branch, not in any of the credit branches.
                                   SharedPrefUtils.put(context, "deposit", deposit);
                               }
                           }
                       }catch (JSONException e) {
                           e.printStackTrace();
                       }
                    }
                });

    }

    /**
     * 初始化登录注册进度视图
     */
    private void initStepViews() {
        // The views are local because they are only drawn once here. Unlike the identity screen,
        // this one keys step 2 off GlobalState.isIdentity, and it always marks step 3 with
        // a5_step3 as the current step.
        ImageView stepImage1 = (ImageView) findViewById(R.id.ivStep1);
        ImageView stepImage2 = (ImageView) findViewById(R.id.ivStep2);
        ImageView stepImage3 = (ImageView) findViewById(R.id.ivStep3);
        ImageView stepImage4 = (ImageView) findViewById(R.id.ivStep4);
        View stepView1 = findViewById(R.id.viewStep1);//线1
        View stepView2 = findViewById(R.id.viewStep2);//线2
        View stepView3 = findViewById(R.id.viewStep3);//线3
        LinearLayout stepLayout = (LinearLayout) findViewById(R.id.layoutStep);
        stepView1.setBackgroundColor(getResources().getColor(R.color.colorText_red));
        if (GlobalState.isIdentity) {
            stepView2.setBackgroundColor(getResources().getColor(R.color.colorText_red));
            stepImage2.setImageResource(R.mipmap.a5_step2);
        } else {
            stepImage2.setImageResource(R.mipmap.a5_step1);
        }
        stepImage3.setImageResource(R.mipmap.a5_step3);
    }

    /**
     * Goes to real-name checking without paying, and closes this screen so Back does not return to
     * it. The public View-argument signature is the form Android needs for a layout click handler.
     */
    public void pay2(View view) {
        //前往实名认证
        Intent intent = new Intent(this, IdentityAuthenticationActivity.class);
        startActivity(intent);
        finish();
    }

    public void weChatPay(View view) {//微信支付
        payWithWeChat();
    }

    /**
     * Asks the server for an Alipay deposit order with memberId, method=alipay and token, signed
     * over the same three pairs. If signing fails, the request goes out with an empty sign.
     */
    public void aliPay(View view) {
        MobclickAgent.onEvent(this, "Register03_AliPay");
        List<String> list = new ArrayList<String>();
        list.add("memberId=" + GlobalState.memberId);
        list.add("method=alipay");
        list.add("token=" + GlobalState.token);
        String signStr = "";
        try {
            signStr = StrUtils.signParams(list);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils.post()
                .url(ApiUrls.DEPOSIT_PAY_URL)
                .addParams("memberId", GlobalState.memberId)
                .addParams("method", "alipay")
                .addParams("token", GlobalState.token)
                .addParams("sign", signStr)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(Object response,int i) {
                        handleAlipayOrderResponse((String)response,i);
                    }

                    @Override
                    public void onError(Call call, Exception e,int i) {

                    }

                    public void handleAlipayOrderResponse(String orderJson,int i) {
                        LogUtils.log("支付宝押金充值", orderJson);
                        // OrderInfoUtils turns the server's JSON into the order string that
                        // PayTask expects.
                        final String orderInfo = OrderInfoUtils.getOrderInfo(orderJson);
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(RechargeDepositActivity.this);
                                // payV2 blocks until the Alipay flow returns, so it runs on
                                // payThread instead of the thread that delivers the HTTP callback.
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i("msp", result.toString());
                                // The result map is passed to handler instead of being handled
                                // here, because handleMessage updates the UI and starts
                                // activities, which must happen on the main thread.
                                Message msg = new Message();
                                msg.what = MSG_ALIPAY_RESULT;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };

                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        ((TextView) findViewById(R.id.tvHeadTitle)).setText(R.string.prepaid_deposit);
        ((LinearLayout) findViewById(R.id.layoutLeft)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        depositText = (CustomTextView) findViewById(R.id.tvMoney);
        zmxyText = (TextView) findViewById(R.id.zmxy);
        passZmxyText=(TextView)findViewById(R.id.pass_zmxy);
        haveDepositLayout = (LinearLayout) findViewById(R.id.bt_haveDeposit);
        noneedDepositLayout = (LinearLayout) findViewById(R.id.bt_noneedDeposit);
        zmxyText.setOnClickListener(this);
        noneedDepositLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An empty result Intent is ignored, and in the WeChat case a missing "result" extra
        // counts as false. This path only reports to analytics; it does not set
        // GlobalState.isDeposit or navigate.
        if (null != data) {
            Bundle bundle = data.getExtras();
            switch (requestCode) {
                case REQUEST_CREDIT_AUTH:
                    bundle.getBoolean("result", false);
                    break;
                case REQUEST_WECHAT_PAY:
                    boolean result = bundle.getBoolean("result", false);
                    if (result) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("用户ID", GlobalState.memberId);
                            jsonObject.put("缴纳成功", "Y");
                            jsonObject.put("支付渠道", "微信");
                            ZhugeSDK.getInstance().track(getApplicationContext(),"缴纳押金",jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("用户ID", GlobalState.memberId);
                            jsonObject.put("缴纳成功", "N");
                            jsonObject.put("支付渠道", "微信");
                            ZhugeSDK.getInstance().track(getApplicationContext(),"缴纳押金",jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 微信支付请求
     */
    private void payWithWeChat() {
        MobclickAgent.onEvent(this, "Register03_WechatPay");
        // Set when a WeChat payment starts and cleared again in onCreate.
        GlobalState.isOpen = true;
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Computed once before the request and captured by the callback. If it is false, the
        // server's reply is logged but no payment request is sent to WeChat.
        final boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
        List<String> list = new ArrayList<String>();
        list.add("memberId=" + GlobalState.memberId);
        list.add("method=wechat");
        list.add("token=" + GlobalState.token);
        String signStr = "";
        try {
            signStr = StrUtils.signParams(list);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Uses the same endpoint and the same signing as aliPay; only the method value "wechat"
        // differs.
        OkHttpUtils.post()
                .url(ApiUrls.DEPOSIT_PAY_URL)
                .addParams("memberId", GlobalState.memberId)
                .addParams("method", "wechat")
                .addParams("token", GlobalState.token)
                .addParams("sign", signStr)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(Object response,int i) {
                        handleWeChatOrderResponse((String)response,i);
                    }

                    @Override
                    public void onError(Call call, Exception e,int i) {

                    }

                    public void handleWeChatOrderResponse(String respose,int i) {
                        LogUtils.log("微信押金充值", respose);
                        if (isPaySupported) {
                            try {
                                JSONObject jsonObject = new JSONObject(respose);
                                JSONObject jsonObjectInfo = jsonObject.getJSONObject("resultContent");
                                PayReq req = new PayReq();
                                // Each PayReq field is copied as a string from resultContent. Any
                                // missing key throws JSONException, and then no request reaches
                                // wxApi.
                                req.appId = jsonObjectInfo.getString("appid") ;
                                req.partnerId = jsonObjectInfo.getString("partnerid") ;
                                req.prepayId = jsonObjectInfo.getString("prepayid") ;
                                req.nonceStr = jsonObjectInfo.getString("noncestr") ;
                                req.timeStamp = jsonObjectInfo.getString("timestamp") ;
                                req.sign = jsonObjectInfo.getString("sign") ;
                                req.packageValue = jsonObjectInfo.getString("package");
                                // Hands the request to WeChat; nothing on this screen changes
                                // until a result comes back through onActivityResult.
                                wxApi.sendReq(req);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            // Uses the identity number and real name that IdentityAuthenticationActivity stored in
            // GlobalState, signed with the token. A 200 reply opens ZmxyActivity at the returned
            // redirect URL, and onResume reloads the deposit display when the user comes back.
            case R.id.zmxy://芝麻信用
                List<String> list = new ArrayList<String>();
                list.add("certNo=" + GlobalState.identityNumber);
                list.add("name=" + GlobalState.realName);
                list.add("token=" + GlobalState.token);
                String signStr = "";
                try {
                    signStr = StrUtils.signParams(list);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                OkHttpUtils.post()
                        .url(ApiUrls.ZMXY_AUTH_URL)
                        .addParams("certNo", GlobalState.identityNumber)
                        .addParams("name", GlobalState.realName)
                        .addParams("token", GlobalState.token)
                        .addParams("sign", signStr)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(Object response,int i) {
                                handleZmxyResponse((String)response,i);
                            }

                            @Override
                            public void onError(Call call,Exception e,int i) {
                                // Network errors are only printed; no message is shown to the
                                // user.
                                System.out.println(e);
                            }

                            public void handleZmxyResponse(String masJson, int i) {
                                System.out.println(masJson);
                                try {
                                    JSONObject jsonObject = new JSONObject(masJson);
                                    String resultCode = jsonObject.getString("resultCode");
                                    if ("200".equals(resultCode)) {
                                        String redirectInvokeUrl = jsonObject.getJSONObject("resultContent").getString("redirectInvokeUrl");
                                        Intent intent = new Intent(RechargeDepositActivity.this, ZmxyActivity.class);
                                        intent.putExtra("title", "芝麻信用身份授权");
                                        intent.putExtra("url", redirectInvokeUrl);
                                        startActivity(intent);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                break;
            // The 700+ branch of loadDeposit makes this layout visible. Tapping it marks the
            // deposit as settled and closes the screen without any payment or server call.
            case R.id.bt_noneedDeposit:
                GlobalState.isDeposit = true;
                finish();
                break;
        }
    }
}
