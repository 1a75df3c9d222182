/*
 * A horizontal strip of weighted text tabs with a rounded indicator bar painted under them.
 * setTabMenuText adds one centered TextView per label, and each one forwards taps to the
 * registered IClickMenu with its own index. highlightTextView and setPos first reset every label
 * to the normal color and size, then recolor and enlarge one. scroll turns a position and
 * fractional offset into the bar's left and right edges and invalidates, and draw then paints the
 * bar with a paint colored once in initView. Labels must be added before scroll or highlighting,
 * since both read the children.
 */
package com.hh85.tabview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class TabView extends LinearLayout {

    private Paint paint;
    private IClickMenu iClickMenu;

    /**
     * x and stopX hold the indicator's left and right edges in pixels, set by scroll; before any
     * scroll the bar spans 0 to 100.
     */
    private int x = 0, y = 80, stopX = 100, stopY = 80;

    /**
     * Colors are kept as strings and parsed with Color.parseColor each time they are used; sizes
     * go to TextView.setTextSize, which reads them as sp.
     */
    private String textSelectedColor = "#F25E3D";
    private String textColor = "#cccccc";
    private int textSize = 16;
    private int textSelectedSize = 22;

    public TabView(Context context) {
        super(context);
        initView(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Log.i("TAG", "开始绘画");
        View childAt = getChildAt(0);
        // Nothing to underline before setTabMenuText adds the tabs.
        if (childAt == null) {
            return;
        }
        // The bar is 10px tall and sits 10 to 20px above the first child's bottom; for example, a
        // child 120px high gives top 100 and bottom 110.
        RectF rectF = new RectF(x, childAt.getHeight() - 20, stopX, childAt.getHeight() - 10);
        canvas.drawRoundRect(rectF, 5, 5, paint);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }




    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    private void initView(Context context, AttributeSet attributeSet) {
        // With the one-argument constructor attributeSet is null, getString returns null, and the
        // default selected color is kept.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.tab);
        String textSelectedColor = typedArray.getString(R.styleable.tab_textSelectedColor);
        if (textSelectedColor != null) this.textSelectedColor = textSelectedColor;
        typedArray.recycle();
        paint = new Paint();
        // The indicator shares the selected-text color, and it is fixed here rather than read
        // again on each draw.
        paint.setColor(Color.parseColor(this.textSelectedColor));
        paint.setStyle(Paint.Style.FILL);
    }

    // 滑动过程的效果。
    public void scroll(int position, float offset) {
        Log.i("TAG", "position:" + position + "offset:" + offset);
        int childCount = this.getChildCount();//获得布局中元素数量
        // Integer division needs at least one child; with zero children it divides by zero.
        int lineWidth = this.getWidth() / childCount;//获取每个元素的宽度
        Log.i("TAG", "控件宽度" + this.getWidth());
        // The bar is centered in the slot at position plus offset; for example, width 900 with 3
        // tabs gives lineWidth 300, and position 1 with offset 0.5 gives 450 + 120 = 570, so the
        // bar runs from 570 to 630 around 600.
        this.x = (int) ((position + offset) * lineWidth) + (lineWidth / 2 - 30);

        this.stopX = this.x + 60;//指示条宽度60
        // Invalidation makes draw run again with the new x and stopX.
        invalidate();
    }

    public void setOnClickMenuLisner(IClickMenu iClickMenu) {
        this.iClickMenu = iClickMenu;
    }

    private void clearTextViewColor() {
        for (int i = 0; i < this.getChildCount(); i++) {
            // The cast assumes every child is a TextView, as setTabMenuText adds.
            TextView childAt = (TextView) this.getChildAt(i);
            childAt.setTextColor(Color.parseColor(this.textColor));
            childAt.setTextSize(this.textSize);
        }
    }

    // 高亮指定位置的文字
    public void highlightTextView(int pos) {
        // Resetting all labels first leaves exactly one highlighted.
        clearTextViewColor();
        // pos must lie in 0 to childCount - 1.
        TextView childAt = (TextView) this.getChildAt(pos);
        childAt.setTextColor(Color.parseColor(this.textSelectedColor));
        childAt.setTextSize(this.textSelectedSize);
    }

    // 设置tab文字
    public void setTabMenuText(List<String> labelList) {
        for (int i = 0; i < labelList.size(); i++) {
            final TextView textView = new TextView(this.getContext());
            textView.setText(labelList.get(i));
            // The loop index is copied to a final local so the anonymous listener captures this
            // tab's own value.
            final int index = i;
            textView.setGravity(Gravity.CENTER);
            // Weight 1 on each label spreads the strip's leftover width across the labels, and
            // MATCH_PARENT gives them the strip's full height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            textView.setLayoutParams(layoutParams);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setOnClickMenuLisner must have been called before any tap, because
                    // iClickMenu is used here without a null check.
                    iClickMenu.clickMenu(index);
                }
            });
            // Calling this again adds further tabs after the existing ones rather than replacing
            // them.
            this.addView(textView);
        }
    }

    // 手动设置当前菜单的序号
    public void setPos(int pos) {
        // Only the label styling changes here; the indicator moves only through scroll.
        highlightTextView(pos);
    }
}
