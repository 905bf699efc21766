/*
 * Shows a list of Detail records, each row giving a date, an amount line and two further texts
 * taken from getRight and getLeft. The amount line adds a second gift figure only when one is
 * present. Rows reuse inflated views through a holder kept as the view's tag.
 */
package com.allatia.shanqi.common.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.model.bean.Detail;

import java.util.List;

public class DetailAdapter extends BaseAdapter {

    private List<Detail> details;
    private Context context;

    public DetailAdapter(List<Detail> details, Context context) {
        this.details = details;
        this.context = context;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int i) {
        return details.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Each row's id is simply its position.
        return i;
    }

    @Nullable
    @Override
    public View getView(int i, @Nullable View view, ViewGroup viewGroup){
        DetailViewHolder viewHolder;
        if (view == null) {
            viewHolder = new DetailViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.listview_detial_item, null);
            viewHolder.date = (TextView) view.findViewById(R.id.tvDate);
            viewHolder.amount = (TextView) view.findViewById(R.id.tvAmount);
            viewHolder.right = (TextView) view.findViewById(R.id.tvRight);
            viewHolder.left = (TextView) view.findViewById(R.id.tvLeft);
            view.setTag(viewHolder);
        } else {
            viewHolder = (DetailViewHolder) view.getTag();
        }

        // The record is fetched once and read for every field of the row.
        Detail detail = details.get(i);
        viewHolder.date.setText(detail.getDate());
        // Null, empty and the exact string "0.0" count as no gift; a value such as "0" or "0.00"
        // still shows the gift part.
        if(TextUtils.isEmpty(detail.getGiveAmount()) || "0.0".equals(detail.getGiveAmount())){
            viewHolder.amount.setText(detail.getAmount()+"元");
        }else{
            // With amount "50" and gift "10" this shows "50元赠10元".
            viewHolder.amount.setText(detail.getAmount()+"元"+"赠"+detail.getGiveAmount()+"元");
        }
        viewHolder.right.setText(detail.getRight());
        viewHolder.left.setText(detail.getLeft());

        return view;
    }

    private class DetailViewHolder{
        TextView date, amount, right, left;
    }
}
