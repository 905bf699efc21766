/*
 * Shows the settings screen, made of a noise toggle kept in preferences, menu entries dispatched
 * by view id in myClick, and logout. Most menu entries record analytics events, some carrying
 * GlobalState.city, and then open another screen, a market page, or the call dialog from
 * AppDialogs. Logout needs a non-VIP user whose orderStatus is neither "cycling" nor
 * "temporaryLock". After confirmation it sends a logout request, resets GlobalState and
 * preferences, closes the personal center, and returns to MainActivity.
 */
package com.allatia.shanqi.mvp.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.http.HttpManager;
import com.allatia.shanqi.http.callback.JsonCallback;
import com.allatia.shanqi.common.dialog.AppDialogs;
import com.allatia.shanqi.common.util.ClickHandler;
import com.allatia.shanqi.common.util.OnCheckDoubleClickListener;
import com.allatia.shanqi.common.util.SpUtils;
import com.allatia.shanqi.common.util.ToastUtils;
import com.allatia.shanqi.config.FlashBikeApplication;
import com.allatia.shanqi.model.constant.ApiUrls;
import com.allatia.shanqi.model.constant.GlobalState;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.allatia.shanqi.ui.main.MainActivity;
import com.allatia.shanqi.ui.personcenter.PersonalCenterActivity;
import com.zhuge.analysis.stat.ZhugeSDK;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseAppComActivity {
    private TextView noiseSwitch;
    private ProgressDialog progressDialog;
    /**
     * Created in onCreate after initViews, and used only by the connection entry to show its call
     * dialog.
     */
    private AppDialogs connectionHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // 去除窗口背景
        getWindow().setBackgroundDrawable(null);
        initViews();
        initProgressDialog();
        connectionHelper = new AppDialogs(this);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tvHeadTitle)).setText(R.string.set_up);
        ((LinearLayout) findViewById(R.id.layoutLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        noiseSwitch = (TextView) findViewById(R.id.noise_switch);
        noiseSwitch.setOnClickListener(new ClickHandler(new OnCheckDoubleClickListener() {
            @Override
            public void onCheckDoubleClick(View v) {
                // The stored value is read at click time with default true, the icon for the
                // opposite value is shown, and the negation is saved. For example, a stored true
                // shows swith_close and saves false.
                boolean state = (boolean)SpUtils.get(FlashBikeApplication.getInstance(), "noise_switch",true);
                if(!state){//噪音开关
                    noiseSwitch.setBackgroundResource(R.mipmap.swith_open);
                }else{
                    noiseSwitch.setBackgroundResource(R.mipmap.swith_close);
                }
                SpUtils.put(FlashBikeApplication.getInstance(),"noise_switch",!state);
            }
        }));

        // The initial icon uses the same key and default, so a missing value counts as on and
        // shows swith_open.
        boolean state = (boolean)SpUtils.get(FlashBikeApplication.getInstance(), "noise_switch",true);
        if(state){//噪音开关
            noiseSwitch.setBackgroundResource(R.mipmap.swith_open);
        }else{
            noiseSwitch.setBackgroundResource(R.mipmap.swith_close);
        }

    }

    /**
     * Dispatches menu clicks by view id; any id not listed falls through and does nothing.
     */
    public void myClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.aboutme: //关于我们
                try{
                    // JSONObject.put declares JSONException, hence the try. If it throws, the
                    // stack trace is printed and the screen below still opens.
                    JSONObject properties = new JSONObject();
                    properties.put("城市", GlobalState.city);
                    ZhugeSDK.getInstance().track(getApplicationContext(), "查看关于我们", properties);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                openActivity(AboutUsActivity.class);
                MobclickAgent.onEvent(this, "Settings_Aboutme");
                break;
            case R.id.evaluate: //评价
                // Opens this app's page in a market app; with no app to handle market links,
                // the ActivityNotFoundException is caught and nothing opens.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The market page is started in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                MobclickAgent.onEvent(this, "Settings_Evaluate");
                break;
            case R.id.feedback: //我要反馈
                try{
                    JSONObject properties = new JSONObject();
                    properties.put("城市", GlobalState.city);
                    ZhugeSDK.getInstance().track(getApplicationContext(), "意见反馈", properties);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                MobclickAgent.onEvent(this, "Settings_Feedback");
                // GuideItemActivity receives the page title and address through the "title" and
                // "url" extras.
                Intent intent1 = new Intent(this, GuideItemActivity.class);
                intent1.putExtra("title", "意见反馈");
                intent1.putExtra("url", "https://jinshuju.net/f/8Iuhv5");
                startActivity(intent1);
                break;
            case R.id.connection:
                MobclickAgent.onEvent(this, "Settings_Connection");
                // Calling is handled by the AppDialogs instance built in onCreate.
                connectionHelper.showCallDialog();
                break;
            case R.id.business:
                try{
                    JSONObject properties = new JSONObject();
                    properties.put("城市", GlobalState.city);
                    ZhugeSDK.getInstance().track(getApplicationContext(), "加盟合作", properties);
                }catch (JSONException e){
                    e.printStackTrace();
                }

                MobclickAgent.onEvent(this, "Settings_Feedback");
                Intent intent2 = new Intent(this, GuideItemActivity.class);
                intent2.putExtra("title", "加盟合作");
                intent2.putExtra("url", "http://business.example");
                startActivity(intent2);
                break;
            case R.id.btQuit: //退出登录
                MobclickAgent.onEvent(this, "Settings_Quit");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                System.out.println(GlobalState.orderStatus);
                // When the condition fails, only a toast is shown and no dialog appears.
                if(!GlobalState.isVip && !"cycling".equals(GlobalState.orderStatus) && !"temporaryLock".equals(GlobalState.orderStatus)){
                    builder.setTitle("确认");
                    builder.setMessage("确认要退出吗");
                    // The negative listener is empty, so choosing it just dismisses the dialog.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The parameters are built before memberId is reset below, so the
                            // request carries the ending session's values, e.g. "memberId=42".
                            List<String> list = new ArrayList<>();
                            list.add("memberId=" + GlobalState.memberId);
                            list.add("token=" + GlobalState.token);
                            // The request is not waited on. Its callbacks only call the
                            // superclass, and the local reset below runs whether or not the server
                            // answers.
                            HttpManager.RequestManager.INSTANCE.get().request(context, ApiUrls.LOGOUT,list, new JsonCallback<JSONObject>() {

                                                        @Override
                                                        public void onCancel() {
                                                            super.onCancel();

                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            super.onError(e);

                                                        }

                                                        @Override
                                                        public void onSuccess(JSONObject responseInfo) {
                                                            super.onSuccess(responseInfo);


                                                        }
                                                    });//清空用户信息
                            GlobalState.balanceText = "0";
                            GlobalState.orderStatus = "0";
                            GlobalState.paymentStatus = "free";
                            GlobalState.isDeposit = false;
                            GlobalState.isIdentity = false;
                            GlobalState.isLogin = false;
                            GlobalState.memberId = "0";
                            GlobalState.isShowing = true;
                            // Clearing all preferences also removes "noise_switch", so it reads as
                            // the default true afterwards. "guidestated" is written back right
                            // after the clear so it survives.
                            SpUtils.clear(context);
                            SpUtils.put(context, "guidestated", true);

                            // The personal center is finished through its static instance when one
                            // is set. Then MainActivity starts and this screen finishes.
                            if (PersonalCenterActivity.instance != null) {//结束
                                PersonalCenterActivity.instance.finish();
                            }
                            Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                            startActivity(intent);
                            SettingsActivity.this.finish();
                        }
                    });
                    builder.create().show();
                }else
                    ToastUtils.show(SettingsActivity.this,"预约及骑行状态下不能退出");
                break;
        }
    }

    private void openActivity(Class<?> targetActivity) {
        startActivity(new Intent(this, targetActivity));
    }
    /**
     * 初始化异步加载圈
     */
    private void initProgressDialog() {
        // 初始化异步加载圈
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("还车中请稍后...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // A spinner dialog that cannot be dismissed by the user; it is prepared once in onCreate.
        progressDialog.setCancelable(false);// 不可通过返回按钮取消
    }

}
