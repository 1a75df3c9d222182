/*
 * Drives a RecyclerView that mixes three row kinds, chosen per row by the numeric type entry in
 * each string map. getItemViewType parses that entry, and onCreateViewHolder inflates the matching
 * holder layout for types 0, 1 and 2. onBindViewHolder reads the type again to cast the holder and
 * fill it. Type 0 is a title row and type 1 an avatar that opens the user's page. Type 2 is a post
 * with avatar, nickname, message, time and a gender-age line, and its avatar also opens the user's
 * page.
 */
package com.hh85.liyiquan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hh85.liyiquan.R;
import com.hh85.liyiquan.activity.UserCenterActivity;
import com.hh85.liyiquan.holder.HomeDongtaiHolder;
import com.hh85.liyiquan.holder.HomeTitleHolder;
import com.hh85.liyiquan.holder.HomeUserHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class FollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private ArrayList<HashMap<String,String>> datalist;

    public FollowAdapter(Context context, ArrayList<HashMap<String,String>> datalist){
        this.context = context;
        this.datalist = datalist;
    }

    @Override
    public int getItemViewType(int position) {
        // Each map's type entry must hold a decimal integer; parseInt throws NumberFormatException
        // on anything else, null included. Only 0, 1 and 2 have holders built for them.
        return Integer.parseInt(datalist.get(position).get("type"));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType){
            case 0:
                return new HomeTitleHolder(LayoutInflater.from(context).inflate(R.layout.holder_home_title,parent,false));
            case 1:
                return new HomeUserHolder(LayoutInflater.from(context).inflate(R.layout.holder_home_user,parent,false));
            case 2:
                return new HomeDongtaiHolder(LayoutInflater.from(context).inflate(R.layout.holder_home_dongtai,parent,false));

        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Recomputing the type from the position keeps the cast in step with the holder class that
        // onCreateViewHolder built for that same type.
        switch (getItemViewType(position)){
            case 0:
                HomeTitleHolder homeTitleHolder=(HomeTitleHolder) holder;
                homeTitleHolder.titleText.setText(datalist.get(position).get("title"));
                break;
            case 1:
                HomeUserHolder homeUserHolder=(HomeUserHolder) holder;
                ImageLoader.getInstance().displayImage(datalist.get(position).get("avatar"),homeUserHolder.avatarImg);
                // A listener is set on every bind, replacing any left on a recycled holder. The
                // captured position is read again at click time, so the click uses whatever map
                // sits at that index in datalist then.
                homeUserHolder.avatarImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(context, UserCenterActivity.class);
                        // User rows carry their id under userid, while post rows below read it
                        // from uid for the same extra.
                        intent.putExtra("userid",datalist.get(position).get("userid"));
                        context.startActivity(intent);
                    }
                });
                break;
            case 2:
                HomeDongtaiHolder homeDongtaiHolder=(HomeDongtaiHolder) holder;
                ImageLoader.getInstance().displayImage(datalist.get(position).get("avatar"),homeDongtaiHolder.avatarImg);
                homeDongtaiHolder.nickText.setText(datalist.get(position).get("nickname"));
                homeDongtaiHolder.infoText.setText(datalist.get(position).get("msg"));
                homeDongtaiHolder.timeText.setText(datalist.get(position).get("shijian"));

                String gender="";
                // Gender "1" shows 男 (male), and any other value shows 女 (female). A missing
                // gender key makes equals throw.
                if (datalist.get(position).get("gender").equals("1")){
                    gender="男";
                }else {
                    gender="女";
                }

                // The gender text is joined directly to nianling with no separator, so gender "1"
                // with nianling "25" shows 男25.
                homeDongtaiHolder.genderText.setText(gender+datalist.get(position).get("nianling"));
                homeDongtaiHolder.avatarImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(context, UserCenterActivity.class);
                        intent.putExtra("userid",datalist.get(position).get("uid"));
                        intent.putExtra("nickname",datalist.get(position).get("nickname"));
                        context.startActivity(intent);
                    }
                });
                break;
        }

    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }

}
