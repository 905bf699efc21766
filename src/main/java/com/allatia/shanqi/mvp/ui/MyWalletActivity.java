/*
 * Shows the user's wallet: it fills the tv01 to tv04 buttons with up to four recharge amounts from
 * the server, refreshes balance and deposit on every resume, and starts Alipay or WeChat recharge
 * orders. The chosen amount is kept in selectedAmount, which onClick sets from the parallel
 * amounts list and which startAliPay and startWeChatPay send as the order amount. Pay-button taps
 * go through a ClickHandler into onCheckDoubleClick, which shows the loading view that the network
 * callbacks later hide. Alipay runs its blocking pay call on a worker thread and passes the result
 * map back through payHandler.
 */
package com.allatia.shanqi.mvp.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.view.Display;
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
import com.allatia.shanqi.http.callback.JsonCallback;
import com.allatia.shanqi.http.request.RequestManager;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.common.util.ClickHandler;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.common.util.OnCheckDoubleClickListener;
import com.allatia.shanqi.common.util.SpUtils;
import com.allatia.shanqi.common.widget.CustomTextView;
import com.allatia.shanqi.config.FlashBikeApplication;
import com.allatia.shanqi.model.config.ApiUrls;
import com.allatia.shanqi.model.config.AppConfig;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseAppComActivity implements View.OnClickListener, OnCheckDoubleClickListener {
    public static MyWalletActivity instance;

    private ProgressDialog progressDialog;

    private CustomTextView balanceView;//我的余额
    private TextView depositView;      //我的押金
    private TextView getMoneyView;//提取押金
    private TextView amountOneView;
    private TextView amountTwoView;
    private TextView amountThreeView;
    private TextView amountFourView;
    private EditText amountInput;
    /**
     * 1-based position of the tapped amount button, 1 for tv01 through 4 for tv04, set alongside
     * selectedAmount in onClick.
     */
    private int selectedIndex = 1;
    /**
     * Shared double-click filter for the two pay buttons; it forwards accepted clicks to this
     * activity's onCheckDoubleClick.
     */
    private ClickHandler clickHandler;
    private AlertDialog extractDialog;
    private AlertDialog dialog;
    private InputMethodManager inputMethodManager;
    /**
     * Last deposit value parsed in loadBalance's success path; the same value is cached as text
     * under "deposit_money" for the error path.
     */
    private double deposit;
    /**
     * The four amount buttons in screen order; index i here lines up with index i in amounts and
     * giveAmounts.
     */
    private ArrayList<TextView> amountViews = new ArrayList<>();
    /**
     * Bonus amount per button, parallel to amounts; an entry of "0" means no bonus label.
     */
    private ArrayList<String> giveAmounts = new ArrayList<>();
    /**
     * Amounts in yuan as whole-number strings, read by position when a button is tapped, so it
     * must hold at least as many entries as there are visible buttons.
     */
    private ArrayList<String> amounts = new ArrayList<>();
    /**
     * Amount sent as the order's amount parameter; "10" matches the first seeded entry of amounts
     * so a pay tap before any selection still has a value.
     */
    private String selectedAmount = "10";

    /**
     * Nullable so binding tolerates a layout without this view; every use in loadBalance's error
     * path checks it for null first.
     */
    @Nullable
    @BindView(R.id.zmdeposit_ll)
    LinearLayout mZmdepositLl;
    @Nullable
    @BindView(R.id.zmnodeposit_ll)
    LinearLayout mZmnodepositLl;
    @BindView(R.id.tv_zmnodeposit)
    TextView mTvZmnodeposit;
    /**
     * Row of amount buttons, kept hidden until the recharge options request either succeeds or
     * fails.
     */
    @BindView(R.id.recharge_money)
    LinearLayout mRecharge_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind must come before initViews, because initViews attaches listeners to
        // mWeChatPay and mAliPay, which stay null until binding.
        setContentView(R.layout.activity_my_wallet);
        ButterKnife.bind(this);
        getWindow().setBackgroundDrawable(null);
        initViews();
        initProgressDialog();
        selectedAmount = "10";

        // Seeds amounts with defaults so the buttons can be tapped even if the options request
        // fails; a successful response clears and replaces these.
        amounts.add("10");
        amounts.add("50");
        amounts.add("20");
        amounts.add("10");

        // Only the recharge options load here; balance loads in onResume, which also runs after
        // onCreate.
        loadRechargeOptions();
    }

    //加载充值金额配置信息
    private void loadRechargeOptions() {
        // The loading view opened here is hidden inside the delayed runnables of both the error
        // and the success callback.
        showLoading("加载中");
        List<String> params = new ArrayList<>();
        params.add("userId=" + AppConfig.userId);
        params.add("token=" + AppConfig.token);
        RequestManager.INSTANCE.getHttpClient().request(
                this,
                ApiUrls.RECHARGE_OPTIONS,
                params, new JsonCallback<JSONObject>() {
                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the loading view stays up for 4000 ms, then the amount row is
                        // shown with the seeded amounts and four empty bonus entries.
                        FlashBikeApplication.c().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                hideLoading();
                                ToastUtils.show(MyWalletActivity.this, R.string.http_rechargemoney_error);
                                mRecharge_money.setVisibility(View.VISIBLE);
                                giveAmounts.add("");
                                giveAmounts.add("");
                                giveAmounts.add("");
                                giveAmounts.add("");
                            }
                        }, 4000);
                    }

                    @Override
                    public void onSuccess(@NonNull JSONObject result) {
                        // The response is applied 300 ms later through postDelayed; result is read
                        // inside the runnable, so it must stay effectively final.
                        FlashBikeApplication.c().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Both lists are cleared first so they hold only server
                                    // entries, keeping their indices aligned with amountViews.
                                    giveAmounts.clear();
                                    amounts.clear();
                                    LogUtils.log("" + result);
                                    hideLoading();
                                    String resultCode = result.getString("resultCode");
                                    String resultMsg = result.getString("resultMsg");

                                    if ("200".equals(resultCode)) {
                                        JSONArray jsonArray = result.getJSONArray("resultContent");

                                        // Stops at whichever is shorter, the server list or the
                                        // four buttons; with six entries only the first four are
                                        // used.
                                        for (int i = 0; i < jsonArray.length() && i < amountViews.size(); i++) {
                                            JSONObject elem = (JSONObject) jsonArray.get(i);
                                            String amountTemp = elem.optString("amount");
                                            String remark = elem.optString("remark");
                                            String giveAmount = elem.optString("giveAmount");
                                            // Drops the fractional part for display and for the
                                            // order: "50.00" becomes "50". A value without a dot
                                            // is kept whole.
                                            String amount = amountTemp.split("\\.")[0];
                                            // A bonus of "0" shows just "50元"; a bonus of "5" on
                                            // 50 shows "充50元送5元".
                                            if ("0".equals(giveAmount)) {
                                                amountViews.get(i).setText(amount + "元");
                                            } else {
                                                amountViews.get(i).setText("充" + amount + "元送" + giveAmount + "元");
                                            }
                                            giveAmounts.add(giveAmount);
                                            amounts.add(amount);
                                        }
                                        // Hides the buttons the server gave no entry for; with two
                                        // entries, tv03 and tv04 go GONE, so no tap can read the
                                        // missing indices 2 and 3 of amounts.
                                        for (int i = jsonArray.length(); i < amountViews.size(); i++) {
                                            amountViews.get(i).setVisibility(View.GONE);
                                        }

                                        // Simulates a tap on the first button so its server amount
                                        // becomes selectedAmount and it gets the selected style.
                                        amountOneView.callOnClick();
                                    } else {
                                        ToastUtils.show(MyWalletActivity.this, resultMsg);
                                        // A non-200 code shows the server message and falls back
                                        // to the defaults; the button labels set in layout are
                                        // left as they are.
                                        useDefaultAmounts();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    useDefaultAmounts();
                                }

                                // Runs after the success path and after either fallback, so the
                                // row becomes visible whatever the response held.
                                mRecharge_money.setVisibility(View.VISIBLE);
                            }
                        }, 300);
                    }
                }, false);
    }

    /** The four amounts offered when the server's list can't be used, with no bonus on any. */
    private void useDefaultAmounts() {
        // Clears both lists before refilling so they hold exactly four entries each, matching the
        // four buttons.
        giveAmounts.clear();
        amounts.clear();
        giveAmounts.add("");
        giveAmounts.add("");
        giveAmounts.add("");
        giveAmounts.add("");

        amounts.add("10");
        amounts.add("50");
        amounts.add("20");
        amounts.add("10");
    }

    /**
     * Reloads the balance each time the screen returns to the foreground, for example after a
     * payment or withdrawal screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.log("MyWalletActivity====onResume");
        loadBalance();
    }

    private void initViews() {
        TextView tvHeadTitle = (TextView) this.findViewById(R.id.tvHeadTitle);
        tvHeadTitle.setText(R.string.my_wallet);

        LinearLayout layoutLeft = (LinearLayout) this.findViewById(R.id.layoutLeft);
        layoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView btnRight = (TextView) this.findViewById(R.id.tvRight);
        // The header's right-hand text opens the wallet detail screen and logs an analytics event.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWalletActivity.this, MyWalletDetailActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(MyWalletActivity.this, "MyWallet_MyWalletDetail");
            }
        });

        getMoneyView = (TextView) this.findViewById(R.id.tvGetMoney);
        balanceView = (CustomTextView) this.findViewById(R.id.tvMoney);
        amountOneView = (TextView) this.findViewById(R.id.tv01);
        amountTwoView = (TextView) this.findViewById(R.id.tv02);
        amountThreeView = (TextView) this.findViewById(R.id.tv03);
        amountFourView = (TextView) this.findViewById(R.id.tv04);
        // Cleared before filling so amountViews holds exactly the four buttons in order, even if
        // initViews were called again.
        amountViews.clear();
        amountViews.add(amountOneView);
        amountViews.add(amountTwoView);
        amountViews.add(amountThreeView);
        amountViews.add(amountFourView);

        depositView = (TextView) this.findViewById(R.id.tvDeposit);

        // One ClickHandler instance serves both pay buttons; it passes clicks through to
        // onCheckDoubleClick.
        clickHandler = new ClickHandler(this);
        mWeChatPay.setOnClickListener(clickHandler);
        mAliPay.setOnClickListener(clickHandler);
    }

    //提取押金
    private void showExtractDialog() {//提取押金
        // Builds and shows a non-cancelable withdrawal confirmation; only the close icon, cancel
        // and confirm buttons dismiss it.
        MobclickAgent.onEvent(this, "MyWallet_ExtractMoney");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_custom_01, null);

        ImageView ivClose = (ImageView) view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extractDialog.dismiss();
            }
        });

        Button btSure = (Button) view.findViewById(R.id.btSure);
        Button btcancel = (Button) view.findViewById(R.id.btcancel);

        // Confirm opens ExtractDepositActivity and then dismisses the dialog; each button gets its
        // own ClickHandler, so double taps are filtered per button.
        btSure.setOnClickListener(new ClickHandler(new OnCheckDoubleClickListener() {
            @Override
            public void onCheckDoubleClick(View v) {
                Intent intent = new Intent(MyWalletActivity.this, ExtractDepositActivity.class);
                startActivity(intent);
                extractDialog.dismiss();
            }
        }));

        btcancel.setOnClickListener(new ClickHandler(new OnCheckDoubleClickListener() {
            @Override
            public void onCheckDoubleClick(View v) {
                extractDialog.dismiss();
            }
        }));

        builder.setView(view);
        extractDialog = builder.create();
        // With cancelable off, the back key and outside taps leave the dialog open.
        extractDialog.setCancelable(false);
        // Window attributes are set after show, once the dialog's window has been created. On a
        // 1080 by 1920 display this gives width 864, height 1440 and a y offset of 640.
        extractDialog.show();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        WindowManager.LayoutParams lp = extractDialog.getWindow().getAttributes();
        lp.y = height / 3;
        lp.width = width * 4 / 5;
        lp.height = height * 3 / 4;
        Window window = extractDialog.getWindow();
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
    }

    public void myClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.tvGetMoney:
                // Withdrawal is refused while a reservation exists or the ride status is "cycling"
                // or "temporaryLock"; otherwise a paid deposit opens the withdrawal dialog and an
                // unpaid one opens the deposit recharge screen.
                if (AppConfig.hasReservation || "cycling".equals(AppConfig.rideStatus) || "temporaryLock".equals(AppConfig.rideStatus)) {
                    ToastUtils.show(this, "预约及骑行状态下不能提取押金");
                } else {
                    if (AppConfig.depositPaid) {
                        showExtractDialog();
                    } else {
                        Intent intent = new Intent(this, RechargeDepositActivity.class);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    @BindView(R.id.recharge_text1)
    TextView mRechargeText1;
    @BindView(R.id.aliPay)
    ImageView mAliPay;
    @BindView(R.id.recharge_agreement)
    TextView mRechargeAgreement;
    @BindView(R.id.recharge_text)
    TextView mRechargeText;
    @BindView(R.id.recharge_text_ll)
    LinearLayout mRechargeTextLl;
    @BindView(R.id.weChatPay)
    ImageView mWeChatPay;

    /**
     * Bound by ButterKnife to the four amount buttons and the agreement link; pay buttons use
     * onCheckDoubleClick instead.
     */
    @Override
    @OnClick({R.id.tv01, R.id.tv02, R.id.tv03, R.id.tv04, R.id.recharge_agreement})
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.recharge_agreement:
                // Opens the agreement screen with a title and a source key, after tracking the
                // view together with the user's city.
                Intent intent = new Intent(this, UserAgreementActivity.class);
                intent.putExtra("title", "充值协议");
                intent.putExtra("from", "RECHARGE_AGREEMENT");
                try {
                    JSONObject params = new JSONObject();
                    params.put("城市", AppConfig.city);
                    ZhugeSDK.getInstance().track(getApplicationContext(), "查看充值协议", params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
                break;
            case R.id.tv01:
                // Reads amounts by position, so tv01 through tv04 need amounts to hold at least
                // one to four entries respectively.
                selectedAmount = amounts.get(0);
                selectedIndex = 1;
                // Every button is reset to the unselected style first, so after any tap exactly
                // one button shows the selected background and white text.
                resetAmountButtons();
                amountOneView.setBackgroundResource(R.drawable.money_bg_03);
                amountOneView.setTextColor(ContextCompat.getColor(this, R.color.white));
                // The analytics event name includes the amount, for example "MyWallet50" for a 50
                // yuan choice.
                MobclickAgent.onEvent(this, "MyWallet" + selectedAmount);
                break;
            case R.id.tv02:
                selectedAmount = amounts.get(1);
                selectedIndex = 2;
                resetAmountButtons();
                amountTwoView.setBackgroundResource(R.drawable.money_bg_03);
                amountTwoView.setTextColor(ContextCompat.getColor(this, R.color.white));
                MobclickAgent.onEvent(this, "MyWallet" + selectedAmount);
                break;
            case R.id.tv03:
                selectedAmount = amounts.get(2);
                selectedIndex = 3;
                resetAmountButtons();
                amountThreeView.setBackgroundResource(R.drawable.money_bg_03);
                amountThreeView.setTextColor(ContextCompat.getColor(this, R.color.white));
                MobclickAgent.onEvent(this, "MyWallet" + selectedAmount);
                break;
            case R.id.tv04:
                selectedAmount = amounts.get(3);
                selectedIndex = 4;
                resetAmountButtons();
                amountFourView.setBackgroundResource(R.drawable.money_bg_03);
                amountFourView.setTextColor(ContextCompat.getColor(this, R.color.white));
                MobclickAgent.onEvent(this, "MyWallet" + selectedAmount);
                break;
        }
    }

    /**
     * Takes the text before the first "元" as the amount, so a label of "50元" yields "50".
     */
    private void readAmount(TextView tv) {
        selectedAmount = tv.getText().toString().trim().split("元")[0];
    }

    private static final int MSG_PAY_RESULT = 1;

    /**
     * Created with the no-argument Handler constructor during field initialization, so it is tied
     * to the looper of the thread building the activity; the Alipay worker thread posts its result
     * here to reach that thread.
     */
    @SuppressLint("HandlerLeak")
    @NonNull
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT:
                    // msg.obj is the map returned by payV2 in startAliPay; PayResult extracts the
                    // result text and status code from it.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Status "9000" shows the success toast and tracks a successful recharge;
                    // "4000" and every other status show one of two failure toasts and track a
                    // failed recharge, each with the selected amount.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.show(MyWalletActivity.this, R.string.payment_success);
                        try {
                            JSONObject object = new JSONObject();
                            object.put("用户ID", AppConfig.userId);
                            object.put("用户性别", AppConfig.userGender);
                            object.put("充值成功", "Y");
                            object.put("支付渠道", "支付宝");
                            object.put("金额", selectedAmount);
                            object.put("用户类型", AppConfig.userType);
                            ZhugeSDK.getInstance().track(getApplicationContext(), "用户充值", object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        ToastUtils.show(MyWalletActivity.this, R.string.payment_failure01);
                        try {
                            JSONObject object = new JSONObject();
                            object.put("用户ID", AppConfig.userId);
                            object.put("用户性别", AppConfig.userGender);
                            object.put("充值成功", "N");
                            object.put("支付渠道", "支付宝");
                            object.put("金额", "" + selectedAmount);
                            object.put("用户类型", AppConfig.userType);
                            ZhugeSDK.getInstance().track(getApplicationContext(), "用户充值", object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtils.show(MyWalletActivity.this, R.string.payment_failure);
                        try {
                            JSONObject object = new JSONObject();
                            object.put("用户ID", AppConfig.userId);
                            object.put("用户性别", AppConfig.userGender);
                            object.put("充值成功", "N");
                            object.put("支付渠道", "支付宝");
                            object.put("金额", "" + selectedAmount);
                            object.put("用户类型", AppConfig.userType);
                            ZhugeSDK.getInstance().track(getApplicationContext(), "用户充值", object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Asks the server for an Alipay recharge order for selectedAmount, then after a 2500 ms delay
     * hands the returned order info to the Alipay SDK on a new thread. The loading view opened in
     * onCheckDoubleClick is hidden on error and on success.
     */
    public void startAliPay() {
        MobclickAgent.onEvent(this, "MyWallet_AliPay");
        List<String> params = new ArrayList<>();
        params.add("memberId=" + AppConfig.userId);
        params.add("method=alipay");
        params.add("amount=" + selectedAmount);
        params.add("token=" + AppConfig.token);
        RequestManager.INSTANCE.getHttpClient().request(activity, ApiUrls.CREATE_RECHARGE_ORDER, params, new JsonCallback<JSONObject>() {
            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);

                FlashBikeApplication.c().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Converts the whole response text into the order string passed to payV2.
                        final String payInfo = com.allatia.shanqi.common.util.PayInfoUtils.parseOrderInfo(result.toString());
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // payV2 blocks until the payment finishes, which is why it runs on
                                // its own thread rather than in the delayed runnable.
                                PayTask alipay = new PayTask(MyWalletActivity.this);
                                Map<String, String> result = alipay.payV2(payInfo, true);
                                Log.i("msp", result.toString());

                                // The result map is sent to payHandler with MSG_PAY_RESULT so
                                // toasts and tracking happen on the handler's thread.
                                Message msg = new Message();
                                msg.what = MSG_PAY_RESULT;
                                msg.obj = result;
                                payHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        // Each tap on the Alipay button that passes the double-click filter starts
                        // one more worker thread.
                        payThread.start();
                    }
                }, 2500);

            }
        });
    }


    @NonNull
    private IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

    private boolean available = true;

    /**
     * Creates a WeChat recharge order for selectedAmount and, if the installed WeChat reports a
     * supported API level, sends a pay request built from the order fields. If the level check
     * fails the order is still created but nothing is sent to WeChat.
     */
    public void startWeChatPay() {
        // Clears the shared AppConfig.isDepositPay flag before the WeChat flow starts.
        AppConfig.isDepositPay = false;
        MobclickAgent.onEvent(this, "MyWallet_WeChatPay");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // The supported API level is compared with the fixed threshold 0x22000001 before the
        // request is made, and the outcome is copied into finalAvailable for the callback.
        boolean available = wxApi.getWXAppSupportAPI() >= 0x22000001;

        List<String> params = new ArrayList<>();
        params.add("memberId=" + AppConfig.userId);
        params.add("method=wechat");
        params.add("token=" + AppConfig.token);
        params.add("amount=" + selectedAmount);
        boolean finalAvailable = available;
        RequestManager.INSTANCE.getHttpClient().request(activity, ApiUrls.CREATE_RECHARGE_ORDER, params, new JsonCallback<JSONObject>() {
            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A failed request shows an order failure toast and hides the loading view.
                ToastUtils.show(MyWalletActivity.this, "订单生成失败");
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                // The response is turned into text here and parsed again inside the delayed
                // runnable.
                String resultStr = result.toString();
                LogUtils.log("微信押金充值", resultStr);
                FlashBikeApplication.c().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only logs when the delayed runnable runs on the main thread.
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            LogUtils.log("主线程", "Shi");
                        }
                        hideLoading();
                        JSONObject json = null;
                        try {
                            json = new JSONObject(resultStr);
                            String resultCode = json.getString("resultCode");
                            String msg = json.getString("resultMsg");
                            LogUtils.log(msg);
                            // Only a "200" result code with a supported WeChat builds a PayReq;
                            // any other code, or a missing field, leaves the loading view hidden
                            // with nothing sent to WeChat.
                            if ("200".equals(resultCode)) {
                                if (finalAvailable) {
                                    try {
                                        json = new JSONObject(resultStr);
                                        JSONObject obj = json.getJSONObject("resultContent");
                                        PayReq req = new PayReq();
                                        // Each field maps one key of resultContent onto the
                                        // PayReq; a missing key throws JSONException and the
                                        // request is not sent.
                                        req.appId = obj.getString("appid");
                                        req.partnerId = obj.getString("partnerid");
                                        req.prepayId = obj.getString("prepayid");
                                        req.nonceStr = obj.getString("noncestr");
                                        req.timeStamp = obj.getString("timestamp");
                                        req.sign = obj.getString("sign");
                                        req.packageValue = obj.getString("package");
                                        // sendReq returns whether the request was handed to
                                        // WeChat; the payment outcome is not handled in this
                                        // class.
                                        boolean isReq = wxApi.sendReq(req);
                                        LogUtils.log("" + isReq);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, 2500);


            }
        });
    }

    /**
     * Puts all four buttons back to the unselected background and grey text; onClick calls it
     * before highlighting the tapped button.
     */
    private void resetAmountButtons() {
        amountOneView.setBackgroundResource(R.drawable.money_bg_02);
        amountTwoView.setBackgroundResource(R.drawable.money_bg_02);
        amountThreeView.setBackgroundResource(R.drawable.money_bg_02);
        amountFourView.setBackgroundResource(R.drawable.money_bg_02);

        amountOneView.setTextColor(ContextCompat.getColor(this, R.color.colorText_4A4A4A));
        amountTwoView.setTextColor(ContextCompat.getColor(this, R.color.colorText_4A4A4A));
        amountThreeView.setTextColor(ContextCompat.getColor(this, R.color.colorText_4A4A4A));
        amountFourView.setTextColor(ContextCompat.getColor(this, R.color.colorText_4A4A4A));
    }

    private void initProgressDialog() {
        // Builds a spinner dialog the user cannot dismiss with back.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("还车中请稍后...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
    }

    /**
     * Entry point for pay-button taps after ClickHandler's double-click filter; it shows the
     * loading view that the started flow's callbacks hide.
     */
    @Override
    public void onCheckDoubleClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.weChatPay:
                showLoading("加载中");
                startWeChatPay();
                break;
            case R.id.aliPay:
                showLoading("加载中");
                startAliPay();
                break;
        }
    }

    /**
     * Fetches balance and deposit and decides which deposit row is visible. On success it shows
     * the server values and caches the deposit; on error it falls back to AppConfig.balance and
     * the cached "deposit_money" text.
     */
    public void loadBalance() {
        List<String> params = new ArrayList<>();
        params.add("userId=" + AppConfig.userId);
        params.add("token=" + AppConfig.token);
        RequestManager.INSTANCE.getHttpClient().request(activity, ApiUrls.USER_WALLET, params, new JsonCallback<JSONObject>() {
            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The error path shows AppConfig.balance as stored, without the one-decimal format
                // used on success.
                balanceView.setText(AppConfig.balance + "");
                // The cache holds the deposit written on success as deposit + "", so a zero
                // deposit reads back as "0.0", which is the string compared below.
                String money = (String) SpUtils.get(activity, "deposit_money", "");
                if (AppConfig.depositPaid) {
                    getMoneyView.setText("提取押金");
                    // With an authorized account and a cached deposit of "0.0" the no-deposit row
                    // shows; any other cached value shows the deposit row with that amount.
                    if (AppConfig.zmAuthorized) {
                        if ("0.0".equals(money)) {
                            if (mZmnodepositLl != null)
                                mZmnodepositLl.setVisibility(View.VISIBLE);
                            if (mZmdepositLl != null)
                                mZmdepositLl.setVisibility(View.GONE);
                        } else {
                            if (mZmnodepositLl != null)
                                mZmnodepositLl.setVisibility(View.GONE);
                            if (mZmdepositLl != null)
                                mZmdepositLl.setVisibility(View.VISIBLE);
                            depositView.setText(money + "元");
                        }
                    } else {
                        // Without authorization, a cached campusAuth of "2" shows the no-deposit
                        // row with the campus text; otherwise the deposit row shows the cached
                        // amount.
                        if ("2".equals((String) SpUtils.get(activity, "campusAuth", ""))) {
                            if (mZmnodepositLl != null){
                                mZmnodepositLl.setVisibility(View.VISIBLE);
                                mTvZmnodeposit.setText("师生认证免押金");
                            }
                            if (mZmdepositLl != null)
                                mZmdepositLl.setVisibility(View.GONE);
                        } else {
                            if (mZmnodepositLl != null)
                                mZmnodepositLl.setVisibility(View.GONE);
                            if (mZmdepositLl != null)
                                mZmdepositLl.setVisibility(View.VISIBLE);
                            depositView.setText(money + "元");
                        }
                    }
                } else {
                    // An unpaid deposit shows 0.0 and turns the withdrawal link into a deposit
                    // recharge link.
                    depositView.setText("0.0元");
                    getMoneyView.setText("充值押金");
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                LogUtils.log("获取余额:", result + "");
                try {
                    if (result.getString("resultCode").equals("200")) {
                        JSONObject jsonObject = result.getJSONObject("resultContent");
                        // getDouble throws when balance or deposit is missing, which skips all
                        // updates below, including the balance text.
                        double balance = jsonObject.getDouble("balance");
                        deposit = jsonObject.getDouble("deposit");
                        // Stored as text for loadBalance's error path: a deposit of 99 is cached
                        // as "99.0".
                        SpUtils.put(activity, "deposit_money", deposit + "");
                        if (AppConfig.depositPaid) {
                            getMoneyView.setText("提取押金");
                            // A positive deposit always shows the deposit row, whatever the
                            // authorization or campus state.
                            if (deposit > 0) {
                                mZmnodepositLl.setVisibility(View.GONE);
                                mZmdepositLl.setVisibility(View.VISIBLE);
                                depositView.setText(deposit + "元");
                            } else {
                                if (AppConfig.zmAuthorized) {
                                    // With a zero or negative deposit, campusAuth "2" shows the
                                    // no-deposit row with the campus text; otherwise an authorized
                                    // user with exactly 0.0 sees the no-deposit row and a negative
                                    // deposit shows the deposit row.
                                    if ("2".equals((String) SpUtils.get(activity, "campusAuth", ""))) {
                                        if (mZmnodepositLl != null){
                                            mZmnodepositLl.setVisibility(View.VISIBLE);
                                            mTvZmnodeposit.setText("校园认证免押金");
                                        }
                                        if (mZmdepositLl != null)
                                            mZmdepositLl.setVisibility(View.GONE);
                                    } else if (0.0 == deposit) {
                                        mZmnodepositLl.setVisibility(View.VISIBLE);
                                        mZmdepositLl.setVisibility(View.GONE);
                                    } else {
                                        mZmnodepositLl.setVisibility(View.GONE);
                                        mZmdepositLl.setVisibility(View.VISIBLE);
                                        depositView.setText(deposit + "元");
                                    }
                                } else {
                                    // Without authorization, only campusAuth "2" shows the
                                    // no-deposit row; otherwise the deposit row shows the value,
                                    // for example "0.0元".
                                    if ("2".equals((String) SpUtils.get(activity, "campusAuth", ""))) {
                                        if (mZmnodepositLl != null){
                                            mZmnodepositLl.setVisibility(View.VISIBLE);
                                            mTvZmnodeposit.setText("校园认证免押金");
                                        }
                                        if (mZmdepositLl != null)
                                            mZmdepositLl.setVisibility(View.GONE);
                                    } else {
                                        mZmnodepositLl.setVisibility(View.GONE);
                                        mZmdepositLl.setVisibility(View.VISIBLE);
                                        depositView.setText(deposit + "元");
                                    }
                                }
                            }
                        } else {
                            depositView.setText("0.0元");
                            getMoneyView.setText("充值押金");
                        }
                        // The balance is shown with one decimal: 12.34 displays as "12.3" and 5 as
                        // "5.0".
                        DecimalFormat fnum = new DecimalFormat("0.0");
                        String bl = fnum.format(balance);
                        balanceView.setText(bl + "");
                        // The fresh balance is saved in AppConfig so the error path can show it
                        // the next time the request fails.
                        AppConfig.balance = balance;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
