/*
 * Shows a list of Guide entries, one title per row. The list is kept by reference, so its size and
 * order at the time of each call decide what is shown. getItem returns the Guide at a position,
 * and that position is also its id. Rows are inflated once, and their title view is cached in a
 * holder stored as the view's tag.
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
import com.allatia.shanqi.model.bean.Guide;

import java.util.List;

public class GuideAdapter extends BaseAdapter {

    private List<Guide> guides;
    private Context context;

    public GuideAdapter(List<Guide> guides, Context context) {
        this.guides = guides;
        this.context = context;
    }

    @Override
    public int getCount() {
        return guides.size();
    }

    @Override
    public Object getItem(int i) {
        return guides.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Nullable
    @Override
    public View getView(int i, @Nullable View view, ViewGroup viewGroup){
        GuideViewHolder viewHolder;
        if (view == null) {
            viewHolder = new GuideViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.listview_guide_item, null);
            viewHolder.title = (TextView) view.findViewById(R.id.tvTitle);
            view.setTag(viewHolder);
        } else {
            viewHolder = (GuideViewHolder) view.getTag();
        }

        // The title is set on every call, because a recycled row still shows the earlier guide.
        viewHolder.title.setText(guides.get(i).getTitle());

        return view;
    }

    private class GuideViewHolder{
        TextView title;
    }
}
