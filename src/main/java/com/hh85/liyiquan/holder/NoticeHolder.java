/*
 * Wraps a row whose only cached child is the custom VerticalTextview, found once by id so binding
 * code can set it directly.
 */
package com.hh85.liyiquan.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hh85.liyiquan.R;
import com.hh85.liyiquan.view.VerticalTextview;

public class NoticeHolder extends  RecyclerView.ViewHolder{
    public VerticalTextview titleText;
    public NoticeHolder(View itemView) {
        super(itemView);
        titleText = (VerticalTextview) itemView.findViewById(R.id.id_verticalTextview);
    }
}
