/*
 * Invite screen offering five share targets. ButterKnife binds the five share views to onClick,
 * which shares a picture to the matching platform through ViewUtils.sharePicture1 and records the
 * share with AdManager. The rule text opens the rules through a ConnectionHelper, and the header's
 * left button closes the screen.
 */
package com.allatia.shanqi.mvp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.helper.ConnectionHelper;
import com.allatia.shanqi.common.util.AdManager;
import com.allatia.shanqi.mvp.ui.base.BaseAppComActivity;
import com.umeng.share.ViewUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 邀请朋友界面
 */
public class InviteFriendActivity extends BaseAppComActivity {

    private ConnectionHelper shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitefriend);
        // Binding has to follow setContentView so the @OnClick ids can be found in the inflated
        // layout.
        ButterKnife.bind(this);

        setupToolbar();
        setupRuleButton();

        // The helper is created after the rule listener is set. The listener reads shareHelper
        // only when clicked, so by then it is assigned.
        shareHelper = new ConnectionHelper(this);

    }

    /**
     * 初始化规则按钮
     */
    private void setupRuleButton() {
        TextView tv_invitenumber = (TextView) findViewById(R.id.tv_invitenumber);
        TextView ruleTextView = (TextView) findViewById(R.id.inviterule_tv);
        ruleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the rule text delegates to the helper; this screen holds no rule content
                // itself.
                shareHelper.showRules();
            }
        });
    }

    /**
     * 初始化标题栏
     */
    private void setupToolbar() {
        ((LinearLayout) findViewById(R.id.layoutLeft)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        ((TextView) findViewById(R.id.tvHeadTitle)).setText("邀请好友");
    }

    /**
     * 邀请点击事件
     */
    @OnClick({R.id.tv_wx, R.id.tv_wxp, R.id.tv_qq, R.id.tv_qqzone, R.id.tv_wb})
    public void onClick(View view) {
        // Only the five ids in the @OnClick list reach this switch. Each case shares to one
        // platform, then passes a label naming that platform to trackShare.
        switch (view.getId()) {
            case R.id.tv_wx:
                ViewUtils.sharePicture1(SHARE_MEDIA.WEIXIN, this);
                AdManager.getInstance().trackShare("微信");
                break;
            case R.id.tv_wxp:
                ViewUtils.sharePicture1(SHARE_MEDIA.WEIXIN_CIRCLE, this);
                AdManager.getInstance().trackShare("微信朋友圈");
                break;
            case R.id.tv_qq:
                ViewUtils.sharePicture1(SHARE_MEDIA.QQ, this);
                AdManager.getInstance().trackShare("QQ");
                break;
            case R.id.tv_qqzone:
                ViewUtils.sharePicture1(SHARE_MEDIA.QZONE, this);
                AdManager.getInstance().trackShare("Qzone");
                break;
            case R.id.tv_wb:
                ViewUtils.sharePicture1(SHARE_MEDIA.SINA, this);
                AdManager.getInstance().trackShare("新浪");
                break;
        }
    }
}
