/*
 * Holds the child views of one RecyclerView row, looked up by id once in the constructor, so
 * binding code can set avatar, nickname, shijian, info text, photo grid and the viewdongtai
 * container through public fields without searching the view tree again.
 */
package com.hh85.liyiquan.holder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh85.liyiquan.R;

public class DongtaiHolder extends RecyclerView.ViewHolder {
    public ImageView avatarImg;
    public TextView nicknameText;
    public TextView shijianText;
    public TextView infoText;
    public GridView photolist;
    public LinearLayout viewdongtai;
    public TextView userinfo;

    public DongtaiHolder(View itemView) {
        super(itemView);
        avatarImg = (ImageView) itemView.findViewById(R.id.id_avatar);
        nicknameText = (TextView) itemView.findViewById(R.id.id_nickname);
        shijianText = (TextView) itemView.findViewById(R.id.id_shijian);
        infoText = (TextView) itemView.findViewById(R.id.id_info);
        // findViewById returns null for an id the inflated layout lacks, so a field is left null
        // in that case rather than failing here.
        photolist = (GridView) itemView.findViewById(R.id.photolist);
        viewdongtai = (LinearLayout) itemView.findViewById(R.id.viewdongtai);
        userinfo = (TextView) itemView.findViewById(R.id.id_userinfo);
    }
}
