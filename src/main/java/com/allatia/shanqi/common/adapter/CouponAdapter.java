/*
 * Shows a list of Coupon entries, each row giving the coupon's name, end date and amount, plus a
 * fixed description line. Row views are inflated once and their fields cached in a holder stored
 * as the view's tag. Every getView call then refills them.
 */
package com.allatia.shanqi.common.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.common.widget.CustomTextView;
import com.allatia.shanqi.model.bean.Coupon;

import java.text.DecimalFormat;
import java.util.List;

public class CouponAdapter extends BaseListAdapter<Coupon> {

    public CouponAdapter(Context context, List<Coupon> items) {
        super(context, items);
    }

    @Nullable
    @Override
    public View getView(int position, @Nullable View view, ViewGroup viewGroup){
        CouponViewHolder viewHolder;
        if (view == null) {
            viewHolder = new CouponViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.listview_coupon_item1, null);
            viewHolder.title = (TextView) view.findViewById(R.id.tvCoupon01);
            viewHolder.endDate = (TextView) view.findViewById(R.id.tvCoupon02);
            viewHolder.description = (TextView) view.findViewById(R.id.description);
            viewHolder.money = (CustomTextView) view.findViewById(R.id.tvMoney);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CouponViewHolder) view.getTag();
        }
        // The pattern "0.0" always prints one decimal place: an amount of 5 shows as "5.0" and
        // 3.46 as "3.5".
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        viewHolder.money.setText(""+decimalFormat.format(items.get(position).getAmount()));
        viewHolder.title.setText(items.get(position).getName());
        // Concatenating with an empty string turns the end date into its text form before it is
        // shown.
        viewHolder.endDate.setText(""+items.get(position).getEndDate());
        // The same description text is written on every row, whatever the coupon.
        viewHolder.description.setText("仅用于单笔订单支付");

        return view;
    }

    private class CouponViewHolder{
        TextView title, endDate, description;
        CustomTextView money;
        ImageView icon;

    }
}
