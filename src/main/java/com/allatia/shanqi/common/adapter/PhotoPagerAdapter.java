/*
 * Pages a list of image URLs, each page being a zoomable PhotoView filled by Glide. When the pager
 * asks for a page, instantiateItem builds a fresh view, starts the load and adds the view to the
 * container. That same view is the page key: isViewFromObject compares it by identity, and
 * destroyItem removes it again.
 */
package com.allatia.shanqi.common.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * des:加载网络图片的ViewPager的适配器
 *
 * @see uk.co.senab.photoview.PhotoView
 * @see com.bumptech.glide.Glide
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private List<String> photoUrls;
    private Context context;

    public PhotoPagerAdapter(List<String> photoUrls, Context context) {
        this.photoUrls = photoUrls;
        this.context = context;
    }

    @Override
    public int getCount() {
        return photoUrls.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return createPhotoView(container,position);
    }

    @NonNull
    public View createPhotoView(@NonNull ViewGroup container, int position){
        // A new view is built for every instantiated page and none are cached, so a page that
        // comes back loads its image again.
        PhotoView photoView = new PhotoView(container.getContext());
        Glide.with(context)
                .load(photoUrls.get(position))
                .into(photoView);
        container.addView(photoView);
        return photoView;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}
