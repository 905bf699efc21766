/*
 * Shows the signed-in user's personal centre: a collapsing header with avatar and display name,
 * two animated statistics, the balance, the coupon count, a step-progress bar for identity and
 * deposit, and a row of entries to other screens. onCreate binds the views once. Each onResume
 * sends a signed userInfo request, and its callback writes the returned profile into both the
 * views and the static AppState fields. A "500" result instead wipes AppState and the stored
 * preferences and switches to the logged-out screen. Clicks on the entry rows go through myClick,
 * which logs analytics events before opening the target activity.
 */
package com.allatia.shanqi.activity.personcenter;

import okhttp3.Call;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.allatia.common.ApiUrls;
import com.allatia.common.AppState;
import com.allatia.util.ToastUtil;
import com.allatia.util.LogUtil;
import com.allatia.util.SignUtils;
import com.allatia.shanqi.R;
import com.allatia.shanqi.activity.base.BaseActivity;
import com.allatia.shanqi.activity.register.IdentityAuthenticationActivity;
import com.allatia.shanqi.activity.register.PersonalNoLoginActivity;
import com.allatia.shanqi.activity.register.RechargeDepositActivity;
import com.allatia.shanqi.widget.CircleGlideTransform;
import com.allatia.shanqi.widget.CustomTextView;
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

public class PersonalCenterActivity extends BaseActivity {
    /**
     * Overwritten on every onCreate, so it holds the most recently created instance and is never
     * cleared here.
     */
    public static PersonalCenterActivity instance;
    private ImageView headImageView;
    private ImageView stepImageView1;
    private ImageView stepImageView2;
    private ImageView stepImageView3;
    private ImageView stepImageView4;

    private View stepLineView1;
    private View stepLineView2;
    private View stepLineView3;

    private CustomTextView leftStatView;
    private CustomTextView rightStatView;
    private TextView distanceView;
    private TextView phoneNumView;
    private TextView couponCountView;

    private LinearLayout stepLayout;

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private LinearLayout loginLayout;

    /**
     * Set from the last successful response and also copied to AppState.headImgUrl before the
     * avatar load uses it.
     */
    private String headImgUrl;

    /**
     * Set in onDestroy so that a network callback arriving after the activity has died skips the
     * Glide load, which Glide rejects for a destroyed activity.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center_01);
        instance = this;
        l.a(this, getResources().getColor(R.color.background_red));

        // All views are bound here, before the first onResume triggers loadPersonalInfo, which
        // dereferences them in its callbacks.
        initHeaderViews();
        initStepViews();
        initAppBar();
    }

    private void initAppBar() {
        appBarLayout = findViewById(R.id.app_bar_layout);
        toolbar = findViewById(R.id.toolbar);
        loginLayout = findViewById(R.id.login_layout);
        final ImageView iv = findViewById(R.id.iv);
        final TextView tv = findViewById(R.id.tv);
        setSupportActionBar(toolbar);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar_layout);

        // verticalOffset is 0 when fully expanded and grows more negative as the bar collapses.
        // With loginLayout 200 px tall, the threshold is -100: an offset of -120 hides iv and
        // shows tv, and an offset of -80 does the reverse.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset <= -loginLayout.getHeight() / 2) {
                    //折叠
                    iv.setVisibility(View.GONE);
                    tv.setVisibility(View.VISIBLE);
                } else {
                    //展开
                    iv.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reloads the profile every time the screen returns to the foreground, so changes made in the
     * screens it opens show up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadPersonalInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Set before super so that the flag is already true for any callback that runs during
        // teardown.
        destroyed = true;
        super.onDestroy();
    }

    private void initStepViews() {
        stepImageView1 = findViewById(R.id.ivStep1);
        stepImageView2 = findViewById(R.id.ivStep2);
        stepImageView3 = findViewById(R.id.ivStep3);
        stepImageView4 = findViewById(R.id.ivStep4);

        stepLineView1 = findViewById(R.id.viewStep1);
        stepLineView2 = findViewById(R.id.viewStep2);
        stepLineView3 = findViewById(R.id.viewStep3);
        stepLayout = findViewById(R.id.layoutStep);

        // Stays hidden until a successful response decides which progress state to show. After a
        // network error, it keeps whatever state the last success left.
        stepLayout.setVisibility(View.GONE);
    }

    private void initHeaderViews() {
        headImageView=findViewById(R.id.ivHead);
        leftStatView = findViewById(R.id.tvMyLeft);
        rightStatView = findViewById(R.id.tvMyRight);
        distanceView = findViewById(R.id.tvDistance);
        phoneNumView = findViewById(R.id.tvPhoneNum);
        couponCountView = findViewById(R.id.mycouponcount);

        // Closes the screen directly, without the custom transition that onBackPressed applies.
        LinearLayout layoutLeft = findViewById(R.id.layoutLeft);
        layoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The avatar and the name line both lead to the same profile screen.
        headImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(PersonalCenterActivity.this, PersonInfoActivity.class);
            }
        });

        phoneNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(PersonalCenterActivity.this, PersonInfoActivity.class);
            }
        });
    }

    /**
     * Dispatches on the clicked view's id. Any id not listed does nothing. Every case sends a
     * Umeng event, and every case except coupons also sends a Zhuge event tagged with the current
     * city.
     */
    public void myClick(View view) {
        switch (view.getId()) {
            case R.id.layoutWallet:
                MobclickAgent.onEvent(PersonalCenterActivity.this, "PersonalCenter_MyWallet");
                // A JSONException from put only skips the Zhuge event. The target screen still
                // opens because openActivity sits outside the try.
                try {
                    JSONObject object = new JSONObject();
                    object.put("城市", AppState.city);
                    ZhugeSDK.getInstance().track(getApplicationContext(), "查看我的钱包", object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openActivity(PersonalCenterActivity.this, MyWalletActivity.class);
                break;
            // Coupon row sends only the Umeng event, with no Zhuge tracking.
            case R.id.layoutMessage:
                MobclickAgent.onEvent(PersonalCenterActivity.this, "PersonalCenter_Coupon");
                openActivity(PersonalCenterActivity.this, CouponActivity.class);
                break;
            case R.id.layoutTrip:
                MobclickAgent.onEvent(PersonalCenterActivity.this, "PersonalCenter_MyTrip");
                try {
                    JSONObject object = new JSONObject();
                    object.put("城市", AppState.city);
                    ZhugeSDK.getInstance().track(getApplicationContext(), "查看我的行程", object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openActivity(PersonalCenterActivity.this, TripActivity.class);
                break;
            case R.id.layoutGuide:
                MobclickAgent.onEvent(PersonalCenterActivity.this, "PersonalCenter_Guide");
                try {
                    JSONObject object = new JSONObject();
                    object.put("城市", AppState.city);
                    ZhugeSDK.getInstance().track(getApplicationContext(), "查看用户指南", object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openActivity(PersonalCenterActivity.this, UserGuideActivity.class);
                break;
            case R.id.layoutSettings:
                MobclickAgent.onEvent(PersonalCenterActivity.this, "PersonalCenter_Settings");
                try {
                    JSONObject object = new JSONObject();
                    object.put("城市", AppState.city);
                    ZhugeSDK.getInstance().track(getApplicationContext(), "查看设置", object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openActivity(PersonalCenterActivity.this, SettingsActivity.class);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed has finished the activity, so the custom enter and exit
        // animation replaces the default one for this close.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Posts userId, token and a signature computed from the two "key=value" strings in that order.
     * It relies on AppState.userId and AppState.token already being set by the login flow.
     */
    private void loadPersonalInfo() {
        List<String> value = new ArrayList<>();
        value.add("userId=" + AppState.userId);
        value.add("token=" + AppState.token);
        String sign = "";

        try {
            sign = SignUtils.sign(value);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils.post().url(ApiUrls.userInfo)
                .addParams("userId", AppState.userId)
                .addParams("token", AppState.token).addParams("sign", sign)
                .build().execute(new StringCallback() {
            // On a network failure, shows a toast and falls back to the locally stored phone
            // number for the name line. The step bar and statistics are left untouched.
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(PersonalCenterActivity.this, R.string.http_error, Toast.LENGTH_SHORT).show();
                phoneNumView.setText(AppState.phoneNumber);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtil.log("获取个人资料: response", "" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing resultCode throws JSONException, which is caught below and only
                    // logged, so the screen keeps its previous content.
                    String resultCode = object.getString("resultCode");

                    // "500" means the session is no longer valid. The user is reset to the free,
                    // logged-out state with userId "0", and the stored preferences are wiped.
                    if ("500".equals(resultCode)) {
                        ToastUtil.show(PersonalCenterActivity.this, "账号在别处登录，请重新登录！");
                        SharedPreferences.Editor editor = getSharedPreferences("Shanqi_ache", MODE_PRIVATE).edit();
                        AppState.accountStatus = "0";
                        AppState.loginType = "0";
                        AppState.accountLevel = "free";
                        AppState.isDeposit = false;
                        AppState.isIdentity = false;
                        AppState.isPhone = false;
                        AppState.isLoggedIn = false;
                        AppState.userId = "0";
                        AppState.isGuideShown = true;
                        // SharedPreferences applies clear before the puts at commit time
                        // regardless of call order, so "guidestated" survives as the only stored
                        // key.
                        editor.clear();
                        editor.putBoolean("guidestated", true);
                        editor.commit();
                        // Opens the logged-out screen and finishes this one, so Back does not
                        // return to a stale profile.
                        startActivity(new Intent(PersonalCenterActivity.this, PersonalNoLoginActivity.class));
                        finish();
                    } else if ("200".equals(resultCode)) {


                        // Each getX call throws JSONException if its key is missing. Fields
                        // assigned before that point, such as isDeposit or headImgUrl, keep their
                        // new values even though the rest of the update is abandoned.
                        JSONObject jsonObject = object.getJSONObject("resultContent");
                        Double balance = jsonObject.getDouble("balance");
                        String distance = jsonObject.getString("distance");
                        String username = jsonObject.getString("username");
                        AppState.isDeposit = jsonObject.getBoolean("isDeposit");
                        AppState.isIdentity = jsonObject.getBoolean("isIdentity");
                        AppState.isPhone = jsonObject.getBoolean("isPhone");
                        headImgUrl = jsonObject.getString("headImg");
                        jsonObject.getString("identityNumber");
                        String cPoint = jsonObject.getString("cPoint");
                        jsonObject.getString("mobile");
                        String couponCount = jsonObject.getString("couponCount");
                        String nickName = jsonObject.getString("nickname");
                        // zmCredit defaults to false when absent, but a missing zmScore aborts the
                        // whole update through getInt.
                        AppState.zmCredit=jsonObject.optBoolean("zmCredit");
                        AppState.zmScore=jsonObject.getInt("zmScore");

                        AppState.username = username;
                        AppState.headImgUrl = headImgUrl;
                        AppState.nickname = nickName;

                        // Shows the nickname when it is non-empty and differs from the username.
                        // Otherwise, an 11-character username is masked, and any other username is
                        // shown as is.
                        if (!TextUtils.isEmpty(AppState.nickname) && !AppState.username.equals(AppState.nickname)) {
                            phoneNumView.setText(AppState.nickname);
                        }else if (AppState.username.length() == 11) {
                            // Keeps the first three and last four characters. For example,
                            // "12345678901" becomes "123****8901".
                            String firstthree = AppState.username.substring(0, 3);
                            String lastfour = AppState.username.substring(7, 11);
                            phoneNumView.setText(firstthree + "****" + lastfour);
                        } else {
                            phoneNumView.setText(AppState.username);
                        }

                        //保留一位小数
                        DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
                        // Both values are rounded to one decimal with US symbols, so the decimal
                        // point is always '.' and the later parseDouble accepts it. For example,
                        // "12.345" becomes "12.3".
                        String formatDistance = df.format(Double.parseDouble(distance));
                        String formatCPoint = df.format(Double.parseDouble(cPoint));

                        // Both calls receive the same value, parsed back from the rounded string,
                        // so each statistic is shown at one decimal.
                        rightStatView.initNumber((float) Double.parseDouble(formatCPoint));
                        rightStatView.setNumber((float) Double.parseDouble(formatCPoint));
                        leftStatView.initNumber((float) Double.parseDouble(formatDistance));
                        leftStatView.setNumber((float) Double.parseDouble(formatDistance));
                        // Balance is formatted to one decimal and suffixed with 元. For example,
                        // 25.06 is shown as "25.1元".
                        distanceView.setText(new DecimalFormat("0.0").format(balance) + "元");

                        // A count of "0" clears the label rather than showing "0张". Any other
                        // value, for example "3", is shown as "3张".
                        if ("0".equals(couponCount)) {
                            couponCountView.setText("");
                        } else {
                            couponCountView.setText(couponCount+ "张");
                        }
                        AppState.balance = balance;

                        // The avatar loads only while the activity is alive. R.mipmap.a3_pic is
                        // passed into the same chain as the URL.
                        if (!destroyed) {
                            Glide.with(PersonalCenterActivity.this).load(headImgUrl).a(new Transformation[]{new CircleGlideTransform(PersonalCenterActivity.this)}).j(R.mipmap.a3_pic).into(headImageView);
                        }

                        //辅助认证和押金进度条
                        if (!AppState.isIdentity) {
                            // Identity is not yet verified: the bar is shown with the first
                            // connector filled, and tapping it opens identity authentication
                            // regardless of deposit state.
                            stepLayout.setVisibility(View.VISIBLE);
                            stepImageView2.setImageResource(R.mipmap.a5_step3);
                            stepLineView1.setBackgroundColor(getResources().getColor(R.color.colorText_red));
                            stepLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(PersonalCenterActivity.this, IdentityAuthenticationActivity.class);
                                    startActivity(intent);
                                    MobclickAgent.onEvent(PersonalCenterActivity.this, "PersonalCenter_Identity");
                                }
                            });
                            // The deposit state only changes the third step's icon and the second
                            // connector here. It does not change the click target.
                            if (!AppState.isDeposit) {
                                stepImageView3.setImageResource(R.mipmap.a5_step1);
                            } else {
                                stepLineView2.setBackgroundColor(getResources().getColor(R.color.colorText_red));
                                stepImageView3.setImageResource(R.mipmap.a5_step2);
                            }
                        } else {
                            // Identity is verified: the first two connectors are filled, and the
                            // rest depends on the deposit.
                            stepLayout.setVisibility(View.VISIBLE);
                            stepImageView2.setImageResource(R.mipmap.a5_step2);
                            stepLineView1.setBackgroundColor(getResources().getColor(R.color.colorText_red));
                            stepLineView2.setBackgroundColor(getResources().getColor(R.color.colorText_red));
                            // With no deposit yet, the bar stays visible and a tap leads to the
                            // deposit recharge screen.
                            if (!AppState.isDeposit) {
                                stepImageView3.setImageResource(R.mipmap.a5_step3);
                                stepLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(PersonalCenterActivity.this, RechargeDepositActivity.class);
                                        startActivity(intent);
                                        MobclickAgent.onEvent(PersonalCenterActivity.this, "PersonalCenter_Deposit");
                                    }
                                });
                                stepLayout.setVisibility(View.VISIBLE);
                            } else {
                                // Both identity and deposit are done, so the whole bar is hidden.
                                stepImageView3.setImageResource(R.mipmap.a5_step2);
                                stepLayout.setVisibility(View.GONE);
                            }
                        }
                    } else if ("400".equals(resultCode)) {
                        // "400" only shows a toast. AppState and the views keep their current
                        // values, and any other result code is ignored silently.
                        ToastUtil.show(PersonalCenterActivity.this,"token失效！");
                    }
                } catch (JSONException e) {
                    // Parse failures are logged only. Whatever was assigned before the failing key
                    // stays in place.
                    LogUtil.log("获取个人信息", "Json解析失败");
                    e.printStackTrace();
                }
            }
        });
    }

}
