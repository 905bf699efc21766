/*
 * Share-target picker built in code: a white vertical LinearLayout gets one centered TextView per
 * entry of share_channels. A tap dismisses the dialog, then passes that row's 1-based number to
 * the callback. The row count follows the array length.
 */
package com.umeng.share;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allatia.shanqi.R;

/**
 * 分享渠道选择框：微信、朋友圈、QQ、QQ空间、微博，点击后回调其序号(1-5)并关闭。
 */
public class ShareDialog extends Dialog {

    /**
     * from runs from 1 to the number of entries in the array.
     */
    public interface onClickback {
        void onShare(int from);
    }

    public ShareDialog(Activity activity, final onClickback callback) {
        super(activity, R.style.dateDialogTheme);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        String[] channels = activity.getResources().getStringArray(R.array.share_channels);
        for (int i = 0; i < channels.length; i++) {
            // Copied into a final local on each pass so that each listener keeps its own row; the
            // third row reports 3.
            final int from = i + 1;
            TextView item = new TextView(activity);
            item.setText(channels[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 30, 0, 30);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    callback.onShare(from);
                }
            });
            layout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(layout);
    }
}
