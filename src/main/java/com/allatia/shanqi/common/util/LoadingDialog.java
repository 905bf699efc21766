/*
 * Builds a loading dialog that the back key can't dismiss. It inflates loading_dialog, writes the
 * given text into the tip view, and puts a looping animation on the image view. The animation is
 * assembled from twelve drawables named loading_1 to loading_12. release has an empty body.
 */
package com.allatia.shanqi.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allatia.shanqi.R;

/**
 * 进度和提示框<br/>
 */
public class LoadingDialog {

	public void release() {
	}

	/**
	 * 普通的进度框<br/>
	 *
	 * @param context
	 *            当前Context
	 * @param info
	 *            显示信息
	 * @return 构造进度框
	 */
	@NonNull
	public static Dialog createLoadingDialog(@NonNull Context context, String info) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局

		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);// 加载动画图片


		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// A null info leaves the tip text empty.
		tipTextView.setText(info);// 设置加载信息

		AnimationDrawable animationDrawable = new AnimationDrawable();
		// Frame ids are looked up by name at run time; with 50 ms per frame, twelve frames give a
		// 600 ms loop. A name with no matching drawable yields id 0, and getDrawable then throws
		// Resources.NotFoundException.
		for (int i = 1; i <= 12; i++) {
			Resources resources = context.getResources();
			int	resId = resources.getIdentifier("loading_"+ i, "drawable", context.getPackageName());

			Drawable drawable = context.getResources().getDrawable(resId);
			animationDrawable.addFrame(drawable, 50);
		}

		// Not one-shot, so the loop repeats until the drawable is stopped.
		animationDrawable.setOneShot(false);
		spaceshipImage.setBackgroundDrawable(animationDrawable);
		animationDrawable.start();


		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		// The dialog can't be cancelled with the back key, so the caller must dismiss it.
		loadingDialog.setCancelable(false);// 是否可以按“返回键”消失
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
		return loadingDialog;

	}

}
