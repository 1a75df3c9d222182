package com.hh85.liyiquan.utils;

import android.content.Context;

/**
 * The message screen's request helper; it keeps the screen's context.
 */
public class FnRequestUtils {

    private Context context;

    public FnRequestUtils(Context context) {
        this.context = context;
    }
}
