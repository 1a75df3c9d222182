/*
 * Feeds a grid from a list of Bitmaps: each cell inflates item_home_photo once, then is reused,
 * and only its image is swapped for the Bitmap at its position.
 */
package com.hh85.liyiquan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hh85.liyiquan.R;

import java.util.ArrayList;

/**
 * A grid of picked photos as Bitmaps; the first cell is the add tile.
 */
public class PhotoAdapter extends BaseAdapter {

    private Context context;
    /**
     * This is the caller's own list, kept by reference; after changing it, call
     * notifyDataSetChanged so the grid rereads the count.
     */
    private ArrayList<Object> imglist;

    public PhotoAdapter(Context context, ArrayList<Object> imglist) {
        this.context = context;
        this.imglist = imglist;
    }

    @Override
    public int getCount() {
        return imglist.size();
    }

    @Override
    public Object getItem(int position) {
        return imglist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every element must be a Bitmap or null, since getView casts it before showing it; a
        // recycled view keeps its layout and only gets a new image.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_photo, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.id_photo)).setImageBitmap((Bitmap) imglist.get(position));
        return convertView;
    }
}
