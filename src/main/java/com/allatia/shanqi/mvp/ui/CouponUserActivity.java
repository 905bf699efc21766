/*
 * Static screen with coupon usage instructions; it sets the layout and title and wires a back area
 * that finishes the activity.
 */
package com.allatia.shanqi.mvp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;

/**
 * 优惠券使用说明
 */

public class CouponUserActivity extends BaseAppComActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_user);

        initViews();
    }

    private void initViews() {
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.layoutLeft);
        TextView titleView = (TextView) findViewById(R.id.tvHeadTitle);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText("使用说明");
    }

}
