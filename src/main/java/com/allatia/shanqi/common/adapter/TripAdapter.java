/*
 * Shows a list of Trip records, each row giving the amount, time, minutes and bike number. Rows
 * reuse inflated views through a holder stored as the view's tag. Every call rewrites all four
 * texts, so a recycled row never keeps an older trip's values.
 */
package com.allatia.shanqi.common.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allatia.shanqi.R;
import com.allatia.shanqi.model.bean.Trip;

import java.util.List;

public class TripAdapter extends BaseAdapter {

    private List<Trip> trips;
    private Context context;

    /**
     * The list is stored as given, so later changes to it show up once the adapter is told the
     * data changed.
     */
    public TripAdapter(List<Trip> trips, Context context) {
        this.trips = trips;
        this.context = context;
    }

    @Override
    public int getCount() {
        return trips.size();
    }

    @Override
    public Object getItem(int i) {
        return trips.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id of a row is its position in the list.
        return i;
    }

    @Nullable
    @Override
    public View getView(int i, @Nullable View view, ViewGroup viewGroup){
        TripViewHolder viewHolder;
        if (view == null) {
            viewHolder = new TripViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.listview_trip_item, null);
            viewHolder.amount = (TextView) view.findViewById(R.id.tvAmount);
            viewHolder.time = (TextView) view.findViewById(R.id.tvTime);
            viewHolder.bikeId = (TextView) view.findViewById(R.id.tvBikeId);
            viewHolder.minutes = (TextView) view.findViewById(R.id.tvMinutes);
            view.setTag(viewHolder);
        } else {
            viewHolder = (TripViewHolder) view.getTag();
        }

        viewHolder.amount.setText(trips.get(i).getAmount());
        viewHolder.time.setText(trips.get(i).getTime());
        // The bike id gets a fixed label prefix, so an id of 1024 shows as "单车编号:1024".
        viewHolder.bikeId.setText("单车编号:" + trips.get(i).getBikeId());
        viewHolder.minutes.setText(trips.get(i).getMinutes());

        return view;
    }

    private class TripViewHolder{
        TextView amount, time, bikeId, extra, minutes;

    }
}
