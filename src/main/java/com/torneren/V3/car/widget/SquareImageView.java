/*
 * An ImageView whose measured height is always set to 9/16 of its measured width, whatever height
 * the parent asked for.
 */
package com.torneren.V3.car.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * <p>Title: 自定义高度为宽度9/16的ImageView</p>
 */
public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Uses integer math, so a width of 320 gives 180 and a width of 0 gives 0.
        setMeasuredDimension(width, width * 9 / 16);
    }
}
