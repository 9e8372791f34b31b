/*
 * Draws a round gauge: a translucent disc, a 300-degree arc that fills with the current value, a
 * dot at the arc's end, the value as an integer in the middle and a label below. Size comes from
 * the display width rather than from the layout. onMeasure derives the radius, stroke widths, arc
 * bounds and text sizes from it and re-measures both texts, and onDraw uses those cached numbers.
 * The arc starts at the lower left and runs clockwise over the top. Once the value passes half the
 * maximum, the arc is drawn as two segments, each with its own vertical alpha gradient, so the
 * fade carries on across the top.
 */
package com.torneren.V3.car.recorder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.torneren.V3.car.R;

public class DigitalProbeView extends View {
    private static final String TAG = "DigitalProbeView";
    private static final int TRACK_COLOR = 0xff919191;
    private static final int CENTER_COLOR = 0x59191717;
    /**
     * Half of the 60-degree gap at the bottom of the dial. Angles measured clockwise from straight
     * down start 30 degrees in, which puts value 0 at the lower left.
     */
    private static final float START_ANGLE_OFFSET = 30;
    private static final int DEFAULT_RED = 156;
    private static final int DEFAULT_GREEN = 214;
    private static final int DEFAULT_BLUE = 62;

    /**
     * These three ratios are fractions of the view's side, which is twice the radius; onMeasure
     * turns them into pixels.
     */
    private static final float STROKE_SMALL_RATIO = 0.041f;
    private static final float MARGIN_RATIO = 0.086f;
    private static final float STROKE_LARGE_RATIO = 0.056f;
    private int radius = 100;

    private int red = DEFAULT_RED;
    private int green = DEFAULT_GREEN;
    private int blue = DEFAULT_BLUE;

    private float progress; // 当前表头指示的分量值
    /**
     * The default is 100 without XML attributes, but 255 when attributes are given and no max is
     * set.
     */
    private float maxProgress = 100; // 设置档位的最大值
    private float progressTextWidth;
    private float progressTextHeight;

    private RectF arcBounds;
    private Paint centerPaint;
    private Paint progressDotPaint;
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint bottomTextPaint;
    private Paint progressTextPaint;
    private String bottomText;
    private float bottomTextWidth;

    /**
     * This is the y of the arc's lower ends plus half a track stroke. It is both where the left
     * gradient starts and, plus 5, the label's baseline.
     */
    private float leftGradientY;
    /**
     * This is just above the top of the arc (margin minus half a track stroke), where the right
     * gradient starts.
     */
    private float rightGradientY;
    private LinearGradient leftGradient;
    private LinearGradient rightGradient;
    private int[] leftColors;
    private int[] rightColors;
    /**
     * Radius of the arc's centre line (radius minus margin). Every sin/cos offset is scaled by it.
     */
    private float arcRadius;

    private static final int[] GREEN_YELLOW_COLORS = {
            0xFF00FF00, 0xFFFFFF00,
    };
    private static final int[] RED_YELLOW_COLORS = {
            0xFFFF0000, 0xFFFFFF00,
    };

    public DigitalProbeView(Context context) {
        this(context, null);
    }

    public DigitalProbeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DigitalProbeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Paints must exist before loadAttributes, because it sets the dot colour and calls
        // setProgress and setBottomText, which measure text with them.
        initPaints();
        loadAttributes(context, attrs);
    }

    private void initPaints() {
        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(CENTER_COLOR);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(TRACK_COLOR);

        arcBounds = new RectF();

        progressDotPaint = new Paint();
        progressDotPaint.setAntiAlias(true);
        progressDotPaint.setColor(Color.rgb(red, green, blue));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);

        bottomTextPaint = new Paint();
        bottomTextPaint.setColor(Color.WHITE);
        // These are initial text sizes only; onMeasure resets them to 0.4 and 0.6 of the radius.
        bottomTextPaint.setTextSize(getRadius() * 0.3f);

        progressTextPaint = new Paint();
        progressTextPaint.setColor(Color.WHITE);
        progressTextPaint.setTextSize(getRadius() * 0.55f);

        leftColors = new int[2];
        rightColors = new int[2];
        System.arraycopy(GREEN_YELLOW_COLORS, 0, leftColors, 0, 2);
        System.arraycopy(RED_YELLOW_COLORS, 0, rightColors, 0, 2);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DigitalProbeView, 0, 0);
            // onMeasure replaces this value with the radius derived from the display.
            radius = typedArray.getDimensionPixelSize(R.styleable.DigitalProbeView_dp_d_radius, 100);
            red = typedArray.getInt(R.styleable.DigitalProbeView_dp_a_red, DEFAULT_RED);
            green = typedArray.getInt(R.styleable.DigitalProbeView_dp_b_green, DEFAULT_GREEN);
            blue = typedArray.getInt(R.styleable.DigitalProbeView_dp_c_blue, DEFAULT_BLUE);
            progressDotPaint.setColor(Color.rgb(red, green, blue));
            // The maximum is read before the progress, so setProgress clamps against the
            // configured maximum.
            maxProgress = typedArray.getFloat(R.styleable.DigitalProbeView_dp_g_max, 255);
            setProgress(typedArray.getFloat(R.styleable.DigitalProbeView_dp_e_progress, 0));
            setBottomText(typedArray.getString(R.styleable.DigitalProbeView_dp_h_label));

            typedArray.recycle();
        }
    }

    /**
     * Returns 4% of the default display width in pixels, truncated. For example, a 1080-px-wide
     * display gives (int)86.4 = 86, halved to 43.
     */
    private int getRadius() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return (int) (size.x * 0.08f) / 2;
    }

    /**
     * 外部接口，设置最大可设置的档位值
     */
    public void setMaxProgress(float max) {
        // Only stores the value. The current progress is not re-clamped and nothing is invalidated
        // until the next setProgress or draw.
        this.maxProgress = max;
    }

    /**
     * 外部接口，更新当前档位值
     */
    public void setProgress(float progress) {
        // Values above the maximum are cut to it. Negative values are kept, and onDraw then draws
        // no arc. Text is measured from the integer part: 87.9 shows and measures as "87".
        this.progress = progress > maxProgress ? maxProgress : progress;

        Rect r = new Rect();
        String progressText = String.valueOf((int) this.progress);
        progressTextPaint.getTextBounds(progressText, 0, progressText.length(), r);
        progressTextWidth = r.width();
        progressTextHeight = r.height();
        invalidate();
    }

    public void setBottomText(String bottomText) {
        // Null becomes the empty string, so getTextBounds and drawText always get a string. There
        // is no invalidate here; the label appears on the next draw.
        this.bottomText = bottomText == null ? "" : bottomText;

        Rect r = new Rect();
        bottomTextPaint.getTextBounds(this.bottomText, 0, this.bottomText.length(), r);
        bottomTextWidth = r.width();
    }

    public float getCurrentProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored, and the view always asks for a square of twice the
        // display-derived radius. With radius 43: side 86, track stroke 3.53, progress stroke
        // 4.82, margin 7.40, arc bounds 7.40 to 78.60, arcRadius 35.60.
        radius = getRadius();
        int size = radius * 2;
        float smallStroke = size * STROKE_SMALL_RATIO;
        trackPaint.setStrokeWidth(smallStroke);
        progressPaint.setStrokeWidth(size * STROKE_LARGE_RATIO);
        float margin = size * MARGIN_RATIO;
        arcBounds.left = margin;
        arcBounds.top = margin;
        arcBounds.right = size - margin;
        arcBounds.bottom = size - margin;

        rightGradientY = margin - smallStroke / 2;
        arcRadius = radius - margin;
        // arcRadius times cos 30 degrees is the drop from the centre to the arc's lower ends. With
        // the numbers above, leftGradientY is about 43 + 30.83 + 1.76 = 75.6.
        leftGradientY = radius + getCosOffset(degreesToRadians(30)) + smallStroke / 2;

        bottomTextPaint.setTextSize(radius * 0.4f);
        progressTextPaint.setTextSize(radius * 0.6f);
        // Both texts are re-measured because their text sizes just changed.
        setBottomText(bottomText);
        setProgress(progress);

        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();

        // The disc is centred on the view's middle, but every other element is placed around
        // (radius, radius). The two match when the view gets the size onMeasure requested.
        float centerX = width / 2;
        float centerY = height / 2;

        canvas.drawCircle(centerX, centerY, radius, centerPaint);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStyle(Paint.Style.FILL);

        float endX1 = radius + getCosOffset(degreesToRadians(30)); //底部标尺左端点
        float endY1 = radius - getSinOffset(degreesToRadians(30));
        float endX2 = radius;
        float endY2 = radius + getSinOffset(degreesToRadians(30)); // 底部标尺右端点

        // The label is centred on x = radius. The value's baseline is lowered by half its text
        // height so that it sits vertically centred.
        canvas.drawText(bottomText, radius - bottomTextWidth / 2, leftGradientY + 5, bottomTextPaint);
        canvas.drawText(String.valueOf((int) progress), radius - progressTextWidth / 2,
                radius + progressTextHeight / 2, progressTextPaint);

        // No arc or dot is drawn for a zero or negative value or maximum. This also keeps the
        // divisions by progress and maxProgress below away from zero.
        if (maxProgress > 0 && progress > 0) {
            progressPaint.setStyle(Paint.Style.STROKE);

            // 1.绘制刻度轨道
            applyLeftGradient(progressPaint, 300);
            // Android arc angles run clockwise from 3 o'clock, so 120 is the lower left and 120 +
            // 150 = 270 is the top. This first segment covers at most half of the 300-degree
            // range.
            canvas.drawArc(arcBounds, 120, getScaledSweep(300), false, progressPaint);

            // 2.若当前档位值已超过档位最大值一半，先将前半段铺满，再绘制另一段轨道
            if (isPastHalf()) {
                applyRightGradient(progressPaint, 300);
                // The second segment starts at the top. For example, with max 100 and progress 80:
                // total 240 degrees, first segment 150, this one 90, ending at 360, which is 3
                // o'clock.
                canvas.drawArc(arcBounds, 270, getOverHalfSweep(300), false, progressPaint);

                // 当前表头指示
                float radian = (float) ((((progress / maxProgress) * 300 + 30) - 180) / 180 * Math.PI); // 角度值转换成弧度值
                endX2 = radius + getSinOffset(radian);
                endY2 = radius - getCosOffset(radian);
            } else {
                // Below half, the angle is taken clockwise from the bottom, so x lies left of
                // centre. At progress 0 it is 30 degrees, the same point as the arc's start.
                float radian = (float) ((((progress / maxProgress) * 300 + 30) / 180) * Math.PI); // 角度值转换成弧度值
                endX2 = radius - getSinOffset(radian);
                endY2 = radius + getCosOffset(radian);
            }
            // The dot's diameter equals the progress stroke width, so it caps the arc's end.
            canvas.drawCircle(endX2, endY2,
                    progressPaint.getStrokeWidth() / 2, progressDotPaint);
        }
    }

    private boolean isPastHalf() {
        return progress > maxProgress / 2;
    }

    private float getScaledSweep(float sweep) {
        // The first segment's sweep is half the range once past half; otherwise it is the value's
        // share of the range.
        return isPastHalf() ? sweep / 2 : (progress / maxProgress) * sweep;
    }

    /**
     * 获取分量值超过档位最大值一半时剩余角度值
     */
    private float getOverHalfSweep(float sweep) {
        // Subtracting 180 and adding the 30-degree offset removes the 150 degrees the first
        // segment already drew, which holds for the sweep of 300 passed in.
        return ((progress / maxProgress) * sweep) - 180 + START_ANGLE_OFFSET;
    }

    private void applyLeftGradient(Paint paint, float sweep) {
        float endY;

        // Past half, the left gradient ends at the top of the arc (cos pi = -1). Otherwise it ends
        // at the dot's y, using the same from-the-bottom angle as onDraw.
        if (isPastHalf()) {
            endY = radius + getCosOffset((float) Math.PI);
        } else {
            endY = radius + getCosOffset(getArcAngleRadians(sweep));
        }

        paint.setShader(new LinearGradient(radius, leftGradientY,
                radius, endY, getLeftColor(), null, Shader.TileMode.MIRROR));
    }

    private void applyRightGradient(Paint paint, float sweep) {
        // Subtracting pi turns the angle into the from-the-top angle used past half, so endY is
        // the dot's y.
        float endY = radius
                - getCosOffset((float) (getArcAngleRadians(sweep) - Math.PI));
        paint.setShader(new LinearGradient(radius, rightGradientY,
                radius, endY, getRightColor(), null, Shader.TileMode.MIRROR));
    }

    private float getArcAngleRadians(float sweep) {
        // The constant is pi/180, converting (share of sweep + 30) degrees to radians.
        return (float) (((progress * sweep / maxProgress) + START_ANGLE_OFFSET) * 0.017453292519943295d);
    }

    private int[] getLeftColor() {
        int[] colors = new int[2];
        colors[0] = Color.argb(0, red, green, blue);
        if (isPastHalf()) {
            // Past half, the left segment stops below full alpha, because max/progress/2 lies in
            // [0.5, 1). For example, 100/80/2 = 0.625 gives alpha 159, and at the maximum it gives
            // 127.
            colors[1] = Color.argb((int) ((maxProgress / progress / 2) * 255), red, green, blue);
        } else {
            colors[1] = Color.argb(255, red, green, blue);
        }

        return colors;
    }

    private int[] getRightColor() {
        // The first colour uses the alpha where the left segment ended, so the fade continues
        // through the top to full opacity.
        return new int[]{
                Color.argb((int) ((maxProgress / progress / 2) * 255), red, green, blue),
                Color.argb(255, red, green, blue)
        };
    }

    private float getSinOffset(float angle) {
        return (float) (arcRadius * Math.sin(angle));
    }

    private float getCosOffset(float angle) {
        return (float) (arcRadius * Math.cos(angle));
    }

    private float degreesToRadians(float degrees) {
        return (float) (degrees / 180 * Math.PI);
    }

    private float getProgressAngle() {
        return 300 * (progress / maxProgress);
    }

    private int getProgressColor() {
        float halfProgress = maxProgress / 2;

        // Green at 0, yellow at half, red at the maximum. For example, with max 100: progress 25
        // gives rgb(127,255,0) and 75 gives rgb(255,128,0).
        return progress > halfProgress
                ? Color.rgb(255, 255 - (int) (((progress - halfProgress) / halfProgress) * 255), 0)
                : Color.rgb((int) ((progress / halfProgress) * 255), 255, 0);
    }
}
