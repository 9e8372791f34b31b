/*
 * A Button that, before each normal draw, vertically centers its top compound drawable (or the
 * bottom one if no top is set) together with the text. adjustCanvas does this by resetting the
 * padding and translating the canvas.
 */
package com.torneren.V3.car.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class DrawableVerticalButton extends Button {
    /**
     * Only the constructor used for XML inflation exists.
     */
    public DrawableVerticalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas = adjustCanvas(canvas);
        super.onDraw(canvas);
    }

    private Canvas adjustCanvas(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable drawable = null;
        if (drawables != null) {
            drawable = drawables[1];
            if (drawable == null)
                drawable = drawables[3];
        }
        if (drawable != null) {//将drawable按照text+padding+drawable的高度，沿着textview的中轴线居中对齐
            float textHeight = getPaint().getTextSize();
            float drawableHeight = drawable.getIntrinsicHeight();
            // The text's height is taken as its text size, and the drawable padding is counted
            // twice.
            float bodyHeight = textHeight + drawableHeight + 2 * getCompoundDrawablePadding();
            // With height 200, text size 40, icon 80 and padding 10, the body is 140. Top padding
            // becomes 60, the left, right and bottom padding become 0, and the next line shifts
            // the canvas up by 30.
            setPadding(0, (int) (getHeight() - bodyHeight), 0, 0);
            canvas.translate(0, (bodyHeight - getHeight()) / 2);
        }
        return canvas;
    }
}
