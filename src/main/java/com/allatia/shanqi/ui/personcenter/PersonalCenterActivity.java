/*
 * Shows the personal center: a collapsing header with avatar, name or masked phone number, two
 * animated statistics, balance and coupon count, plus a progress strip for identity and deposit
 * steps. Each onResume posts userId, token and a signature built from them to the user-info
 * endpoint, and the response handler branches on resultCode. A 500 result resets the shared
 * GlobalState fields and preferences and sends the user to the no-login screen. A 200 result fills
 * the views and writes several GlobalState fields that other screens read. Menu taps are
 * dispatched by view id through myClick, which sends analytics events and opens the matching
 * screen.
 */
package com.allatia.shanqi.ui.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.allatia.shanqi.R;
import com.allatia.shanqi.common.util.LogUtils;
import com.allatia.shanqi.common.util.SharedPrefUtils;
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.common.widget.CropCircleTransformation;
import com.allatia.shanqi.common.widget.CustomTextView;
import com.allatia.shanqi.config.FlashBikeApplication;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.mvp.ui.base.BaseActivity;
import com.allatia.shanqi.ui.login.PersonalNoLoginActivity;
import com.allatia.shanqi.ui.personcenter.coupon.CouponActivity;
import com.allatia.shanqi.ui.personcenter.invitefriend.InviteFriendActivity;
import com.allatia.shanqi.ui.personcenter.personinfo.PersonInfoActivity;
import com.allatia.shanqi.mvp.ui.SettingsActivity;
import com.allatia.shanqi.ui.personcenter.trip.TripActivity;
import com.allatia.shanqi.ui.personcenter.userguide.UserGuideActivity;
import com.allatia.shanqi.ui.personcenter.wallet.MyWalletActivity;
import com.allatia.shanqi.ui.register.IdentityAuthenticationActivity;
import com.allatia.shanqi.ui.register.RechargeDepositActivity;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.valuesfeng.picker.d.l;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * "个人中心"Activity
 */
public class PersonalCenterActivity extends BaseActivity {

    /**
     * Assigned in onCreate to the most recently created instance and not cleared anywhere here.
     */
    public static PersonalCenterActivity instance;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private LinearLayout loginLayout;
    private ImageView headImage;
    /**
     * Replaced on every successful load and used as the Glide source for the avatar.
     */
    private String headImageUrl;
    private CustomTextView leftStatText;
    private CustomTextView rightStatText;
    private TextView distanceText;
    private TextView phoneNumberText;
    private ImageView stepImage1;
    private ImageView stepImage2;
    private ImageView stepImage3;
    private ImageView stepImage4;
    private View stepView1;
    private View stepView2;
    private View stepView3;
    private LinearLayout stepLayout;
    private TextView couponCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_center);
        getWindow().setBackgroundDrawable(null);
        // Exposes this screen through the static field.
        instance = this;
        l.a(this, getResources().getColor(R.color.background_red));

        // Header views are bound before the toolbar setup reads the login layout, and before any
        // response handler writes into them.
        initHeaderViews();
        initStepViews();
        initToolbar();

        // Registers this activity with the application object.
        FlashBikeApplication.getInstance().addActivity(this);
    }

    private void initToolbar() {
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        loginLayout = (LinearLayout) findViewById(R.id.login_layout);
        final ImageView titleIcon = (ImageView) findViewById(R.id.iv);
        final TextView titleText = (TextView) findViewById(R.id.tv);
        setSupportActionBar(toolbar);

        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);

        // 折叠超过登录区域一半高度时显示标题文字
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(final AppBarLayout barLayout, final int verticalOffset) {
                // verticalOffset is 0 when fully expanded and grows more negative as the bar
                // collapses. With a login area 200 px high the threshold is -100, so an offset of
                // -120 shows the title text and -80 shows the icon.
                if (verticalOffset <= -loginLayout.getHeight() / 2)
                {
                    titleIcon.setVisibility(View.GONE);
                    titleText.setVisibility(View.VISIBLE);
                } else {
                    titleIcon.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, so returning from wallet, identity or deposit screens shows
        // updated data.
        loadUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Passes the destroy event to Glide's request manager for the application context, the
        // same context the avatar load uses.
        Glide.with(getApplicationContext()).onDestroy();
    }

    private void initStepViews() {
        stepImage1 = (ImageView) findViewById(R.id.ivStep1);
        stepImage2 = (ImageView) findViewById(R.id.ivStep2);
        stepImage3 = (ImageView) findViewById(R.id.ivStep3);
        stepImage4 = (ImageView) findViewById(R.id.ivStep4);
        stepView1 = findViewById(R.id.viewStep1);
        stepView2 = findViewById(R.id.viewStep2);
        stepView3 = findViewById(R.id.viewStep3);
        stepLayout = (LinearLayout) findViewById(R.id.layoutStep);
        // Hidden until a successful response decides whether any step remains.
        stepLayout.setVisibility(View.GONE);
    }

    private void initHeaderViews() {
        headImage = (ImageView) findViewById(R.id.ivHead);
        leftStatText = (CustomTextView) findViewById(R.id.tvMyLeft);
        rightStatText = (CustomTextView) findViewById(R.id.tvMyRight);
        distanceText = (TextView) findViewById(R.id.tvDistance);
        phoneNumberText = (TextView) findViewById(R.id.tvPhoneNum);
        couponCountText = (TextView) findViewById(R.id.mycouponcount);

        LinearLayout leftLayout = (LinearLayout) findViewById(R.id.layoutLeft);
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left header area acts as a back button.
                PersonalCenterActivity.this.finish();
            }
        });
        // The avatar and the name/phone line both open the personal info screen.
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(PersonalCenterActivity.this, PersonInfoActivity.class);
            }
        });
        phoneNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(PersonalCenterActivity.this, PersonInfoActivity.class);
            }
        });
    }

    /**
     * [个人中心]点击事件
     *
     * @param view View
     */
    public void myClick(@NonNull View view) {
        // Ids not matched by any case do nothing. The coupon and invite cases send no tracking
        // event with the city.
        switch (view.getId()) {
            case R.id.layoutWallet:     //我的钱包
                MobclickAgent.onEvent(this, "PersonalCenter_MyWallet");
                JSONObject mJsonObject1 = null;
                try {
                    mJsonObject1 = new JSONObject();
                    // Each analytics event sends GlobalState.city under the "城市" key; a
                    // JSONException only skips the event and the screen still opens.
                    mJsonObject1.put("城市", GlobalState.city);
                    ZhugeSDK.getInstance().track(getApplicationContext(), "查看我的钱包", mJsonObject1);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                openActivity(this, MyWalletActivity.class);

                break;
            case R.id.layoutMessage:    //优惠券
                MobclickAgent.onEvent(this, "PersonalCenter_Coupon");
                openActivity(this, CouponActivity.class);
                break;

            case R.id.layoutTrip:       //我的行程
                MobclickAgent.onEvent(this, "PersonalCenter_MyTrip");
                JSONObject mJsonObject2 = null;
                try {
                    mJsonObject2 = new JSONObject();
                    mJsonObject2.put("城市", GlobalState.city);
                    ZhugeSDK.getInstance().track(getApplicationContext(), "查看我的行程", mJsonObject2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                openActivity(this, TripActivity.class);
                break;
            case R.id.invitefriend:       //邀请好友

                // Only this entry opens its screen without sending either analytics event.
                openActivity(this, InviteFriendActivity.class);
                break;
            case R.id.layoutGuide:      //用户指南
                MobclickAgent.onEvent(this, "PersonalCenter_Guide");
                JSONObject mJsonObject3 = null;
                try {
                    mJsonObject3 = new JSONObject();
                    mJsonObject3.put("城市", GlobalState.city);
                    ZhugeSDK.getInstance().track(getApplicationContext(), "查看用户指南", mJsonObject3);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                openActivity(this, UserGuideActivity.class);
                break;
            case R.id.layoutSettings:   //设置
                MobclickAgent.onEvent(this, "PersonalCenter_Settings");
                JSONObject mJsonObject4 = null;
                try {
                    mJsonObject4 = new JSONObject();
                    mJsonObject4.put("城市", GlobalState.city);
                    ZhugeSDK.getInstance().track(getApplicationContext(), "查看设置", mJsonObject4);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openActivity(this, SettingsActivity.class);
                break;

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so the custom slide animation replaces the default
        // exit transition.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }


    //加载个人信息
    private void loadUserInfo() {
        // The signature covers the same two values sent as userId and token, in this order.
        List<String> paramsList = new ArrayList<>();
        paramsList.add("userId=" + GlobalState.memberId);
        paramsList.add("token=" + GlobalState.token);
        String paramsSign = "";
        try {
            // If encoding fails, paramsSign stays empty and the request is still sent with an
            // empty sign.
            paramsSign = StrUtils.signParams(paramsList);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils.post()
                .url(ApiUrls.USER_INFO_URL)
                .addParams("userId", GlobalState.memberId)
                .addParams("token", GlobalState.token)
                .addParams("sign", paramsSign)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShortRes(PersonalCenterActivity.this, R.string.http_error);
                        // On a network error the screen falls back to the phone number already
                        // held in GlobalState.
                        phoneNumberText.setText(GlobalState.phone);

                    }

                        public void handleResponse(String response, int id) {
                            LogUtils.log("获取个人资料: response", "" + response);
                            try {

                                // Any missing key or malformed body raises JSONException, which is
                                // caught at the end. Fields assigned before the failing key keep
                                // their new values.
                                JSONObject mJsonObject = new JSONObject(response);
                                String resultCode = mJsonObject.getString("resultCode");
                                // Result code 500 means the account logged in elsewhere. Every
                                // login-related GlobalState field is reset before this screen is
                                // replaced by the no-login screen.
                                if ("500".equals(resultCode)) {
                                    ToastUtils.showShort(
                                            PersonalCenterActivity.this,
                                            "账号在别处登录，请重新登录！");
                                    GlobalState.balanceText = "0";
                                    GlobalState.orderStatus = "0";
                                    GlobalState.paymentStatus = "free";
                                    GlobalState.isDeposit = false;
                                    GlobalState.isIdentity = false;
                                    GlobalState.isLogin = false;
                                    GlobalState.memberId = "0";
                                    GlobalState.isShowing = true;
                                    // Preferences are cleared completely, then "guidestated" is
                                    // written back as true so that one flag survives the logout.
                                    SharedPrefUtils.clear(context);
                                    SharedPrefUtils.put(context, "guidestated", true);
                                    startActivity(new Intent(PersonalCenterActivity.this, PersonalNoLoginActivity.class));
                                    finish();


                                }else if ("200".equals(resultCode)) {

                                    JSONObject mJsonObject2 = mJsonObject.getJSONObject("resultContent");

                                    // getDouble, getBoolean, getString and getInt all throw when
                                    // their key is absent. Only zmCredit uses optBoolean, which
                                    // gives false when its key is missing.
                                    Double balance = mJsonObject2.getDouble("balance");
                                    String distance = mJsonObject2.getString("distance");
                                    String username = mJsonObject2.getString("username");
                                    GlobalState.isDeposit = mJsonObject2.getBoolean("isDeposit");
                                    GlobalState.isIdentity = mJsonObject2.getBoolean("isIdentity");
                                    headImageUrl = mJsonObject2.getString("headImg");
                                    String identityNumber = mJsonObject2.getString("identityNumber");
                                    String cPoint = mJsonObject2.getString("cPoint");
                                    String mobile = mJsonObject2.getString("mobile");
                                    String couponCount = mJsonObject2.getString("couponCount");

                                    //昵称 和 芝麻信用
                                    String nickname = mJsonObject2.getString("nickname");
                                    GlobalState.zmCredit = mJsonObject2.optBoolean("zmCredit");
                                    GlobalState.zmScore = mJsonObject2.getInt("zmScore");

                                    GlobalState.phone = username;
                                    GlobalState.headImg = headImageUrl;
                                    GlobalState.nickname = nickname;
                                    // A nickname is shown only when it is non-empty and differs
                                    // from the phone number.
                                    if (!TextUtils.isEmpty(GlobalState.nickname) && !GlobalState.phone.equals(GlobalState.nickname)) {
                                        phoneNumberText.setText(GlobalState.nickname);
                                    } else {
                                        // An 11-character phone keeps its first three and last
                                        // four characters. Example: "12345678901" becomes
                                        // "123****8901". Any other length is shown unchanged.
                                        if (GlobalState.phone.length() == 11) {
                                            String one =  GlobalState.phone.substring(0, 3);
                                            String two = GlobalState.phone.substring(7, 11);
                                            phoneNumberText.setText(one + "****" + two);
                                        } else {
                                            phoneNumberText.setText(GlobalState.phone);
                                        }
                                    }

                                    // Locale.US symbols force a dot as the decimal separator, so
                                    // the formatted string parses back with Double.parseDouble.
                                    // Example: "3.14159" becomes "3.1".
                                    distance = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(Double.parseDouble(distance));
                                    cPoint = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(Double.parseDouble(cPoint));
                                    rightStatText.animateNumber((float) Double.parseDouble(cPoint));
                                    rightStatText.setNumber((float) Double.parseDouble(cPoint));
                                    leftStatText.animateNumber((float) Double.parseDouble(distance));
                                    leftStatText.setNumber((float) Double.parseDouble(distance));
                                    // The balance is formatted to one decimal place with the
                                    // default locale's symbols and the "元" suffix appended.
                                    distanceText.setText(new DecimalFormat("0.0").format(balance) + "元");
                                    // A count of "0" clears the label, so no "0张" badge appears.
                                    if("0".equals(couponCount)){
                                        couponCountText.setText("");
                                    }else{
                                        couponCountText.setText(couponCount+"张");
                                    }

                                    GlobalState.balance = balance;
                                    // Clears Glide's memory cache before loading the avatar, so a
                                    // changed image URL is not served from memory.
                                    Glide.with(getApplicationContext()).onLowMemory();
                                    // The avatar is cropped to a circle, and a placeholder shows
                                    // while it loads or if the URL is empty.
                                    Glide.with(getApplicationContext())
                                            .load(headImageUrl)
                                            .bitmapTransform(new Transformation[]{new CropCircleTransformation(getApplicationContext())})
                                            .placeholder(R.mipmap.a3_pic)
                                            .into(headImage);


                                    // Step layout: without identity, the second step is marked
                                    // current and a tap opens identity authentication.
                                    if (!GlobalState.isIdentity) {
                                        stepLayout.setVisibility(View.VISIBLE);
                                        stepImage2.setImageResource(R.mipmap.a5_step3);
                                        stepView1.setBackgroundColor(getResources().getColor(R.color.colorText_red));
                                        stepLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent = new Intent(PersonalCenterActivity.this, IdentityAuthenticationActivity.class);
                                                startActivity(intent);
                                                MobclickAgent.onEvent(PersonalCenterActivity.this, "PersonalCenter_Identity");
                                            }
                                        });
                                        // Still without identity, the third step image and the
                                        // second connector also reflect whether the deposit is
                                        // paid. The tap still goes to identity authentication.
                                        if (!GlobalState.isDeposit) {
                                            stepImage3.setImageResource(R.mipmap.a5_step1);
                                        } else {
                                            stepView2.setBackgroundColor(getResources().getColor(R.color.colorText_red));
                                            stepImage3.setImageResource(R.mipmap.a5_step2);
                                        }

                                    } else {
                                        // With identity done, the first two connectors are red.
                                        // The strip stays visible only while the deposit is
                                        // unpaid, and then a tap opens the deposit screen.
                                        stepLayout.setVisibility(View.VISIBLE);
                                        stepImage2.setImageResource(R.mipmap.a5_step2);
                                        stepView1.setBackgroundColor(getResources().getColor(R.color.colorText_red));
                                        stepView2.setBackgroundColor(getResources().getColor(R.color.colorText_red));
                                        if (!GlobalState.isDeposit) {
                                            stepImage3.setImageResource(R.mipmap.a5_step3);
                                            stepLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Intent intent = new Intent(PersonalCenterActivity.this, RechargeDepositActivity.class);
                                                    startActivity(intent);
                                                    MobclickAgent.onEvent(PersonalCenterActivity.this, "PersonalCenter_Deposit");
                                                }
                                            });
                                            stepLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            stepImage3.setImageResource(R.mipmap.a5_step2);
                                            // With both identity and deposit done, the strip is
                                            // hidden.
                                            stepLayout.setVisibility(View.GONE);
                                        }
                                    }
                                } else if ("400".equals(resultCode)) {
                                    // Result code 400 only shows a toast. The views keep whatever
                                    // they showed before.
                                    ToastUtils.showShort(PersonalCenterActivity.this, "token失效！");

                                }

                            } catch (JSONException e) {
                                // Parsing failures are logged and otherwise ignored. No error
                                // toast is shown.
                                LogUtils.log("获取个人信息", "Json解析失败");

                                e.printStackTrace();
                            }

                        }

                });
    }
}
