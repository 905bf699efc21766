/*
 * Shows a swipeable intro made of three full-screen images and ends in MainActivity. initViewPager
 * builds one ImageView per drawable id and passes the list to ViewPagerAdapter. The activity
 * registers itself as the page listener and shows the start button only on the last page. Both the
 * start button and the back key open MainActivity and finish this screen.
 */
package com.allatia.shanqi.mvp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.adapter.ViewPagerAdapter;
import com.allatia.shanqi.mvp.ui.base.BaseActivity;
import com.allatia.shanqi.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private int[] guideImageIds;// 图片id
	private ViewPager viewPager;// viewpager
	private List<View> pageViews;// 页面视图
	private ViewGroup indicatorContainer;// 导航小圆点容器
	private ImageView[] indicators;// 导航圆点图片
	private ImageView indicatorImage;// 导航圆点
	private Button startButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because the framework
		// rejects it once content is set.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		
		// ViewPager does not report the initial page through onPageSelected, so the button's
		// visibility on page 0 comes from the layout.
		startButton = (Button) findViewById(R.id.guide_ib_start);
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(GuidePageActivity.this, MainActivity.class));
				finish();
			}
		});
		initViewPager();// 初始化ViewPager
	}

	private void initIndicators() {
		indicators = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			indicatorImage = new ImageView(this);
			indicatorImage.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			indicatorImage.setPadding(30, 0, 30, 0);
			indicators[i] = indicatorImage;
			indicatorContainer.addView(indicators[i]);
		}
	}

	private void initViewPager() {
		viewPager = (ViewPager) this.findViewById(R.id.guide_vp);
		// The order of these ids is the page order; the last one is the page that reveals the
		// start button.
		guideImageIds = new int[] { R.drawable.newfeature1, R.drawable.newfeature2, R.drawable.newfeature3 };
		pageViews = new ArrayList<>();
		// A single LayoutParams instance, filling the parent in both directions, is shared by
		// every page image.
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		for (int guideImageId : guideImageIds) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(mLayoutParams);
			imageView.setBackgroundResource(guideImageId);
			pageViews.add(imageView);
		}
		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		// The activity is the page-change listener, so onPageSelected below drives the start
		// button.
		viewPager.setOnPageChangeListener(this);
	}

	// 当滑动状态改变时调用
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	// 当前页面被滑动时调用
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	// 当新的页面被选中时调用
	@Override
	public void onPageSelected(int position) {
		// 设置图片滑动时的状态
		int length = guideImageIds.length;
		// With three images, only position 2 shows the button. Swiping back to 0 or 1 hides it
		// again.
		if (position == guideImageIds.length - 1) {
			startButton.setVisibility(View.VISIBLE);
		} else {
			startButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back always leads to MainActivity, not to whatever screen launched the guide.
		super.onBackPressed();
		//返回时进入首页
		startActivity(new Intent(GuidePageActivity.this, MainActivity.class));
		finish();
	}
}
