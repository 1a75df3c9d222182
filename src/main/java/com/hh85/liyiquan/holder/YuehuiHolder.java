/*
 * Caches the nine views of one row (avatar, nickname, shijian, info, cate, time, address, hits and
 * juli), looked up by id once, so the adapter's bind step only sets values on public fields as
 * rows are recycled.
 */
package com.hh85.liyiquan.holder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hh85.liyiquan.R;

public class YuehuiHolder extends RecyclerView.ViewHolder {
    public ImageView avatarImg;
    public TextView nicknameText;
    public TextView shijianText;
    public TextView infoText;
    public TextView cateText;
    public TextView timeText;
    public TextView addressText;
    public TextView hitsText;
    public TextView juliText;


    public YuehuiHolder(View itemView) {
        super(itemView);
        avatarImg = (ImageView) itemView.findViewById(R.id.id_avatar);
        nicknameText = (TextView) itemView.findViewById(R.id.id_nickname);
        shijianText = (TextView) itemView.findViewById(R.id.id_shijian);
        infoText = (TextView) itemView.findViewById(R.id.id_info);
        cateText = (TextView) itemView.findViewById(R.id.id_cate);
        timeText = (TextView) itemView.findViewById(R.id.id_time);
        addressText = (TextView) itemView.findViewById(R.id.id_address);
        hitsText = (TextView) itemView.findViewById(R.id.id_hits);
        // Each cast assumes the id names a view of that type in the inflated layout; a mismatch
        // throws ClassCastException, and an absent id leaves the field null.
        juliText = (TextView) itemView.findViewById(R.id.id_juli);
    }
}
