/*
 * Stand-in for the MarqueeView library (com.gongwen:marqueen, not served by a registry): a flipper
 * that shows the factory's texts one after another; a tap reports the text shown.
 */
package com.gongwen.marqueen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.gongwen.marqueen.util.OnItemClickListener;

public class SimpleMarqueeView extends ViewFlipper {

    private OnItemClickListener onItemClickListener;

    public SimpleMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * This stub only adds one plain single-line TextView per text and sets no animation, unlike
     * the library's marquee, which animates from one text to the next.
     */
    public void setMarqueeFactory(SimpleMF<?> factory) {
        removeAllViews();
        for (int i = 0; i < factory.data.size(); i++) {
            final int position = i;
            final CharSequence text = factory.data.get(i);
            TextView view = new TextView(factory.context);
            view.setText(text);
            view.setSingleLine(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClickListener(v, text, position);
                    }
                }
            });
            addView(view);
        }
    }
}
