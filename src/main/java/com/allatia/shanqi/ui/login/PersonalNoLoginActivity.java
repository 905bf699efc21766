/*
 * Shows the signed-out user center. Its collapsing header shows the title "用户中心" once it has
 * collapsed past half the login area's height. The login action opens LoginActivity and closes
 * this screen. The back button and back press leave with a slide animation.
 */
package com.allatia.shanqi.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.util.StatusBarUtils;
import com.allatia.shanqi.mvp.ui.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import io.valuesfeng.picker.d.l;

/**
 * 用户中心/个人主页
 */
public class PersonalNoLoginActivity extends BaseActivity {

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private LinearLayout loginLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalnologin);
        l.a(this, getResources().getColor(R.color.background_red));
        setupExtras();
        initViews();
    }

    private void initViews() {
        StatusBarUtils.setStatusBar(this);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        loginLayout = (LinearLayout) findViewById(R.id.login_layout);
        ImageView tv = (ImageView) findViewById(R.id.tv);
        setSupportActionBar(toolbar);
        LinearLayout layoutLeft = (LinearLayout) findViewById(R.id.layoutLeft);
        layoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling overridePendingTransition right after finish applies the slide animation
                // to this exit. onBackPressed does the same.
                finish();
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // The offset is 0 when fully expanded and grows negative as the header collapses. With
            // a login area 300 px tall the threshold is -150, so -150 shows the title and -100
            // clears it.
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // 折叠超过登录区域一半高度时显示标题
                if (verticalOffset <= -loginLayout.getHeight() / 2) {
                    collapsingToolbar.setTitle("用户中心");
                } else {
                    collapsingToolbar.setTitle("");
                }
            }
        });
    }

    private void setupExtras() {

    }

    /**
     * Has the public void (View) shape that an XML onClick attribute requires. Logs an analytics
     * event before navigating.
     */
    public void loginClick(View view) {
        MobclickAgent.onEvent(this, "Register01_Login");
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Closing here means backing out of the login screen does not return to this one.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }
}
