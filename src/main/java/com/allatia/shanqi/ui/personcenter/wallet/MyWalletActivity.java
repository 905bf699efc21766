/*
 * Runs the wallet screen: it shows the balance and deposit, loads recharge options into four
 * amount tiles, charges the chosen amount through Alipay or WeChat, and refunds or recharges the
 * deposit. onCreate binds the views and fetches the options, and each onResume refetches the
 * balance. A tile tap stores its amount in selectedAmount. The pay icons go through
 * DoubleClickListener to onCheckDoubleClick, which shows a loading spinner and posts a signed
 * recharge request. After a delay, the response launches the matching payment SDK. Static
 * GlobalState fields hold the user id, token, deposit flags and order status that every request
 * and branch reads, and the lists amounts and giveAmounts carry the loaded options between loading
 * and tile clicks.
 */
package com.allatia.shanqi.ui.personcenter.wallet;

import okhttp3.Call;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.PayResult;
import com.allatia.shanqi.R;
import com.allatia.shanqi.http.callback.CancelableCallback;
import com.allatia.shanqi.common.util.DoubleClickListener;
import com.allatia.shanqi.common.util.DoubleClickListener2;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.common.util.OrderInfoUtils;
import com.allatia.shanqi.common.util.SharedPrefUtils;
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.common.widget.CustomTextView;
import com.allatia.shanqi.config.FlashBikeApplication;
import com.allatia.shanqi.http.ApiRequester;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.allatia.shanqi.ui.register.RechargeDepositActivity;
import com.allatia.shanqi.mvp.ui.UserAgreementActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseAppComActivity implements View.OnClickListener, DoubleClickListener2 {
    public static MyWalletActivity instance;
    /**
     * Filled by loadBalance with the balance formatted to one decimal, or with GlobalState.balance
     * when the balance request fails.
     */
    private CustomTextView balanceText; //余额
    private TextView depositText; //押金
    /**
     * Its text switches between "提取押金" and "充值押金" with GlobalState.isDeposit, matching the branch
     * myClick takes when it is tapped.
     */
    private TextView getMoneyText; //提取按钮 根据是否是充值状态来显示
    private TextView amountText1;
    private TextView amountText2;
    private TextView amountText3;
    private TextView amountText4;
    private EditText amountInput;
    private InputMethodManager inputMethodManager;
    /**
     * Reassigned on every showWithdrawDialog call; its buttons' listeners read this field, so they
     * act on the dialog most recently shown.
     */
    private AlertDialog withdrawDialog; //提现
    /**
     * Last deposit value parsed from a successful balance response; it is also cached in shared
     * preferences as a string for the offline fallback.
     */
    private double deposit;
    private AlertDialog tipDialog;
    private Dialog dialog;
    /**
     * The message code that the Alipay worker thread sends to payHandler to mark a payment result.
     */
    private final static int PAY_RESULT_WHAT = 1;
    /**
     * One-based index of the highlighted tile, 1 through 4, set by the tile cases in onClick.
     */
    private int selectedIndex = 1;
    /**
     * Bound by ButterKnife.bind in onCreate; initViews attaches the shared double-click listener
     * to these two pay icons, so that binding must already have run.
     */
    @BindView(R.id.aliPay)
    ImageView mAliPay;
    @BindView(R.id.weChatPay)
    ImageView mWeChatPay;
    @BindView(R.id.recharge_money)
    LinearLayout mRecharge_money;
    @BindView(R.id.recharge_text)
    TextView mRechargeText;
    @BindView(R.id.recharge_text_ll)
    LinearLayout mRechargeTextLl;
    @BindView(R.id.recharge_agreement)
    TextView mRechargeAgreement;
    @Nullable
    @BindView(R.id.zmdeposit_ll)
    LinearLayout mZmdepositLl;
    @Nullable
    @BindView(R.id.zmnodeposit_ll)
    LinearLayout mZmnodepositLl;
    @BindView(R.id.recharge_text1)
    TextView mRechargeText1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must follow setContentView so the bound ids exist, and it must precede
        // initViews, which uses mWeChatPay and mAliPay.
        super.onCreate(savedInstanceState);
        FlashBikeApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_my_wallet);
        ButterKnife.bind(this);
        getWindow().setBackgroundDrawable(null);
        // initViews fills amountViews, which the options callback indexes by option position, so
        // it has to run before loadRechargeOptions.
        initViews();
        initLoadingDialog();
        // The default amount is sent by a payment made before any tile is tapped; a tile tap
        // overwrites it with the loaded option value.
        selectedAmount = "100"; //默认选中此数值
        loadRechargeOptions();  //加载充值选项
        FlashBikeApplication.getInstance().addActivity(this);
    }


    /**
     * 加载充值配置选项
     */
    private void loadRechargeOptions() {
        // The spinner shown here is dismissed inside both delayed callbacks below.
        showLoading("加载中");
        // The sign is built from the same userId and token strings that are posted next to it. If
        // encoding fails, sign stays empty and the request is still sent.
        String sign = "";
        List<String> stringList = new ArrayList<>();
        stringList.add("userId=" + GlobalState.userId);
        stringList.add("token=" + GlobalState.token);
        try {
            sign = StrUtils.signParams(stringList);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", GlobalState.userId);
        paramsMap.put("token", GlobalState.token);
        paramsMap.put("sign", sign);
        // Success and failure each post their UI work to the app handler after a delay instead of
        // acting at once.
        ApiRequester.getInstance().requestWithCacheFlag(this, ApiUrls.getRechargeOptionsUrl, paramsMap, new CancelableCallback<JSONObject>() {
            @Override
            public void onCancel() {
                super.onCancel();
                //取消请求
            }

            /**
             * 请求失败
             * @param e
             */
            @Override
            public void onFailure(Throwable e) {
                // After a 4 second delay the spinner closes, an error toast appears and the option
                // panel is shown anyway with the tiles' layout text.
                FlashBikeApplication.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();//关闭加载动画
                        ToastUtils.showShortRes(MyWalletActivity.this, R.string.http_rechargemoney_error);
                        mRecharge_money.setVisibility(View.VISIBLE);

                        // Four empty bonus entries are added while amounts stays empty, so every
                        // tile case in onClick hits its size guard and breaks without selecting.
                        giveAmounts.add("");
                        giveAmounts.add("");
                        giveAmounts.add("");
                        giveAmounts.add("");

                    }
                },4000);

            }

            /**
             * 成功获取数据
             * @param response
             */
            @Override
            public void onSuccess(@NonNull final JSONObject response) {
                FlashBikeApplication.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Both lists are cleared first, so a repeated load replaces the
                            // options instead of appending to them.
                            giveAmounts.clear();
                            amounts.clear();
                            LogUtils.log("" + response);
                            dismissLoading();//关闭加载动画
                            // getString throws if either key is missing; the catch below absorbs
                            // it, and the panel is still made visible.
                            String code = response.getString("resultCode");
                            String resultMsg = response.getString("resultMsg");
                            // A "400" code shows the server message and leaves amounts empty, the
                            // same end state as a network failure.
                            if ("400".equals(code)) {
                                ToastUtils.showShort(MyWalletActivity.this, resultMsg);
                                giveAmounts.add("");
                                giveAmounts.add("");
                                giveAmounts.add("");
                                giveAmounts.add("");
                            } else if ("200".equals(code)) {
                                JSONArray resultContent = response.getJSONArray("resultContent");
                                // Option i fills tile i. Only four tiles exist, so a fifth option
                                // throws inside amountViews.get, and the catch ends the loop with
                                // the first four already stored.
                                for (int i = 0; i < resultContent.length(); i++) {
                                    JSONObject rechargeOption = (JSONObject) resultContent.get(i);
                                    String amount = rechargeOption.optString("amount");  //充值金额
                                    String remark = rechargeOption.optString("remark"); //活动说明
                                    String giveAmount = rechargeOption.optString("giveAmount"); //赠送金额
                                    // Only the integer part is kept, so "100.00" becomes "100".
                                    // That string is both shown and later posted as the amount.
                                    String subStringAmount = amount.split("\\.")[0];
                                    // Only the literal "0" counts as no bonus. For example, amount
                                    // "100.00" with giveAmount "20" is labelled "充100元送20元", while
                                    // giveAmount "0" gives "100元".
                                    if ("0".equals(giveAmount)) {
                                        amountViews.get(i).setText(subStringAmount + "元"); //充值  充值金额元
                                    } else { //有赠送金额
                                        amountViews.get(i).setText("充" + subStringAmount + "元送" + giveAmount + "元"); //充值  充值金额元，送xxx元
                                    }
                                    giveAmounts.add(giveAmount);
                                    amounts.add(subStringAmount);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after the try, so the panel appears whether parsing succeeded or
                        // not.
                        mRecharge_money.setVisibility(View.VISIBLE);
                    }
                },300);

            }
        }, false);
    }

    @Override
    protected void onResume() {
        // Refetching here updates balance and deposit each time the screen returns to the
        // foreground, such as after the deposit or detail screens.
        super.onResume();
        LogUtils.log("MyWalletActivity====onResume");
        loadBalance();
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        TextView headTitle = (TextView) findViewById(R.id.tvHeadTitle);
        headTitle.setText(R.string.my_wallet);
        ((LinearLayout) findViewById(R.id.layoutLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right header button opens the transaction detail screen and logs an analytics event.
        TextView tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWalletActivity.this, MyWalletDetailActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(MyWalletActivity.this, "MyWallet_MyWalletDetail"); //我的钱包 -交易明细

            }
        });
        getMoneyText = (TextView) findViewById(R.id.tvGetMoney);
        balanceText = (CustomTextView) findViewById(R.id.tvMoney);
        amountText1 = (TextView) findViewById(R.id.tv01);
        amountText2 = (TextView) findViewById(R.id.tv02);
        amountText3 = (TextView) findViewById(R.id.tv03);
        amountText4 = (TextView) findViewById(R.id.tv04);
        // The list is cleared before refilling, so it always holds exactly the four tiles in order
        // tv01 to tv04. Index i therefore matches option i.
        amountViews.clear();
        amountViews.add(amountText1);
        amountViews.add(amountText2);
        amountViews.add(amountText3);
        amountViews.add(amountText4);
        depositText = (TextView) findViewById(R.id.tvDeposit);
        // One listener instance serves both pay icons; it calls back onCheckDoubleClick, which
        // switches on the view id.
        clickListener = new DoubleClickListener(this);
        mWeChatPay.setOnClickListener(clickListener);
        mAliPay.setOnClickListener(clickListener);
    }

    /**
     * 显示提取押金对话框
     */
    private void showWithdrawDialog() {
        // Builds the dialog from a custom layout each time. Close and cancel only dismiss it,
        // while confirm starts refundDeposit and then dismisses at once without waiting for the
        // response.
        MobclickAgent.onEvent(this, "MyWallet_ExtractMoney"); //提取押金
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_custom_01, null);
        ImageView close_iv = (ImageView) mView.findViewById(R.id.ivClose);
        close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdrawDialog.dismiss();
            }
        });
        Button confirm_btn = (Button) mView.findViewById(R.id.btSure);
        Button cancel_btn = (Button) mView.findViewById(R.id.btcancel);
        // Wrapping the confirm handler in DoubleClickListener routes taps through
        // onCheckDoubleClick of the anonymous listener, not of this activity.
        confirm_btn.setOnClickListener(new DoubleClickListener(new DoubleClickListener2() {
            @Override
            public void onCheckDoubleClick(View v) {
                refundDeposit();
                withdrawDialog.dismiss();
            }
        }));
        cancel_btn.setOnClickListener(new DoubleClickListener(new DoubleClickListener2() {
            @Override
            public void onCheckDoubleClick(View v) {
                withdrawDialog.dismiss();
            }
        }));
        builder.setView(mView);
        // The window attributes below are changed after show(), once the dialog window exists.
        withdrawDialog = builder.create();
        withdrawDialog.show();
        WindowManager m = getWindowManager();
        int screenWidth = m.getDefaultDisplay().getWidth();
        int screenHeight = m.getDefaultDisplay().getHeight();
        //控制对话框的位置
        WindowManager.LayoutParams params = withdrawDialog.getWindow().getAttributes();
        // The dialog sizes come from the screen. For a 1080 by 1920 screen, y is 640, width is 864
        // and height is 1440.
        params.y = screenHeight / 3;//与顶部位置距离
        params.width = screenWidth * 4 / 5;
        params.height = screenHeight * 3 / 4;
        Window window = withdrawDialog.getWindow();
        window.setAttributes(params);
        // A transparent window background lets the custom layout draw its own shape instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
    }

    /**
     * Handles the deposit button. It only acts on tvGetMoney, and any other id falls through to
     * the default case.
     */
    public void myClick(@NonNull View view) {
        switch (view.getId()) {
            case R.id.tvGetMoney:
                // Refund is blocked for VIP users and while the order status is "cycling" or
                // "temporaryLock". In every other state it either opens the refund dialog or, when
                // isDeposit is false, the deposit recharge screen.
                if (!GlobalState.isVip && !"cycling".equals(GlobalState.orderStatus) && !"temporaryLock".equals(GlobalState.orderStatus)) {
                    if (GlobalState.isDeposit) {
                        showWithdrawDialog();
                    } else {
                        startActivity(new Intent(this, RechargeDepositActivity.class));
                    }
                } else {
                    ToastUtils.showShort(this, "预约及骑行状态下不能提取押金");
                }
                break;
            default:
                break;
        }
    }


    /**
     * 支付宝支付
     */
    public void aliPay() {
        // Charges selectedAmount through Alipay. The server creates the order, and the SDK result
        // comes back to payHandler.
        MobclickAgent.onEvent(this, "MyWallet_AliPay");
        String sign = "";
        // The signed pairs repeat the posted memberId, method, amount and token values; the same
        // sign fallback applies as in loadRechargeOptions.
        List<String> stringList = new ArrayList<>();
        stringList.add("memberId=" + GlobalState.userId);
        stringList.add("method=alipay");
        stringList.add("amount=" + selectedAmount); //获取充值金额
        stringList.add("token=" + GlobalState.token);
        try {
            sign = StrUtils.signParams(stringList);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OkHttpUtils.post().url(ApiUrls.rechargeUrl)
                .addParams("memberId", GlobalState.userId)
                .addParams("method", "alipay")
                .addParams("amount", selectedAmount) //获取充值金额
                .addParams("token", GlobalState.token)
                .addParams("sign", sign)
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((String) response,id);
            }

            @Override
            public void onError(Call request, Exception e, int id) {
                // On a network error the spinner closes with no toast, and no payment is started.
                dismissLoading();//关闭加载动画
            }

            public void handleResponse(final String response, int id) {
                // After a 2.5 second delay on the app handler, the spinner closes and the order
                // string is pulled out of the raw response.
                FlashBikeApplication.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        final String orderInfo = OrderInfoUtils.extractOrderInfo(response);
                        // payV2 blocks until the Alipay flow finishes, so it runs on a new thread.
                        // Its result map is passed to payHandler as a Message, and handleMessage
                        // then reads it on payHandler's thread.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(MyWalletActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i("msp", result.toString());
                                Message msg = new Message();
                                msg.what = PAY_RESULT_WHAT;
                                msg.obj = result;
                                payHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                },2500);

            }

        });

    }

    /**
     * 充值金额选择处理
     *
     * @param view
     */
    @Override
    @OnClick({R.id.tv01, R.id.tv02, R.id.tv03, R.id.tv04, R.id.recharge_agreement})
    public void onClick(@NonNull View view) {
        // The four tile cases share one pattern: skip if that option was not loaded, store its
        // amount and index, reset all tiles, then highlight the tapped one.
        switch (view.getId()) {
            case R.id.tv01:
                // Each guard checks the list size against the tile position. After a failed or
                // "400" load, amounts is empty and no tile can be selected.
                if (amounts.size() < 1) break;
                selectedIndex = 1;
                resetAmountStyles();
                amountText1.setBackgroundResource(R.drawable.money_bg_03);
                amountText1.setTextColor(ContextCompat.getColor(this, R.color.white));
                selectedAmount = amounts.get(0);
                // The event name includes the amount, so tapping a tile holding "50" logs
                // "MyWallet50".
                MobclickAgent.onEvent(this, "MyWallet" + selectedAmount);
                break;
            case R.id.tv02:
                if (amounts.size() < 2) break;
                selectedAmount = amounts.get(1);
                selectedIndex = 2;
                resetAmountStyles();
                amountText2.setBackgroundResource(R.drawable.money_bg_03);
                amountText2.setTextColor(ContextCompat.getColor(this, R.color.white));
                MobclickAgent.onEvent(this, "MyWallet" + selectedAmount);
                break;
            case R.id.tv03:
                if (amounts.size() < 3) break;
                selectedAmount = amounts.get(2);
                selectedIndex = 3;
                resetAmountStyles();
                amountText3.setBackgroundResource(R.drawable.money_bg_03);
                amountText3.setTextColor(ContextCompat.getColor(this, R.color.white));
                MobclickAgent.onEvent(this, "MyWallet" + selectedAmount);
                break;
            case R.id.tv04:
                if (amounts.size() < 4) break;
                selectedAmount = amounts.get(3);
                selectedIndex = 4;
                resetAmountStyles();
                amountText4.setBackgroundResource(R.drawable.money_bg_03);
                amountText4.setTextColor(ContextCompat.getColor(this, R.color.white));
                MobclickAgent.onEvent(this, "MyWallet" + selectedAmount);
                break;
            // Opens the agreement screen with a title and source tag. A JSONException while
            // building the tracking properties is caught, and the screen still opens.
            case R.id.recharge_agreement:
                Intent intent2 = new Intent(this, UserAgreementActivity.class);
                intent2.putExtra("title", "充值协议");
                intent2.putExtra("from", "RECHARGE_AGREEMENT");
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("城市", GlobalState.city);
                    ZhugeSDK.getInstance().track(getApplicationContext(), "查看充值协议", properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent2);
                break;
        }
    }

    private void setAmountFromView(TextView textView) {
        // Keeps the text before the first "元" after trimming, so a tile reading "50元" gives "50".
        selectedAmount = textView.getText().toString().trim().split("元")[0];
    }

    /**
     * The four amount tiles in display order; filled in initViews and indexed by option position
     * in the options callback.
     */
    private ArrayList<TextView> amountViews = new ArrayList<>();
    /**
     * Bonus amounts, one per loaded option on success. After a failure or "400" code it holds four
     * empty strings while amounts stays empty.
     */
    private ArrayList<String> giveAmounts = new ArrayList<>();
    /**
     * Integer-part amount strings in option order. onClick reads them by tile position, and the
     * pay requests post the selected one.
     */
    private ArrayList<String> amounts = new ArrayList<>();//充值金额
    private String selectedAmount = ""; //用户 选择 的金额数值
    /**
     * Created once per activity instance; weChatPay registers the app id on it before each
     * payment.
     */
    private IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
    private boolean weChatEnabled = true;
    /**
     * Assigned in initViews and shared by both pay icons.
     */
    private DoubleClickListener clickListener;

    /**
     * 微信支付
     */
    public void weChatPay() {
        // Charges selectedAmount through WeChat. The server returns prepay fields that are copied
        // into a PayReq and handed to the WeChat app.
        MobclickAgent.onEvent(this, "MyWallet_WeChatPay");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        //微信版本是否支持支付
        final boolean enabled = wxApi.getWXAppSupportAPI() >= 570425345;
        String sign = "";
        List<String> stringList = new ArrayList<>();
        stringList.add("memberId=" + GlobalState.userId);
        stringList.add("method=wechat");
        stringList.add("token=" + GlobalState.token);
        // This list adds token before amount, while aliPay adds amount before token. The posted
        // params are the same set in both.
        stringList.add("amount=" + selectedAmount);
        try {
            sign = StrUtils.signParams(stringList);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils.post().url(ApiUrls.rechargeUrl)
                .addParams("memberId", GlobalState.userId)
                .addParams("method", "wechat")
                .addParams("amount", selectedAmount)
                .addParams("token", GlobalState.token)
                .addParams("sign", sign)
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((String) response,id);
            }

            @Override
            public void onError(Call request, Exception e, int id) {
                // Unlike aliPay, a network error here shows a toast before the spinner closes.
                ToastUtils.showShort(MyWalletActivity.this, "订单生成失败");
                dismissLoading();//关闭加载动画
            }

            public void handleResponse(final String response, int id) {
                LogUtils.logWithTag("微信押金充值",response);
                // Runs after a 2.5 second delay. The main-looper check only writes a log line and
                // does not change the flow.
                FlashBikeApplication.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //获取当前正在运行的线程
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            LogUtils.logWithTag("主线程","Shi");
                        }
                        dismissLoading();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            String resultCode = jsonObject.getString("resultCode");
                            String resultMsg = jsonObject.getString("resultMsg");
                            LogUtils.log(resultMsg);
                            // Only a "200" code with a supported WeChat version builds a request.
                            // Any other code is logged but not shown to the user.
                            if ("200".equals(resultCode)) {
                                if (enabled) {
                                    try {
                                        JSONObject result = new JSONObject(response);
                                        JSONObject resultContent = result.getJSONObject("resultContent");
                                        // Each PayReq field is copied from the lowercase key of
                                        // the same meaning in resultContent. A missing key throws,
                                        // the inner catch absorbs it, and nothing is sent.
                                        PayReq request = new PayReq();
                                        request.appId = resultContent.getString("appid");
                                        request.partnerId = resultContent.getString("partnerid");
                                        request.prepayId = resultContent.getString("prepayid");
                                        request.nonceStr = resultContent.getString("noncestr");
                                        request.timeStamp = resultContent.getString("timestamp");
                                        request.sign = resultContent.getString("sign");
                                        request.packageValue = resultContent.getString("package");
                                        // sendReq returns whether the request was handed off; it
                                        // is only logged, and the payment outcome is not handled
                                        // on this screen.
                                        boolean result2 = wxApi.sendReq(request);
                                        LogUtils.log("" + result2);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },2500);

            }
        });

    }

    private void resetAmountStyles() {
        // Every tile is returned to the unselected background and text color, so only the tile
        // highlighted next stays marked.
        amountText1.setBackgroundResource(R.drawable.money_bg_02);
        amountText2.setBackgroundResource(R.drawable.money_bg_02);
        amountText3.setBackgroundResource(R.drawable.money_bg_02);
        amountText4.setBackgroundResource(R.drawable.money_bg_02);
        amountText1.setTextColor(ContextCompat.getColor(this, R.color.colorText_4A4A4A));
        amountText2.setTextColor(ContextCompat.getColor(this, R.color.colorText_4A4A4A));
        amountText3.setTextColor(ContextCompat.getColor(this, R.color.colorText_4A4A4A));
        amountText4.setTextColor(ContextCompat.getColor(this, R.color.colorText_4A4A4A));
    }

    private ProgressDialog loadingDialog;

    private void initLoadingDialog() {
        // Builds a spinner-style progress dialog that the user cannot cancel. It is created once
        // in onCreate.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("还车中请稍后...");
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(false);
    }

    /**
     * 退还押金
     */
    public void refundDeposit() {
        // The spinner is closed in both onError and handleResponse, so it does not stay open after
        // the request ends.
        showLoading("押金退回中");
        String sign = "";
        List<String> stringList = new ArrayList<>();
        stringList.add("memberId=" + GlobalState.userId);
        stringList.add("token=" + GlobalState.token);
        try {
            sign = StrUtils.signParams(stringList);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Posts only memberId, token and sign; the server decides the refund amount.
        OkHttpUtils.post().url(ApiUrls.getRefundDepositUrl)
                .addParams("memberId", GlobalState.userId)
                .addParams("token", GlobalState.token)
                .addParams("sign", sign)
                .build().execute(new StringCallback() {

            @Override
            public void onResponse(Object response, int id) {
                handleResponse((String) response,id);
            }

            @Override
            public void onError(Call request, Exception e, int id) {
                dismissLoading();//关闭加载动画
            }


            public void handleResponse(String response, int id) {
                // The response is handled right away with no delay, unlike the payment callbacks.
                dismissLoading();//关闭加载动画
                LogUtils.logWithTag("押金退还", "" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    String resultCode = object.getString("resultCode");
                    String resultMsg = object.getString("resultMsg");
                    // The server message is shown for every result code, so failures are reported
                    // only through that text.
                    ToastUtils.showShort(MyWalletActivity.this, resultMsg);
                    if (resultCode.equals("200")) {
                        // Setting isDeposit to false is what makes myClick route the next tap to
                        // RechargeDepositActivity.
                        GlobalState.isDeposit = false;
                        // The panel and label changes keep the screen in step with isDeposit
                        // before the next balance load refreshes it.
                        mZmdepositLl.setVisibility(View.VISIBLE);
                        mZmnodepositLl.setVisibility(View.GONE);
                        depositText.setText("0.0 元");
                        depositText.setTextColor(getResources().getColor(R.color.colorText_black));
                        getMoneyText.setText("充值押金");
                        try {
                            JSONObject properties = new JSONObject();
                            properties.put("用户ID", GlobalState.userId);
                            properties.put("用户性别", GlobalState.sex);
                            properties.put("提取成功", "Y");
                            // The refund channel property is sent as an empty string.
                            properties.put("退款渠道", "");
                            properties.put("用户类型", GlobalState.memberType);
                            ZhugeSDK.getInstance().track(MyWalletActivity.this, " 提取押金", properties);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * 获取余额
     */
    public void loadBalance() {
        // Fetches balance and deposit and redraws the deposit panels and button. The two callbacks
        // apply the same panel rules, one to fresh data and one to cached data.
        String sign = "";
        List<String> stringList = new ArrayList<>();
        stringList.add("userId=" + GlobalState.userId);
        stringList.add("token=" + GlobalState.token);
        try {
            sign = StrUtils.signParams(stringList);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        OkHttpUtils.post().url(ApiUrls.getBalanceUrl)
                .addParams("userId", GlobalState.userId)
                .addParams("token", GlobalState.token)
                .addParams("sign", sign)
                .build().execute(new StringCallback() {

            @Override
            public void onResponse(Object response, int id) {
                handleResponse((String) response,id);
            }

            @Override
            public void onError(Call request, Exception e, int id) {
                // Offline fallback: it shows the last stored balance and the deposit string cached
                // by the last successful load.
                balanceText.setText(GlobalState.balance + "");
                // The cached value defaults to an empty string when no load has ever succeeded. In
                // that case the "0.0" check fails, and the label reads just "元".
                String deposit_money = (String) SharedPrefUtils.get(context, "deposit_money", "");
                if (GlobalState.isDeposit) {
                    getMoneyText.setText("提取押金");
                    if (GlobalState.zmCredit) {
                        // The string compare matches what a successful load stores for a zero
                        // deposit, because 0.0 + "" is "0.0".
                        if ("0.0".equals(deposit_money)) {
                            mZmnodepositLl.setVisibility(View.VISIBLE);
                            mZmdepositLl.setVisibility(View.GONE);
                        } else {
                            mZmnodepositLl.setVisibility(View.GONE);
                            mZmdepositLl.setVisibility(View.VISIBLE);
                            depositText.setText(deposit_money + "元");
                        }
                    } else {
                        mZmnodepositLl.setVisibility(View.GONE);
                        mZmdepositLl.setVisibility(View.VISIBLE);
                        depositText.setText(deposit_money + "元");
                    }

                } else {
                    // With no deposit, the label shows zero and the button becomes the recharge
                    // entry that myClick opens.
                    depositText.setText("0.0元");
                    getMoneyText.setText("充值押金");
                }
            }

            public void handleResponse(String response, int id) {
                LogUtils.logWithTag("获取余额:", "" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    String resultCode = object.getString("resultCode");
                    // Any other code leaves every view and GlobalState unchanged. A missing
                    // balance or deposit key throws, the catch absorbs it, and the views also stay
                    // as they were.
                    if (resultCode.equals("200")) {
                        JSONObject obj = object.getJSONObject("resultContent");
                        double balance = obj.getDouble("balance");
                        deposit = obj.getDouble("deposit");
                        // Cached as a string for the onError fallback; for example, 99.0 is stored
                        // as "99.0".
                        SharedPrefUtils.put(context, "deposit_money", deposit + "");
                        if (GlobalState.isDeposit) {
                            getMoneyText.setText("提取押金");
                            if (GlobalState.zmCredit) {
                                // Exact zero only shows the no-deposit panel when zmCredit is
                                // true; otherwise the deposit panel is shown even at 0.0.
                                if (0.00 == deposit) {
                                    mZmnodepositLl.setVisibility(View.VISIBLE);
                                    mZmdepositLl.setVisibility(View.GONE);
                                } else {
                                    mZmnodepositLl.setVisibility(View.GONE);
                                    mZmdepositLl.setVisibility(View.VISIBLE);
                                    // The deposit text uses the raw double, so 99.0 reads "99.0元".
                                    depositText.setText(deposit + "元");
                                }
                            } else {
                                mZmnodepositLl.setVisibility(View.GONE);
                                mZmdepositLl.setVisibility(View.VISIBLE);
                                depositText.setText(deposit + "元");
                            }

                        } else {
                            depositText.setText("0.0元");
                            getMoneyText.setText("充值押金");
                        }
                        // The balance is shown to one decimal place, so 12.36 becomes "12.4".
                        DecimalFormat df1 = new DecimalFormat("0.0");
                        balanceText.setText(df1.format(balance) + "");
                        // Stored so a later failed load can still show this balance.
                        GlobalState.balance = balance;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * A Handler built with no Looper binds to the thread that creates the activity, so the results
     * the Alipay worker sends are handled on that thread.
     */
    @SuppressLint("HandlerLeak")
    @NonNull
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case PAY_RESULT_WHAT: {
                    // The message object is the result map from payV2, wrapped in PayResult to
                    // read its status string.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // getResult() is called on the result before it is read.
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Each status branch toasts a message and tracks a "用户充值" event with the
                    // selected amount. Only "9000" marks the charge as successful.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showShortRes(MyWalletActivity.this, R.string.payment_success);
                        try {
                            JSONObject properties = new JSONObject();
                            properties.put("用户ID", GlobalState.userId);
                            properties.put("用户性别", GlobalState.sex);
                            properties.put("充值成功", "Y");
                            properties.put("支付渠道", "支付宝");
                            properties.put("金额", selectedAmount);
                            properties.put("用户类型", GlobalState.memberType);
                            ZhugeSDK.getInstance().track(getApplicationContext(), "用户充值", properties);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        // Status "4000" gets its own failure message string.
                        ToastUtils.showShortRes(MyWalletActivity.this, R.string.payment_failure01);
                        try {
                            JSONObject properties = new JSONObject();
                            properties.put("用户ID", GlobalState.userId);
                            properties.put("用户性别", GlobalState.sex);
                            properties.put("充值成功", "N");
                            properties.put("支付渠道", "支付宝");
                            properties.put("金额", selectedAmount + "");
                            properties.put("用户类型", GlobalState.memberType);
                            ZhugeSDK.getInstance().track(getApplicationContext(), "用户充值", properties);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Every other status falls back to the general payment failure message.
                        ToastUtils.showShortRes(MyWalletActivity.this, R.string.payment_failure);
                        try {
                            JSONObject properties = new JSONObject();
                            properties.put("用户ID", GlobalState.userId);
                            properties.put("用户性别", GlobalState.sex);
                            properties.put("充值成功", "N");
                            properties.put("支付渠道", "支付宝");
                            properties.put("金额", selectedAmount + "");
                            properties.put("用户类型", GlobalState.memberType);
                            ZhugeSDK.getInstance().track(getApplicationContext(), "用户充值", properties);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Receives clicks that pass through DoubleClickListener from the two pay icons.
     */
    @Override
    public void onCheckDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.aliPay:
                // Each pay method closes this spinner itself, in its error callback or after its
                // delayed response handling.
                showLoading("加载中");
                aliPay();
                break;
            case R.id.weChatPay:
                showLoading("加载中");
                weChatPay();
                break;
        }
    }
}
