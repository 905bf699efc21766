/*
 * Shows the logged-in user's personal center: every time the screen resumes it requests the user's
 * info with the userId and token held in AppConfig, copies the returned fields into AppConfig
 * globals, and fills the name, two animated counters, balance, coupon count and avatar. A
 * three-step progress strip is shown or hidden from the returned identity and deposit flags, and
 * its tap target switches between identity authentication and deposit recharge. Bottom-row taps go
 * through myClick, which logs analytics events and opens the matching screen. The collapsing app
 * bar swaps an image for a text title once scrolled past half the login layout's height.
 */
package com.allatia.shanqi.mvp.ui;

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

import com.bumptech.glide.load.g;
import com.allatia.shanqi.R;
import com.allatia.shanqi.net.callback.JsonCallback;
import com.allatia.shanqi.net.request.RequestManager;
import com.allatia.shanqi.common.utils.ToastUtils;
import com.allatia.shanqi.common.utils.LogUtils;
import com.allatia.shanqi.common.utils.SpUtils;
import com.allatia.shanqi.common.widget.CircleCropTransformation;
import com.allatia.shanqi.common.widget.CustomTextView;
import com.allatia.shanqi.model.config.ApiUrls;
import com.allatia.shanqi.model.config.AppConfig;
import com.allatia.shanqi.mvp.ui.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import io.valuesfeng.picker.d.l;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */

public class PersonalCenterActivity extends BaseActivity {

    public static PersonalCenterActivity activity;
    private ImageView headImage;    //头像
    private CustomTextView myLeftText, myRightText; //信用分、红包信息
    private TextView distanceText, phoneNumText;//余额、手机号
    private View step1View, step2View, step3View;//进度条
    private ImageView step1Image, step2Image, step3Image, step4Image;   //进度小图
    private TextView couponCountText;   //优惠券
    private LinearLayout stepLayout;
    /**
     * Filled from the response's headImg field, copied to AppConfig.headImg and passed into the
     * avatar load chain.
     */
    private String headImageUrl;//头像地址
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private LinearLayout loginLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        getWindow().setBackgroundDrawable(null);
        activity = PersonalCenterActivity.this;

        l.a(this, getResources().getColor(R.color.background_red));
        // All three only bind views, and they must finish before onResume calls loadPersonalInfo,
        // whose callback writes to the fields they set; initStepViews also starts the progress
        // strip hidden.
        initViews();
        initStepViews();
        initAppBar();
    }

    private void initAppBar() {
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        loginLayout = (LinearLayout) findViewById(R.id.login_layout);
        final ImageView iv = (ImageView) findViewById(R.id.iv);
        final TextView tv = (TextView) findViewById(R.id.tv);

        setSupportActionBar(toolbar);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {

                // The offset is 0 when the bar is fully expanded and grows more negative as it
                // collapses; with a login layout 200 px high the threshold is -100, so an offset
                // of -120 hides the image and shows the text, and scrolling back above -100
                // reverses it.
                if (offset <= -loginLayout.getHeight()/2){
                    iv.setVisibility(View.GONE);
                    tv.setVisibility(View.VISIBLE);
                }else {
                    iv.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once in onCreate, so values changed on screens opened
        // from here are fetched again when the user comes back.
        loadPersonalInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.bumptech.glide.l.c(getApplicationContext()).c();
    }

    /**
     * 初始化进度条布局
     */
    private void initStepViews() {
        step1Image = (ImageView) this.findViewById(R.id.ivStep1);
        step2Image = (ImageView) this.findViewById(R.id.ivStep2);
        step3Image = (ImageView) this.findViewById(R.id.ivStep3);
        step4Image = (ImageView) this.findViewById(R.id.ivStep4);
        step1View = this.findViewById(R.id.viewStep1);
        step2View = this.findViewById(R.id.viewStep2);
        step3View = this.findViewById(R.id.viewStep3);
        stepLayout = (LinearLayout) this.findViewById(R.id.layoutStep);
        // Stays hidden until the success callback of loadPersonalInfo picks which step state to
        // show.
        stepLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化定义变量
     */
    private void initViews() {
        headImage = (ImageView) this.findViewById(R.id.ivHead);
        myLeftText = (CustomTextView) this.findViewById(R.id.tvMyLeft);
        myRightText = (CustomTextView) this.findViewById(R.id.tvMyRight);
        distanceText = (TextView) this.findViewById(R.id.tvDistance);
        phoneNumText = (TextView) this.findViewById(R.id.tvPhoneNum);
        couponCountText = (TextView) this.findViewById(R.id.mycouponcount);
        //返回按钮
        LinearLayout layoutLeft = (LinearLayout) this.findViewById(R.id.layoutLeft);
        layoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //跳转至个人信息
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(PersonalCenterActivity.this, PersonInfoActivity.class);
            }
        });
        // The name/phone text opens the same profile screen as the avatar.
        phoneNumText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(PersonalCenterActivity.this, PersonInfoActivity.class);
            }
        });
    }


    /**
     * 下方布局: 行程、钱包、消息、设置
     */
    public void myClick(@NonNull View view) {
        // Dispatches on the tapped view's id; an id that matches no branch does nothing.
        int i = view.getId();
        if (i == R.id.layoutGuide) {
            MobclickAgent.onEvent(this, "PersonalCenter_Guide");
            // Four branches send two events: a named event to MobclickAgent and a ZhugeSDK event
            // carrying the current city; a JSONException while building the properties is only
            // printed, and the target screen still opens.
            try {
                JSONObject object = new JSONObject();
                object.put("城市", AppConfig.city);
                ZhugeSDK.getInstance().track(getApplicationContext(), "查看用户指南", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            openActivity(this, UserGuideActivity.class);

        } else if (i == R.id.layoutSettings) {

            MobclickAgent.onEvent(this, "PersonalCenter_Settings");
            try {
                JSONObject object = new JSONObject();
                object.put("城市", AppConfig.city);
                ZhugeSDK.getInstance().track(getApplicationContext(), "查看设置", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            openActivity(this, SettingsActivity.class);

        } else if (i == R.id.invitefriend) {


            // Opens without sending any analytics event.
            openActivity(this, InviteFriendActivity.class);

        } else if (i == R.id.layoutMessage) {

            // Despite the layoutMessage id, this branch logs a coupon event and opens
            // CouponActivity.
            MobclickAgent.onEvent(this, "PersonalCenter_Coupon");
            //优惠券
            openActivity(this, CouponActivity.class);
        } else if (i == R.id.layoutTrip) {

            MobclickAgent.onEvent(this, "PersonalCenter_MyTrip");
            try {
                JSONObject object = new JSONObject();
                object.put("城市", AppConfig.city);
                ZhugeSDK.getInstance().track(getApplicationContext(), "查看我的行程", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            openActivity(this, TripActivity.class);

        } else if (i == R.id.layoutWallet) {

            MobclickAgent.onEvent(this, "PersonalCenter_MyWallet");
            try {
                JSONObject object = new JSONObject();
                object.put("城市", AppConfig.city);
                ZhugeSDK.getInstance().track(getApplicationContext(), "查看我的钱包", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            openActivity(this, MyWalletActivity.class);

        }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed, so the closing transition uses these two animations
        // instead of the default.
        this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }


    /**
     * 加载个人信息，配合控件显示新内容
     */
    private void loadPersonalInfo() {

        List<String> strings = new ArrayList<>();
        strings.add("userId=" + AppConfig.userId);
        strings.add("token=" + AppConfig.token);

        RequestManager.INSTANCE.getClient().request(context, ApiUrls.userInfo, strings, new JsonCallback<JSONObject>() {

            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                // On a request failure only the name text is reset from the cached
                // AppConfig.username; counters, balance, avatar and strip keep what they last
                // showed.
                ToastUtils.show(PersonalCenterActivity.this, R.string.http_error);
                phoneNumText.setText(AppConfig.username);//显示默认的手机号
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                LogUtils.log("获取个人资料: response", jsonObject + "");
                try {
                    // Only resultCode "200" updates anything; "400" and any other code leave every
                    // view and global unchanged, and a missing or mistyped field jumps to the
                    // JSONException handler, possibly after some AppConfig fields were already
                    // written.
                    String code = jsonObject.getString("resultCode");
                    if ("200".equals(code)) {
                        JSONObject content = jsonObject.getJSONObject("resultContent");
                        Double balance = content.getDouble("balance");//获取余额
                        String distance = content.getString("distance");//获取信用积分
                        String username = content.getString("username");
                        AppConfig.isDeposit = content.getBoolean("isDeposit");//是否缴纳押金
                        AppConfig.isIdentity = content.getBoolean("isIdentity");//是否实名认证
                        headImageUrl = content.getString("headImg");//头像的网络绝对路径
                        content.getString("identityNumber");//身份证号
                        String cPoint = content.getString("cPoint");//红包积分
                        content.getString("mobile");//手机号
                        String couponCount = content.getString("couponCount");//优惠券数量
                        String nickname = content.getString("nickname");//昵称
                        // zmCredit (optBoolean, false when absent) and campusAuth (optString,
                        // empty when absent) may be missing, whereas zmScore and the other get
                        // calls throw when their key is absent.
                        AppConfig.zmCredit = content.optBoolean("zmCredit");
                        AppConfig.zmScore = content.getInt("zmScore");
                        AppConfig.campusAuth=content.optString("campusAuth");

                        //设置application全局变量
                        AppConfig.username = username;
                        AppConfig.headImg = headImageUrl;
                        AppConfig.nickname = nickname;

                        SpUtils.put(PersonalCenterActivity.this.context,"campusAuth",AppConfig.campusAuth);

                        // The name falls back to the username when the nickname is empty or equal
                        // to it; an 11-character username keeps characters 0-2 and 7-10 around a
                        // mask, so "13812345678" shows as "138****5678", while any other length is
                        // shown as is.
                        if (TextUtils.isEmpty(AppConfig.nickname) || AppConfig.username.equals(AppConfig.nickname)) {
                            //如果用户的手机号和昵称相同或者没填写昵称，就会显示手机号（并把中间四位变为****）
                            if (AppConfig.username.length() == 11) {
                                String begin = AppConfig.username.substring(0, 3);
                                String end = AppConfig.username.substring(7, 11);
                                phoneNumText.setText(begin + "****" + end);
                            } else {
                                phoneNumText.setText(AppConfig.username);
                            }
                        } else {
                            //用户输入了昵称
                            phoneNumText.setText(AppConfig.nickname);//显示昵称
                        }
                        // Rounded to one decimal before being parsed back to a float, so the
                        // animated counters never show more than one decimal. "12.34" gives "12.3"
                        // and then 12.3f. These two formats use US symbols so the text always
                        // has a dot separator and parses back regardless of the default locale.
                        String disString = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(Double.parseDouble(distance));//信用积分保留1位小数点
                        String cPointString = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(Double.parseDouble(cPoint));//红包积分保留1位小数点
                        // Each counter receives the same rounded value as both its target and its
                        // current number.
                        myRightText.setTargetNumber((float) Double.parseDouble(cPointString));//设置红包积分
                        myRightText.setNumber((float) Double.parseDouble(cPointString));
                        myLeftText.setTargetNumber((float) Double.parseDouble(disString));//设置信用积分
                        myLeftText.setNumber((float) Double.parseDouble(disString));
                        // Unlike the two counters, this DecimalFormat uses the default locale, so
                        // its separator follows the device; the text is only displayed, never
                        // parsed, and a balance of 3.456 shows as "3.5元".
                        distanceText.setText(new DecimalFormat("0.0").format(balance) + "元");//设置余额显示
                        // Only the exact string "0" blanks the label; any other value, e.g. "3",
                        // shows as "3张".
                        if ("0".equals(couponCount)) {
                            couponCountText.setText("");
                        } else {
                            couponCountText.setText(couponCount + "张");
                        }

                        AppConfig.balance = balance;//设置全局余额
                        com.bumptech.glide.l.c(getApplicationContext()).e();
                        com.bumptech.glide.l.c(getApplicationContext())
                                .a(headImageUrl)
                                .a(new g[]{new CircleCropTransformation(getApplicationContext())})
                                .j(R.mipmap.a3_pic)
                                .a(headImage);
                        // The strip has three states: not identity-verified shows step 2 with
                        // a5_step3 and the first segment red, and a tap opens identity
                        // authentication; verified without deposit reds both segments and a tap
                        // opens deposit recharge; verified with deposit hides the strip.
                        if (!AppConfig.isIdentity) {
                            //没有实名认证
                            stepLayout.setVisibility(View.VISIBLE);
                            step2Image.setImageResource(R.mipmap.a5_step3);
                            step1View.setBackgroundColor(getResources().getColor(R.color.colorText_red));
                            // In this branch the tap always leads to identity authentication,
                            // whatever the deposit state.
                            stepLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(PersonalCenterActivity.this, IdentityAuthenticationActivity.class);
                                    startActivity(intent);
                                    MobclickAgent.onEvent(PersonalCenterActivity.this, "PersonalCenter_Identity");
                                }
                            });
                            // A paid deposit before identity verification also reds the second
                            // segment and gives step 3 the a5_step2 icon.
                            if (!AppConfig.isDeposit) {
                                //没有缴纳押金
                                step3Image.setImageResource(R.mipmap.a5_step1);
                            } else {
                                //缴纳了押金
                                step2View.setBackgroundColor(getResources().getColor(R.color.colorText_red));
                                step3Image.setImageResource(R.mipmap.a5_step2);
                            }
                        } else {
                            //实名认证
                            stepLayout.setVisibility(View.VISIBLE);
                            step2Image.setImageResource(R.mipmap.a5_step2);
                            step1View.setBackgroundColor(getResources().getColor(R.color.colorText_red));
                            step2View.setBackgroundColor(getResources().getColor(R.color.colorText_red));
                            if (!AppConfig.isDeposit) {
                                //没有缴纳押金
                                step3Image.setImageResource(R.mipmap.a5_step3);
                                stepLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(PersonalCenterActivity.this,
                                                RechargeDepositActivity.class);
                                        startActivity(intent);
                                        MobclickAgent.onEvent(PersonalCenterActivity.this, "PersonalCenter_Deposit");
                                    }
                                });
                                stepLayout.setVisibility(View.VISIBLE);
                            } else {
                                //缴纳了押金
                                step3Image.setImageResource(R.mipmap.a5_step2);
                                // Users with both flags true see no strip; because onResume
                                // reloads, the strip disappears on return once both flags turn
                                // true.
                                stepLayout.setVisibility(View.GONE);
                            }
                        }
                    } else if ("400".equals(code)) {
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged; no toast is shown and the views keep their
                    // previous values.
                    LogUtils.log("获取个人信息", "Json解析失败");
                    e.printStackTrace();
                }
            }
        });
    }


}
