/*
 * Caches three TextViews of a heading row (title, more and info), found once by id so the adapter
 * can set their text without further lookups.
 */
package com.hh85.liyiquan.holder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hh85.liyiquan.R;

public class TitleHolder extends RecyclerView.ViewHolder{
    public TextView title ;
    public  TextView more;
    public  TextView info;
    public TitleHolder(View itemView) {
        super(itemView);
        title= (TextView) itemView.findViewById(R.id.id_title);
        more= (TextView) itemView.findViewById(R.id.id_more);
        info= (TextView) itemView.findViewById(R.id.id_info);
    }
}
