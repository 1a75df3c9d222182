/*
 * Sizes a ViewPager to a single page. resetHeight stores the wanted position and requests layout,
 * and onMeasure measures every page at full height and keeps the height of the page at that
 * position.
 */
package com.hh85.liyiquan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager inside a scroll view: it takes the height of the page shown.
 */
public class MyViewPager extends ViewPager {

    private int current;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Measures again for the page at position. */
    public void resetHeight(int position) {
        current = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Pages sit side by side, each one width wide, so page p starts at p * width. With
            // width 1080 and current 2, the child at left 2160 sets the height. Until a height is
            // found, each child's height is taken.
            if (child.getLeft() == current * width || height == 0) {
                height = child.getMeasuredHeight();
            }
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
