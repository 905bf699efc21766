/*
 * Shows a list of User entries, each row giving the user's name and address. A row is inflated and
 * its two text views are looked up only when no recycled view is passed in. The holder is then
 * kept as the view's tag so that later reuse skips the lookups.
 */
package com.allatia.shanqi.common.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.model.greendao.User;

import java.util.List;

public class AddressAdapter extends BaseListAdapter<User> {


    public AddressAdapter(Context context, List<User> items) {
        super(context, items);
    }

    @Nullable
    @Override
    public View getView(int position, @Nullable View view, ViewGroup viewGroup){
        AddressViewHolder viewHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_address1, null);
            viewHolder = new AddressViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.address = (TextView) view.findViewById(R.id.tv_address);
            view.setTag(viewHolder);
        } else {
            viewHolder = (AddressViewHolder) view.getTag();
        }
        // Both texts are set on every call, because a reused row still shows its previous user.
        viewHolder.name.setText(items.get(position).getName());
        viewHolder.address.setText(items.get(position).getAddress());




        return view;
    }


     private static class AddressViewHolder{
        TextView name, address;
    }
}
