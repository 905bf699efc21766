/*
 * Shows the bill at the end of a ride, built from intent extras: duration, distance, bike fee,
 * coupon or towing fee, amount to pay, and balance. onCreate marks the ride finished and the bike
 * free in global config, finds the views in initViews, and only then fills them in loadRideData,
 * which needs those views to be non-null. loadRideData also builds a Trip that the route button
 * passes to the trace screen. Both the header back area and the back key lead to MainActivity, and
 * a result for request code 10086 updates the coupon and payment texts.
 */
package com.allatia.shanqi.mvp.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.widget.CustomTextView;
import com.allatia.shanqi.model.config.AppConfig;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.model.bean.Trip;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.allatia.shanqi.ui.main.MainActivity;
import com.allatia.shanqi.ui.personcenter.invitefriend.InviteFriendActivity;
import com.allatia.shanqi.ui.personcenter.trip.trace.TraceActivity;
import com.allatia.shanqi.ui.problem.ProblemActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class EndOfTheRideActivity extends BaseAppComActivity {

    /**
     * Ride duration and bike serial arrive as string extras and are shown as text without
     * conversion.
     */
    String minutes = "", sn = "";  //骑行时间
    double totalAmount = 0.0;
    double unusedAmount = 0.0;
    String couponAmount = "", couponName = "", couponCode = "";
    double couponAmountValue = 0.0;
    private double distance;       //骑行距离
    TextView ruleView;      //骑行时间
    TextView bikeAmountView;
    TextView couponView;    //优惠相关
    TextView couponAmountView;
    CustomTextView payAmountView; //支付费用
    double unusedBalance;
    private TextView balanceView;
    private LinearLayout useCouponLayout, noUseLayout, traceLayout;   //是否使用优惠券
    private TextView payRuleView;
    private TextView distanceView;
    private Button lookButton;
    private TextView  noUseLabelView, extraAmountView; //未使用标签
    private String extraAmount; //拖车费用
    private Trip trip; //行程实体类
    private ProgressDialog progressDialog; //进度条
    private int unusedCounterOne;
    private int unusedCounterTwo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // This sets shared global state, so any other screen that reads AppConfig sees the ride as
        // finished and the bike as free once this screen is created.
        AppConfig.rideFinished = true;
        initHeader();
        initViews();
        //初始化进度条
        initProgressDialog();
        AppConfig.bikeStatus = "free";
        //加载骑行数据
        loadRideData();
    }

    //骑行数据加载
    private void loadRideData() {
        Intent intent = getIntent();
        minutes = intent.getStringExtra("minutes");
        sn = intent.getStringExtra("sn");
        couponCode = intent.getStringExtra("couponCode");
        couponAmount = intent.getStringExtra("couponAmount");
        couponName = intent.getStringExtra("couponName");
        // Distance is treated as metres by the display logic below and defaults to 0 when absent.
        distance = intent.getDoubleExtra("distance", 0);
        String bikeAmount = intent.getStringExtra("bikeAmount");
        double balance = intent.getDoubleExtra("memberBalance", 0);
        AppConfig.memberBalance = balance;
        String payAmount = intent.getStringExtra("payAmount");


        // getStringExtra returns null when the extra is absent, and a null extraAmount means there
        // is no towing fee to show.
        try {
            extraAmount = intent.getStringExtra("extraAmount");
        }catch (Exception e){

        }

        // Reuses the "not used" row to show the towing fee. It stays shown when a coupon was used too.
        if (extraAmount != null) {
            noUseLayout.setVisibility(View.VISIBLE);
            extraAmountView.setVisibility(View.VISIBLE);
            noUseLabelView.setText("拖车费用");
            extraAmountView.setText(extraAmount + "元");
        }

        if (trip == null) {
            trip = new Trip();
        }
        // The Trip carries only minutes, sn and bike id; amount, time and distance are set to null
        // explicitly.
        trip.setAmount(null);
        trip.setTime(null);
        trip.setMinutes(minutes);
        trip.setSn(sn);
        trip.setBikeId(GlobalState.bikeId);
        trip.setDistance(null);


        //设置优惠金额
        if (couponAmount.equals("")) {

            // An empty coupon amount becomes "0" so that parseDouble succeeds. The extra itself
            // must be present, because equals is called on it directly.
            couponAmount = "0";
        }
        couponAmountValue = Double.parseDouble(couponAmount);
        // For example, "5" becomes 5.0 and the coupon row shows "5.0元". When a coupon was used,
        // the not-used row stays visible only if there is a towing fee.
        if (couponAmountValue > 0) {
            useCouponLayout.setVisibility(View.VISIBLE);
            noUseLayout.setVisibility(extraAmount != null ? View.VISIBLE : View.GONE);
            couponView.setText(couponName);
            couponAmountView.setText(couponAmountValue + "元");
        } else {
            useCouponLayout.setVisibility(View.GONE);
            noUseLayout.setVisibility(View.VISIBLE);
        }

        //设置车费 分钟 金额
        bikeAmountView.setText(bikeAmount + "");
        ruleView.setText(minutes + " " + "分钟");
        payAmountView.setText(payAmount + "");

        // The balance is shown with one decimal place, so 12.34 is displayed as "12.3 元".
        DecimalFormat format = new DecimalFormat("0.0");
        String myBalance = format.format(balance);
        balanceView.setText(myBalance+" 元");

        // Above 1000 m the value is shown in kilometres with no decimals: 1600 becomes 1.6, shown
        // as "2千米". Exactly 1000 is shown as "1000米".
        if (distance > 1000) {
            DecimalFormat df = new DecimalFormat("0");
            distanceView.setText(df.format(distance / 1000) + "千米");
        } else {
            DecimalFormat df = new DecimalFormat("0");
            distanceView.setText(df.format(distance) + "米");
        }
    }

    //初始化
    private void initViews() {
        useCouponLayout = (LinearLayout) findViewById(R.id.useCoupon);
        noUseLayout = (LinearLayout) findViewById(R.id.noUse);
        traceLayout = (LinearLayout) findViewById(R.id.trace);
        payAmountView = (CustomTextView) findViewById(R.id.tvMoney);  //支付费用
        bikeAmountView = (TextView) findViewById(R.id.tvMoney2);
        ruleView = (TextView) findViewById(R.id.tvRule);
        couponView = (TextView) findViewById(R.id.tvCoupon);
        couponAmountView = (TextView) findViewById(R.id.tvCouponAmount);
        balanceView = (TextView) findViewById(R.id.balance);
        payRuleView = (TextView) findViewById(R.id.payRule);
        distanceView = (TextView) findViewById(R.id.distance);
        noUseLabelView = (TextView) findViewById(R.id.tv_nouse); //未使用标签
        extraAmountView = (TextView) findViewById(R.id.tv_extraAmount);
        lookButton = (Button) findViewById(R.id.look);
        //查看行程路线
        traceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // This records an analytics event with user and bike fields. A JSONException
                    // only skips the tracking, and the trace screen still opens.
                    JSONObject entityItem = new JSONObject();

                    entityItem.put("用户ID", AppConfig.userId);
                    entityItem.put("用户性别", AppConfig.userGender);

                    entityItem.put("车辆类型", "");
                    entityItem.put("车辆编号", GlobalState.bikeId);
                    entityItem.put("所在城市", AppConfig.city);
                    entityItem.put("用户类型", AppConfig.userType);
                    ZhugeSDK.getInstance().track(getApplicationContext(), "骑行结束页查看行程详情", entityItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(EndOfTheRideActivity.this, TraceActivity.class);
                intent.putExtra("mTrip", trip);
                startActivity(intent);
            }
        });

        //打开邀请好友页
        lookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EndOfTheRideActivity.this, InviteFriendActivity.class);
                startActivity(intent);
            }
        });
    }

    //加载头布局
    private void initHeader() {
        ((LinearLayout) findViewById(R.id.layoutLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header back area opens MainActivity and closes this screen instead of
                // returning to the previous one.
                Intent intent = new Intent(EndOfTheRideActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvHeadTitle)).setText(R.string.order_payment);
        TextView textView = (TextView) findViewById(R.id.tvRight);
        textView.setText(R.string.problem_feedback);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EndOfTheRideActivity.this, ProblemActivity.class);
                // The flag is set before startActivity, so it is already in global state when the
                // feedback screen starts.
                AppConfig.feedbackFromPay = true;
                startActivity(intent);
                MobclickAgent.onEvent(EndOfTheRideActivity.this, "Pay_Problem");
            }
        });
    }

    //返回键监听
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes this activity, and then MainActivity is started, so back always leads to
        // the main screen.
        startActivity(new Intent(this, MainActivity.class));
    }


    private void initProgressDialog() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("还车中请稍后...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be dismissed by the user, so it would have to be closed from code.
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the UMeng share SDK before the coupon request code is
        // checked.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10086 && data != null) {
            int couponAmount = data.getIntExtra("amount", 0);
            couponCode = data.getStringExtra("code");
            String couponName = data.getStringExtra("name");
            couponView.setText(couponName);
            couponAmountView.setText("-" + couponAmount + "元");

            // The coupon is subtracted from totalAmount. With 8.0 and 5 the pay text is "3.0";
            // with 3.0 and 5 the difference is -2.0, which is shown as "0.00".
            double amount = (totalAmount - couponAmount) * 1.0;
            if (amount > 0) {
                payAmountView.setText(amount + "");

            } else {
                payAmountView.setText("0.00");

            }
        }
    }


}
