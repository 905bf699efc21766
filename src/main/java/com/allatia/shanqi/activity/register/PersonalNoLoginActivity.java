/*
 * Shows the user center screen for a logged-out user, with a collapsing header whose title appears
 * once the header has collapsed past half the height of the login area. loginClick opens
 * LoginActivity and closes this screen. The left header button and the back key both close it with
 * the same slide transition.
 */
package com.allatia.shanqi.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allatia.util.StatusBarUtil;
import com.allatia.shanqi.R;
import com.allatia.shanqi.activity.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import io.valuesfeng.picker.d.l;

public class PersonalNoLoginActivity extends BaseActivity {

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private LinearLayout loginLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalnologin);
        l.a(this, getResources().getColor(R.color.background_red));
        setupReserved();
        initViews();
    }

    private void initViews() {
        StatusBarUtil.init(this);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        loginLayout = (LinearLayout) findViewById(R.id.login_layout);
        ImageView imageView = (ImageView) findViewById(R.id.tv);
        setSupportActionBar(toolbar);
        LinearLayout layoutLeft = (LinearLayout) findViewById(R.id.layoutLeft);
        layoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        //监听appBarLayout，折叠过半时显示标题
        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when fully expanded and grows more negative as the bar
                // collapses; with a login area 400 px tall the threshold is -200, so an offset of
                // -250 shows the title and -150 clears it.
                if (verticalOffset <= -loginLayout.getHeight() / 2) {
                    collapsingToolbarLayout.setTitle("用户中心");
                } else {
                    collapsingToolbarLayout.setTitle("");
                }
            }
        });
    }

    private void setupReserved() {

    }
    /**
     * Finishes this screen after starting login, so leaving the login screen does not come back
     * here.
     */
    public void loginClick(View view) {
        MobclickAgent.onEvent(this, "Register01_Login");
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is applied after super finishes the activity, so the exit uses the same
        // slide animation as the left header button.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }
}
