/*
 * Shows the about page: a title, a back row that closes the page, the app version as "V" plus the
 * version name (for example 1.0 becomes V1.0) and a row that opens the hotline call dialog.
 */
package com.allatia.shanqi.mvp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.dialog.AppDialogs;
import com.allatia.shanqi.common.util.DeviceUtils;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;

/**
 * 关于我们：版本号和客服热线。
 */
public class AboutUsActivity extends BaseAppComActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_about_us);
        ((TextView) findViewById(R.id.tvHeadTitle)).setText(R.string.about_us);
        ((LinearLayout) findViewById(R.id.layoutLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this page and returns to the one below it on the stack.
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvVersion)).setText("V" + DeviceUtils.getAppVersionName(this));
        // Created once and final so the click listener can reuse it.
        final AppDialogs appDialogs = new AppDialogs(this);
        findViewById(R.id.layoutCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appDialogs.showCallDialog();
            }
        });
    }
}
