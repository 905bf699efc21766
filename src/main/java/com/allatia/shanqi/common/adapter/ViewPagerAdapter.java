/*
 * Pages through a list of ready-made views. The view at a position is added when the pager needs
 * it and removed by position when the page is dropped, and each view is its own page key.
 */
package com.allatia.shanqi.common.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> views;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A view that still has a parent cannot be added, so each listed view must be detached
        // beforehand.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

}
