/*
 * Caches a row's cover image, name and info text plus the enclosing LinearLayout, found by id once
 * at construction so binding code reuses them each time the row is recycled.
 */
package com.hh85.liyiquan.holder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh85.liyiquan.R;

public class TeacherHolder extends RecyclerView.ViewHolder {
    public ImageView coverImg;
    public TextView nameText;
    public TextView infoText;
    public LinearLayout viewTeacher;

    public TeacherHolder(View itemView) {
        super(itemView);
        coverImg = (ImageView) itemView.findViewById(R.id.t_cover);
        nameText = (TextView) itemView.findViewById(R.id.t_name);
        infoText = (TextView) itemView.findViewById(R.id.t_info);
        // Each cast assumes the id names a view of that type in the layout; a mismatch throws
        // ClassCastException here.
        viewTeacher = (LinearLayout) itemView.findViewById(R.id.view_teacher);
    }
}
