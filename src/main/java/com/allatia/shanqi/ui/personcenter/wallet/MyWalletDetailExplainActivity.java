/*
 * Shows a fixed refund-instructions screen; its only behaviour is the back icon, which closes it.
 */
package com.allatia.shanqi.ui.personcenter.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.mvp.ui.base.BaseActivity;

public class MyWalletDetailExplainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_explain);
        initViews();
    }

    /**
     * Looks up the shared header views by id: the title comes from a string resource, and tapping
     * the left icon finishes the activity.
     */
    private void initViews() {
        TextView tvHeadTitle = (TextView) findViewById(R.id.tvHeadTitle);
        tvHeadTitle.setText(R.string.refund_instructions);
        ImageView ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
