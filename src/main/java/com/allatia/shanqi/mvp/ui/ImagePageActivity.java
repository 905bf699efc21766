/*
 * Shows a full-screen pager of images. The list of image strings and the starting page come from
 * the intent extras "mList" and "pos". The left header button just closes the screen. The right
 * one returns the current page index to the caller with result code 101.
 */
package com.allatia.shanqi.mvp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.adapter.PhotoPagerAdapter;
import com.allatia.shanqi.common.widget.PhotoViewViewPager;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;

import java.util.ArrayList;
import java.util.List;

public class ImagePageActivity extends BaseAppComActivity {
   private PhotoViewViewPager viewPager;
   private List<String> imageList;
   
   public static final String TAG = ImagePageActivity.class.getSimpleName();
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);      
      setContentView(R.layout.activity_image_page);
      // Listeners are attached before viewPager is assigned. This works because the right button
      // reads viewPager only when clicked.
      initListeners();
      
      viewPager = (PhotoViewViewPager) findViewById(R.id.vp);
      imageList = new ArrayList<>();
      
      // The empty list made above is replaced by the intent's list; if "mList" is absent, this is
      // null.
      imageList = getIntent().getStringArrayListExtra("mList");
      viewPager.setAdapter(new PhotoPagerAdapter(imageList, this));
      // When no "pos" extra is given, the pager opens at index 1, not 0.
      viewPager.setCurrentItem(getIntent().getIntExtra("pos", 1));
   }
   
   private void initListeners() {
	      ((LinearLayout) findViewById(R.id.layoutLeft)).setOnClickListener(new View.OnClickListener() {

	         @Override
	         public void onClick(View v) {
	             finish();
	         }
	      });
	      
	      ((LinearLayout) findViewById(R.id.layoutRight)).setOnClickListener(new View.OnClickListener() {

	         @Override
	         public void onClick(View v) {
	            Intent mIntent = new Intent();
	            mIntent.putExtra("pos", viewPager.getCurrentItem());
	            // The caller sees code 101 with the "pos" extra. Leaving through the left button
	            // sets no result, so the caller gets Activity.RESULT_CANCELED.
	            setResult(101, mIntent);
	            finish();  
	         }
	         
	      });
	   }
}
