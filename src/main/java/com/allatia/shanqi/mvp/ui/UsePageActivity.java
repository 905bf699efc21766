/*
 * Static page that sets its header title and closes when the header's left area is tapped, with
 * ButterKnife binding both the title view and the click.
 */
package com.allatia.shanqi.mvp.ui;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.allatia.shanqi.R;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;

public class UsePageActivity extends BaseAppComActivity {
    @BindView(R.id.tvHeadTitle)
    TextView mTvHeadTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_page);
        ButterKnife.bind(this);
        mTvHeadTitle.setText("还车小知识");
    }

    @OnClick(R.id.layoutLeft)
    public void onClick() {
        finish();
    }
}
