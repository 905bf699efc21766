/*
 * Invite screen with a rules dialog and five share buttons. onCreate wires the header, the rules
 * text and the share targets, and registers the activity with the application. It then creates the
 * AppDialogs helper that the rules text uses. Each share button passes a different SHARE_MEDIA
 * target and this activity to ViewUtils.sharePicture1.
 */
package com.allatia.shanqi.ui.personcenter.invitefriend;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.dialog.AppDialogs;
import com.allatia.shanqi.config.FlashBikeApplication;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.umeng.share.ViewUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 邀请好友
 */
public class InviteFriendActivity extends BaseAppComActivity{

	/**
	 * Assigned last in onCreate, after the rules listener is set; the listener reads it only on
	 * click, by which time it exists.
	 */
	private AppDialogs shareHelper;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitefriend);
		context = this;
		initHeader();
		initRuleButton();
		initShareButtons();
		FlashBikeApplication.getInstance().addActivity(this);
		shareHelper = new AppDialogs(this);
	}

    private void initRuleButton() {
		TextView tv_invitenumber = (TextView) findViewById(R.id.tv_invitenumber);
        TextView ruleButton = (TextView) findViewById(R.id.inviterule_tv);
        // Tapping the rules text opens the invite-rule dialog through shareHelper.
        ruleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareHelper.showInviteRuleDialog();
            }
        });
    }

    private void initHeader() {
		((LinearLayout) findViewById(R.id.layoutLeft)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.tvHeadTitle)).setText("邀请好友");
	}

	private void initShareButtons(){
		// Every button makes the same sharePicture1 call with this activity; only the SHARE_MEDIA
		// constant differs between them.
		findViewById(R.id.tv_wx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                ViewUtils.sharePicture1(SHARE_MEDIA.WEIXIN, InviteFriendActivity.this);
			}
		});

		findViewById(R.id.tv_wxp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                ViewUtils.sharePicture1(SHARE_MEDIA.WEIXIN_CIRCLE, InviteFriendActivity.this);
			}
		});

		findViewById(R.id.tv_qq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                ViewUtils.sharePicture1(SHARE_MEDIA.QQ, InviteFriendActivity.this);
			}
		});

		findViewById(R.id.tv_qqzone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                ViewUtils.sharePicture1(SHARE_MEDIA.QZONE, InviteFriendActivity.this);
			}
		});

		findViewById(R.id.tv_wb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                ViewUtils.sharePicture1(SHARE_MEDIA.SINA, InviteFriendActivity.this);
			}
		});
	}
}
