/*
 * Feeds a grid from a list of image URLs: each cell inflates item_home_photo once, then is reused,
 * and the shared ImageLoader loads the URL at its position into the cell's image.
 */
package com.hh85.liyiquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hh85.liyiquan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * A grid of thumbnails, shown from their URLs.
 */
public class PhotoListAdapter extends BaseAdapter {

    private Context context;
    /**
     * This is the caller's list, kept by reference; changes show only after notifyDataSetChanged.
     */
    private ArrayList<String> datalist;

    public PhotoListAdapter(Context context, ArrayList<String> datalist) {
        this.context = context;
        this.datalist = datalist;
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_photo, parent, false);
        }
        // The shared ImageLoader must be initialised with a configuration before this runs; the
        // load happens in the background, so the picture can appear after getView has returned.
        ImageLoader.getInstance().displayImage(datalist.get(position), (ImageView) convertView.findViewById(R.id.id_photo));
        return convertView;
    }
}
