/*
 * Shows the coupon usage rules, opened from the coupon screen's header; initHeader sets the title
 * and makes the left header area close the page.
 */
package com.allatia.shanqi.ui.personcenter.coupon;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;

//体验券适用规则
public class CouponUserActivity extends BaseAppComActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_user);
		initHeader();
	}

	private void initHeader() {
		((LinearLayout) findViewById(R.id.layoutLeft)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.tvHeadTitle)).setText("使用说明");
	}
}
