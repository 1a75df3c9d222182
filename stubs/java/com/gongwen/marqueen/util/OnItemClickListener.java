/*
 * Stand-in for the MarqueeView library (com.gongwen:marqueen, not served by a registry): a tap on
 * a text of the marquee.
 */
package com.gongwen.marqueen.util;

import android.view.View;

public interface OnItemClickListener {
    void onItemClickListener(View view, Object data, int position);
}
