/*
 * Holds the avatar view of one user row, found once when the holder is made, so that each bind
 * reuses it.
 */
package com.hh85.liyiquan.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.hh85.liyiquan.R;

/** A row of holder_home_user. */
public class HomeUserHolder extends RecyclerView.ViewHolder {

    public ImageView avatarImg;

    public HomeUserHolder(View itemView) {
        super(itemView);
        avatarImg = itemView.findViewById(R.id.id_avatar);
    }
}
