/*
 * Keeps a row of inflated tab TextViews in step with a ViewPager, where child i of the row stands
 * for page i. setTabItems builds the row, setViewPager links the pager and marks the start tab,
 * and select flags one child. A tap needs setViewPager to have run first, because the click
 * listener reads the viewPager field only when it fires.
 */
package com.hh85.liyiquan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.hh85.liyiquan.R;

/**
 * A strip of tab titles over a ViewPager: a tap shows its page, a swipe moves the selection.
 */
public class IndicatorViewPager extends LinearLayout {

    private ViewPager viewPager;

    public IndicatorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabItems(String[] items) {
        removeAllViews();
        for (int i = 0; i < items.length; i++) {
            // The loop index is copied into a final local so that each click listener keeps its
            // own tab position.
            final int index = i;
            TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_main_tab, this, false);
            tab.setText(items[i]);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            addView(tab);
        }
    }

    public void setViewPager(ViewPager viewPager, int start) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        viewPager.setCurrentItem(start);
        // The start tab is marked directly, so the strip is right even if no page-change event
        // arrives for it.
        select(start);
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
