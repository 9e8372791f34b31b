/*
 * A TextView that, when it has a left compound drawable, shifts its drawing so the icon, its
 * padding and the text sit together in the middle of the view's width.
 */
package com.torneren.V3.car.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = drawableLeft.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // With view width 300, text 100, icon 40 and padding 10, the body is 150 and the
                // shift is 75. The text is measured as a single line.
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }
        // Runs after the translate so normal drawing lands in the shifted place. Without a left
        // drawable nothing moves.
        super.onDraw(canvas);
    }
}
