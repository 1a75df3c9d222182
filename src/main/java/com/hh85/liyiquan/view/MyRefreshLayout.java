/*
 * Adds a load-more callback and a fit-to-content height to SwipeRefreshLayout. setOnLoadListener
 * makes this layout the scroll listener of its list children. When one of them stops at its last
 * row, onScrollStateChanged sets loading and calls onLoad, and the caller clears loading with
 * setLoading(false) once the page has arrived.
 */
package com.hh85.liyiquan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull to refresh, and load more: onLoad runs once when the list or grid inside stops scrolling
 * with its last item shown, until setLoading(false).
 */
public class MyRefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener onLoadListener;
    private boolean loading;

    public MyRefreshLayout(Context context) {
        super(context);
    }

    public MyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only list children that are already added get wired, so call this after the layout has been
     * inflated.
     */
    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                ((AbsListView) getChildAt(i)).setOnScrollListener(this);
            }
        }
    }

    /** Given no height to fill (a page of MyViewPager in a scroll view), as tall as its rows. */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The loop stops once the height spec becomes EXACTLY, so only the first list child sets
        // the height.
        for (int i = 0; i < getChildCount() && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED; i++) {
            if (getChildAt(i) instanceof AbsListView) {
                // Integer.MAX_VALUE >> 2 fits in the size bits of a MeasureSpec and gives so loose
                // a bound that the list measures every row.
                getChildAt(i).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(getChildAt(i).getMeasuredHeight(), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The count check keeps an empty list from firing: with count 0, getCount() - 1 is -1, the
        // same value as an empty list's last visible position.
        if (scrollState == SCROLL_STATE_IDLE && !loading && onLoadListener != null
                && view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
            // loading is set before onLoad runs, so a second stop at the end does nothing until
            // setLoading(false) is called.
            loading = true;
            onLoadListener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
