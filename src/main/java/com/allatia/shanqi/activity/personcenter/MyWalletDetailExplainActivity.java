/*
 * Shows a fixed explanation screen. Its header title comes from a string resource, and its left
 * header icon closes the activity.
 */
package com.allatia.shanqi.activity.personcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.activity.base.BaseActivity;

/**
 * 返现说明
 */
public class MyWalletDetailExplainActivity extends BaseActivity {
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_explain);
        initTitleBar();
    }

    /**
     * 初始化TitleBar
     */
    private void initTitleBar() {
        TextView tvTitle = (TextView) findViewById(R.id.tvHeadTitle);
        tvTitle.setText(R.string.refund_instructions);
        // The back action is on the ImageView `ivLeft` here, not on a `layoutLeft` container.
        ImageView ivLeft = (ImageView) findViewById(R.id.ivLeft);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
