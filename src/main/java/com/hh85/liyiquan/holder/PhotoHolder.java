/*
 * Holds the image view of one photo cell, found once when the holder is made, so that each bind
 * only sets the picture.
 */
package com.hh85.liyiquan.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.hh85.liyiquan.R;

/** A row of holder_photo. */
public class PhotoHolder extends RecyclerView.ViewHolder {

    public ImageView coverView;

    public PhotoHolder(View itemView) {
        super(itemView);
        coverView = itemView.findViewById(R.id.id_photo);
    }
}
