/*
 * Shows search suggestions of the AMap services Tip type, each row giving the tip's name and
 * district. Rows use the item_address layout, inflated only when no recycled view is passed in.
 * The two text views are cached in a holder set as the view's tag.
 */
package com.allatia.shanqi.common.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.allatia.shanqi.R;

import java.util.List;

public class TipAdapter extends BaseListAdapter<Tip> {


    public TipAdapter(Context context, List<Tip> items) {
        super(context, items);
    }

    @Nullable
    @Override
    public View getView(int position, @Nullable View view, ViewGroup viewGroup){
        TipViewHolder viewHolder;
        // A null view means nothing can be reused, so the row is inflated and its views are looked
        // up just once here.
        if (view == null) {
            view = View.inflate(context, R.layout.item_address, null);
            viewHolder = new TipViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.address = (TextView) view.findViewById(R.id.tv_address);
            view.setTag(viewHolder);
        } else {
            viewHolder = (TipViewHolder) view.getTag();
        }
        // getName() fills the name and getDistrict() fills the address. The values are written on every call
        // because a recycled row still shows its previous item.
        viewHolder.name.setText(items.get(position).getName());
        viewHolder.address.setText(items.get(position).getDistrict());




        return view;
    }


     private static class TipViewHolder{
        TextView name, address;
    }
}
