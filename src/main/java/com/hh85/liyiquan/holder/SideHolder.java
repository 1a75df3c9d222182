/*
 * Wraps a row holding a RollPagerView, looked up once by id so binding code can configure it
 * through the public field.
 */
package com.hh85.liyiquan.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hh85.liyiquan.R;
import com.jude.rollviewpager.RollPagerView;

public class SideHolder  extends  RecyclerView.ViewHolder{
    public RollPagerView mRollViewPager;
    public SideHolder(View itemView) {
        super(itemView);
        mRollViewPager= (RollPagerView) itemView.findViewById(R.id.side_view);
    }
}
