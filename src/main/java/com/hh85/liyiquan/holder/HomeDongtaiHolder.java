/*
 * Holds the views of one post row, looked up once when the holder is made, so that binding does
 * not search the view tree again.
 */
package com.hh85.liyiquan.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hh85.liyiquan.R;

/** A row of holder_home_dongtai. */
public class HomeDongtaiHolder extends RecyclerView.ViewHolder {

    /**
     * The adapter that binds rows fills these public fields; each one is null when the inflated
     * layout lacks its id.
     */
    public ImageView avatarImg;
    public TextView nickText;
    public TextView infoText;
    public TextView timeText;
    public TextView genderText;

    public HomeDongtaiHolder(View itemView) {
        super(itemView);
        avatarImg = itemView.findViewById(R.id.id_avatar);
        nickText = itemView.findViewById(R.id.id_nickname);
        infoText = itemView.findViewById(R.id.id_info);
        timeText = itemView.findViewById(R.id.id_shijian);
        genderText = itemView.findViewById(R.id.id_gender);
    }
}
