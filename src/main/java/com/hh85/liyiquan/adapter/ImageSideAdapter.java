/*
 * Pages through a fixed list of views built elsewhere in a ViewPager. The key object for each page
 * is the view itself.
 */
package com.hh85.liyiquan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class ImageSideAdapter extends PagerAdapter {

    private ArrayList<View> list;
    private Context context;

    public ImageSideAdapter(Context context, ArrayList<View> list) {
        this.list = list;
        this.context=context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The identity check works because instantiateItem returns the same view it adds to the
        // container.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A view can have only one parent, so a list view must be detached before it is added
        // again. destroyItem removing it by position keeps that holding when the pager revisits
        // the page.
        container.addView(list.get(position));
        return list.get(position);
    }
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(list.get(position));
    }
}
