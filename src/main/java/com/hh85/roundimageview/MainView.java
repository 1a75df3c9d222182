/*
 * Clips an ImageView's drawing to a rounded rectangle of the view's own size, with a corner radius
 * of 6 dp.
 */
package com.hh85.roundimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners.
 */
public class MainView extends ImageView {

    private final Path path = new Path();
    private final float radius;

    public MainView(Context context) {
        this(context, null);
    }

    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 6 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // The clip is set before super.onDraw so that the image is drawn inside it. The path is
        // rebuilt on each draw, so it follows any change in size.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
