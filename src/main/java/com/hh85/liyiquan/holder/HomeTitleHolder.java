/*
 * Holds the title view of one header row, found once when the holder is made, so that each bind
 * reuses it.
 */
package com.hh85.liyiquan.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hh85.liyiquan.R;

/** A row of holder_home_title. */
public class HomeTitleHolder extends RecyclerView.ViewHolder {

    public TextView titleText;

    public HomeTitleHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.id_title);
    }
}
