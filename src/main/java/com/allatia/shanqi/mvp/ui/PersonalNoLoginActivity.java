/*
 * Shows the user center to someone not logged in: a collapsing app bar whose title appears once
 * scrolled past half the login layout's height, a back control, and a login button that opens
 * LoginActivity and closes this screen. Leaving by the back control or the back key plays the same
 * slide animation.
 */
package com.allatia.shanqi.mvp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.utils.StatusBarUtils;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.umeng.analytics.MobclickAgent;

import io.valuesfeng.picker.d.l;

public class PersonalNoLoginActivity extends BaseAppComActivity {

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private LinearLayout loginLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalnologin);
        l.a(this, getResources().getColor(R.color.background_red));
        initPlaceholder();
        initViews();
    }

    private void initViews() {
        StatusBarUtils.setStatusBar(this);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        loginLayout = (LinearLayout) findViewById(R.id.login_layout);
        ImageView tv = (ImageView) findViewById(R.id.tv);

        setSupportActionBar(toolbar);
        ((LinearLayout) this.findViewById(R.id.layoutLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() followed by overridePendingTransition gives the back control the same
                // exit animation as onBackPressed.
                finish();
                PersonalNoLoginActivity.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {

                // The title is "用户中心" when the offset is at or below minus half the login layout's
                // height, and empty otherwise, so it only shows in the collapsed bar.
                if (offset <= -loginLayout.getHeight()/2){
                    collapsingToolbarLayout.setTitle("用户中心");
                }else {
                    collapsingToolbarLayout.setTitle("");
                }
            }
        });
    }

    private void initPlaceholder() {
    }

    /**
     * 登录按钮
     */
    public void loginClick(View view) {
        MobclickAgent.onEvent(this, "Register01_Login");
        startActivity(new Intent(this, LoginActivity.class));
        // This screen finishes after starting login, so backing out of login does not land here
        // again.
        finish();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }


}
