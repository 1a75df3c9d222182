/*
 * Feeds a grid of TalkModel items: each cell inflates item_talk_tag once, then is reused, and its
 * text is set from the item's title.
 */
package com.hh85.liyiquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hh85.liyiquan.R;
import com.hh85.liyiquan.model.TalkModel;

import java.util.ArrayList;

/**
 * A grid of talk titles.
 */
public class TalkAdapter extends BaseAdapter {

    /**
     * This is held by reference, not copied; the constructor takes the list before the context,
     * unlike the photo adapters.
     */
    private ArrayList<TalkModel> datalist;
    private Context context;

    public TalkAdapter(ArrayList<TalkModel> datalist, Context context) {
        this.datalist = datalist;
        this.context = context;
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
        // The title is wrapped in hash signs: a title Travel shows as #Travel#, and a null title
        // shows as #null#.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_talk_tag, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.id_title)).setText("#" + datalist.get(position).getTitle() + "#");
        return convertView;
    }
}
