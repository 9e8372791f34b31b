/*
 * A title bar that inflates its own layout, then fills a left, center and right slot from XML
 * attributes and setter calls. Each side holds a text view and an image view in the same place.
 * Most setters show one and hide the other with INVISIBLE so the space is kept. The left side also
 * holds a progress spinner that can take its place. Touches the children do not take are consumed
 * by the bar itself.
 */
package com.torneren.V3.car.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneren.V3.car.R;
import com.torneren.V3.car.util.ViewUtil;

/**
 * <p>Title:顶部的arctionBar View>/p>
 * <p>Description:的arctionBar View/p>
 */
public class TornerenHeadView extends RelativeLayout {

    /**
     * The six fields are set once in initViews from the inflated layout, and every setter assumes
     * they were found.
     */
    private TextView leftText;
    private TextView centerText;
    private TextView rightText;
    private ProgressBar leftProgress;
    private ImageView leftButton;
    private ImageView rightButton;

    public TornerenHeadView(Context context) {
        this(context, null);
    }

    public TornerenHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TornerenHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Passing this as the root attaches the layout to this RelativeLayout, so the returned
        // headView is this bar itself.
        View headView = inflate(context, R.layout.view_torneren_head, this);
        leftText = ViewUtil.findView(headView, R.id.head_left_tv);
        centerText = ViewUtil.findView(headView, R.id.head_title_tv);
        rightText = ViewUtil.findView(headView, R.id.head_right_tv);
        leftButton = ViewUtil.findView(headView, R.id.head_left_button);
        rightButton = ViewUtil.findView(headView, R.id.head_right_button);
        leftProgress = ViewUtil.findView(headView, R.id.head_left_progress);

        // Without attributes, as when built in code, every slot keeps the visibility the layout
        // gives it.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TornerenHeadView);
            String leftText = array.getString(R.styleable.TornerenHeadView_thv_a_left_text);
            if (!TextUtils.isEmpty(leftText)) {
                this.leftText.setText(leftText);
                this.leftText.setVisibility(VISIBLE);
                this.leftButton.setVisibility(INVISIBLE);
            } else {
                this.leftText.setVisibility(INVISIBLE);
            }
            // Read after the text, so an icon attribute wins when both are given and the left text
            // is hidden again.
            Drawable leftDrawable = array.getDrawable(R.styleable.TornerenHeadView_thv_b_left_icon);
            if (leftDrawable != null) {
                this.leftButton.setImageDrawable(leftDrawable);
                this.leftText.setVisibility(INVISIBLE);
                this.leftButton.setVisibility(VISIBLE);
            }
            String centerText = array.getString(R.styleable.TornerenHeadView_thv_c_title);
            // An empty title attribute leaves the layout's own title text.
            if (!TextUtils.isEmpty(centerText)) {
                this.centerText.setText(centerText);
            }
            String rightText = array.getString(R.styleable.TornerenHeadView_thv_d_right_text);
            if (!TextUtils.isEmpty(rightText)) {
                this.rightText.setText(rightText);
                this.rightText.setVisibility(VISIBLE);
                this.rightButton.setVisibility(INVISIBLE);
            } else {
                this.rightText.setVisibility(INVISIBLE);
            }
            // As on the left, an icon attribute overrides any right text.
            Drawable rightDrawable = array.getDrawable(R.styleable.TornerenHeadView_thv_e_right_icon);
            if (rightDrawable != null) {
                this.rightButton.setImageDrawable(rightDrawable);
                this.rightButton.setVisibility(VISIBLE);
                this.rightText.setVisibility(INVISIBLE);
            }
            // The color lands on this bar itself, since headView is this view. Without the
            // attribute it falls back to the torneren_drak_gray resource.
            headView.setBackgroundColor(array.getColor(R.styleable.TornerenHeadView_thv_f_bg_color,
                    getResources().getColor(R.color.torneren_drak_gray)));
            // recycle returns the TypedArray to the system, so it must not be read afterwards.
            array.recycle();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true claims every touch that reaches the bar, so taps on its empty parts are
        // not passed to the parent.
        return true;
    }

    /**
     * One listener serves both left views, so it fires for whichever of the text or image is
     * showing.
     */
    public void setLeftClickListener(OnClickListener onClickListener) {
        this.leftText.setOnClickListener(onClickListener);
        this.leftButton.setOnClickListener(onClickListener);
    }

    public void setRightClickListener(OnClickListener onClickListener) {
        this.rightText.setOnClickListener(onClickListener);
        this.rightButton.setOnClickListener(onClickListener);
    }

    /**
     * Takes effect at call time only. A later setRightClickListener makes both views clickable
     * again, because Android's setOnClickListener sets a view clickable.
     */
    public void setRightClickable(boolean clickable){
        this.rightText.setClickable(clickable);
        this.rightButton.setClickable(clickable);
    }
    public void setCenterClickListener(OnClickListener onClickListener) {
        this.centerText.setOnClickListener(onClickListener);
    }

    /**
     * Replaces all compound drawables of the title with a single right one at intrinsic size; 0
     * removes it.
     */
    public void setCenterTextDrawableRight(int resId) {
        this.centerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    public void setLeftStr(String string) {
        this.leftButton.setVisibility(INVISIBLE);
        this.leftText.setText(string);
        this.leftText.setVisibility(VISIBLE);
    }

    /**
     * 显示或者隐藏进度圈
     *
     * @param show 进度圈开关
     */
    public void setProgressVisible(boolean show) {
        if (show) {
            // Showing the spinner hides both left views. Hiding it does not bring either back, so
            // the left side must be restored with another setter.
            setLeftDetailVisible(INVISIBLE);
        }
        this.leftProgress.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /**
     * Changes only the image; the left text keeps its visibility.
     */
    public void setLeftImageViewVisible(boolean show) {
        this.leftButton.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setLeftStr(int resId) {
        this.leftButton.setVisibility(INVISIBLE);
        this.leftText.setText(resId);
        this.leftText.setVisibility(VISIBLE);
    }

    public void setLeftImageResource(int resId) {
        this.leftButton.setVisibility(VISIBLE);
        this.leftText.setVisibility(INVISIBLE);
        this.leftButton.setImageResource(resId);
    }

    public void setRightStr(int resId) {
        this.rightButton.setVisibility(INVISIBLE);
        this.rightText.setText(resId);
        this.rightText.setVisibility(VISIBLE);
    }

    public void setRightStr(String string) {
        this.rightButton.setVisibility(INVISIBLE);
        this.rightText.setText(string);
        this.rightText.setVisibility(VISIBLE);
    }

    public void setRightStrColor(int color) {
        this.rightText.setTextColor(color);
    }
    public void setRightStrBg(int resId) {
        this.rightText.setBackgroundResource(resId);
    }

    public void setRightTvEnable(boolean enable){
        this.rightText.setEnabled(enable);
    }

    public void setCenterStr(int resId) {
        this.centerText.setText(resId);
    }

    public void setCenterStr(String string) {
        this.centerText.setText(string);
    }

    /**
     * Switches the left slot between image and text without touching their content.
     */
    public void setLeftShowsImage(boolean showsImage) {
        if (showsImage) {
            this.leftButton.setVisibility(VISIBLE);
            this.leftText.setVisibility(INVISIBLE);
        } else {
            this.leftButton.setVisibility(INVISIBLE);
            this.leftText.setVisibility(VISIBLE);
        }
    }

    public void setLeftTextViewBg(int resId){
        leftText.setBackgroundResource(resId);
    }
    public void setRightTextViewBg(int resId){
        rightText.setBackgroundResource(resId);
    }
    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE and applies it to both
     * left views at once.
     */
    public void setLeftDetailVisible(int visible){
        this.leftButton.setVisibility(visible);
        this.leftText.setVisibility(visible);
    }
    public void setRightDetailVisible(int visible){
        rightText.setVisibility(visible);
        rightButton.setVisibility(visible);
    }

    /**
     * Afterwards exactly one of the two right views is visible.
     */
    public void setRightTextOrImageVisible(boolean isShowRightTv){
        rightText.setVisibility(isShowRightTv ? VISIBLE : INVISIBLE);
        rightButton.setVisibility(isShowRightTv ? INVISIBLE : VISIBLE);
    }

    /**
     * Takes a color resource id, not a color value as setRightStrColor does.
     */
    public void setRightTextColor(int color){
        rightText.setTextColor(getResources().getColor(color));
    }
}
