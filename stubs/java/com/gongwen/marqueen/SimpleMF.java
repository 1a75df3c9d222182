/*
 * Stand-in for the MarqueeView library (com.gongwen:marqueen, not served by a registry): the texts
 * of a marquee.
 */
package com.gongwen.marqueen;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SimpleMF<E extends CharSequence> {

    final Context context;
    final List<E> data = new ArrayList<>();

    public SimpleMF(Context context) {
        this.context = context;
    }

    public void setData(List<E> data) {
        this.data.clear();
        this.data.addAll(data);
    }
}
