/*
 * Binds a RecyclerView of cover images, one PhotoHolder per string map, loading each map's cover
 * entry through ImageLoader. Every row uses the single holder_photo layout, so there is no
 * view-type switch.
 */
package com.hh85.liyiquan.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hh85.liyiquan.R;
import com.hh85.liyiquan.holder.PhotoHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class GridPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private ArrayList<HashMap<String,String>> datalist;

    public GridPhotoAdapter(Context context, ArrayList<HashMap<String,String>> datalist){
        this.context = context;
        this.datalist = datalist;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.holder_photo,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PhotoHolder thisHolder=(PhotoHolder) holder;
        // The cover view must sit inside a LinearLayout, or this cast throws ClassCastException. A
        // weight of 200 and a height of 100 pixels are written into the existing params object
        // before the image load.
        LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)thisHolder.coverView.getLayoutParams();
        lp.weight=200f;
        lp.height=100;
        // A recycled holder gets a fresh image request for the cover at the current position.
        ImageLoader.getInstance().displayImage(datalist.get(position).get("cover"),thisHolder.coverView);
        Log.i("TAG","onBindViewHolder");
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }


}
