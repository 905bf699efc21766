/*
 * Shows a list of MymessageBean messages, each row with a formatted creation time and an image
 * loaded by Glide. Rows follow the view-holder pattern, with the holder kept as the view's tag so
 * recycled rows skip the view lookups.
 */
package com.allatia.shanqi.common.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.allatia.shanqi.R;
import com.allatia.shanqi.common.util.StrUtils;
import com.allatia.shanqi.model.bean.MymessageBean;

import java.util.List;

public class MessageAdapter extends BaseListAdapter<MymessageBean> {


    public MessageAdapter(Context context, List<MymessageBean> items) {
        super(context, items);
    }

    @Nullable
    @Override
    public View getView(int position, @Nullable View view, ViewGroup viewGroup){
        MessageViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_mymessage, null);
            viewHolder = new MessageViewHolder();
            viewHolder.createTime = (TextView) view.findViewById(R.id.tv_createTime);
            viewHolder.image = (ImageView) view.findViewById(R.id.iv_messageImage);
            view.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) view.getTag();
        }
        viewHolder.createTime.setText(StrUtils.formatDateTime(items.get(position)
                .getCreateDate()));
        // Each call starts a new Glide load into the row's ImageView. Glide drops any earlier
        // request for that view, so a recycled row does not end up with the previous message's
        // image. The messagepage drawable shows until the load finishes.
        Glide.with(context)
                .load(items.get(position).getImage())
                .placeholder(R.drawable.messagepage).into(viewHolder.image);




        return view;
    }


     private static class MessageViewHolder {
        TextView createTime;
        ImageView image;
    }
}
