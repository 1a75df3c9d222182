/*
 * Feeds a list widget with article rows from a list of string maps, one map per row. getView
 * reuses a recycled row when one is passed in, or else inflates item_article. It then copies the
 * map's title, info, cate and hits values into the row's text views and shows or hides the top
 * badge.
 */
package com.hh85.liyiquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hh85.liyiquan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ArticleAdapter extends BaseAdapter {
    private Context context;
    /**
     * The reference is kept as passed in, so the row count is always the current size of the
     * caller's list.
     */
    private ArrayList<HashMap<String,String>> datalist;

    public ArticleAdapter(Context context, ArrayList<HashMap<String,String>> datalist) {
        this.context = context;
        this.datalist = datalist;
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view==null)
        {
            view=LayoutInflater.from(context).inflate(R.layout.item_article,viewGroup,false);

        }

        TextView id_title=view.findViewById(R.id.id_title);
        TextView id_info=view.findViewById(R.id.id_info);

        id_title.setText(datalist.get(i).get("title"));
        id_info.setText(datalist.get(i).get("info"));

        TextView id_cate=view.findViewById(R.id.id_cate);
        TextView id_hits=view.findViewById(R.id.id_hits);
        id_cate.setText(datalist.get(i).get("cate"));
        // The hits value gets the suffix 人阅读 (readers) appended, so a map with hits "12" shows
        // "12人阅读".
        id_hits.setText(datalist.get(i).get("hits")+"人阅读");

        ImageView id_top=view.findViewById(R.id.id_top);

        // Every map needs a top key, because a missing one makes get return null and equals then
        // throws. Only the exact string "1" shows the badge. Both branches set visibility so that
        // a recycled row never keeps the previous row's badge state.
        if (datalist.get(i).get("top").equals("1")){
            id_top.setVisibility(View.VISIBLE);
        }else {
            id_top.setVisibility(View.GONE);
        }

        return view;
    }
}
