/*
 * Draws a vertical column of filled dots in a fixed gray, centered horizontally. Radius and
 * spacing are converted from dp to pixels once in the constructor and then used by onDraw.
 */
package com.torneren.V3.car.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DottedLine extends View {
    private Paint paint;
    private static final int DOT_COLOR = 0xFF5F6367;
    private static final int DEFAULT_WIDTH = 1;

    //点与点之间的距离
    private static final int DOT_SPACING_DP = 7;
    private int dotRadius;
    private int dotSpacingPx;               //转换成px

    public DottedLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setColor(DOT_COLOR);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2, 1 * 2 + 1.5 = 3.5, which truncates to a 3 px radius.
        dotRadius = (int) (DEFAULT_WIDTH * density + 1.5);
        // Adding 0.5 before truncating rounds to the nearest pixel: 7 dp at density 2 is 14.5,
        // giving 14 px.
        dotSpacingPx = (int) (DOT_SPACING_DP * density + 0.5);
    }

    public DottedLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DottedLine(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 100 px height with 14 px spacing gives 7, and the loop draws dots at 14 through 84. No
        // dot sits at y = 0, and a view shorter than one spacing draws none.
        int dotCount = getHeight() / dotSpacingPx;
        for (int i = 1; i < dotCount; i++) {
            canvas.drawCircle(getWidth() / 2, i * dotSpacingPx, dotRadius, paint);
        }
    }
}
