/*
 * A panel that shows either a progress bar while loading or an error panel (emptyLayout) with an
 * optional image, a tips line and a second detail line. XML attributes set the starting texts and
 * image. showLoading and the showError variants swap which of the two is visible, and the error
 * setters change the panel's contents.
 */
package com.torneren.V3.car.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneren.V3.car.R;
import com.torneren.V3.car.util.text.Strings;
import com.torneren.V3.car.util.ViewUtil;

/**
 * <p>Title: 加载控件</p>
 */
public class TornerenLoadingLayout extends RelativeLayout {

    private ProgressBar progressBar;
    private RelativeLayout emptyLayout;

    private ImageView errorImage;
    private TextView errorTips;

    private TextView errorTips2;


    public TornerenLoadingLayout(Context context) {
        this(context, null);
    }

    public TornerenLoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TornerenLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        View view = View.inflate(context, R.layout.view_loading_layout, this);
        progressBar = ViewUtil.findView(view, R.id.loading_progress_bar);
        emptyLayout = ViewUtil.findView(view, R.id.layout_empty);
        // Kept only as a local, so the detail line set from lv_a_detail cannot be changed after
        // construction.
        TextView errorDetail = ViewUtil.findView(view, R.id.loading_tips);

        errorTips = ViewUtil.findView(view, R.id.loading_error_tips);
        errorTips2 = ViewUtil.findView(view, R.id.loading_error_tips_2);

        errorImage = ViewUtil.findView(view, R.id.loading_error_image);

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.loadingView);

            String tipsStr = array.getString(R.styleable.loadingView_lv_b_tips);
            // A missing or empty tips attribute falls back to the torneren_load_error_tips string.
            if (Strings.isNullOrEmpty(tipsStr)) {
                errorTips.setText(R.string.torneren_load_error_tips);
            } else {
                errorTips.setText(tipsStr);
            }

            Drawable drawable = array.getDrawable(R.styleable.loadingView_lv_c_error_image);
            // Without this attribute the image keeps the visibility the layout gives it.
            if (drawable != null) {
                errorImage.setBackgroundDrawable(drawable);
                errorImage.setVisibility(VISIBLE);
            }
            String detail = array.getString(R.styleable.loadingView_lv_a_detail);
            if (Strings.isNullOrEmpty(detail)) {
                errorDetail.setVisibility(GONE);
            } else {
                errorDetail.setText(detail);
                errorDetail.setVisibility(VISIBLE);
            }

            array.recycle();
        }
    }


    public void setErrorImageResource(int resId) {

        // A zero or negative id hides the image instead of loading a resource.
        if (resId<=0){
            this.errorImage.setVisibility(GONE);
            return;
        }
        this.errorImage.setVisibility(VISIBLE);
        this.errorImage.setBackgroundResource(resId);
    }

    public void setErrorTipsResource(int resId) {

        this.errorTips.setText(resId);
        // INVISIBLE keeps the second line's space, so the layout does not shift when it is hidden.
        this.errorTips2.setVisibility(INVISIBLE);
    }
    public void setErrorTipsResource(String text) {

        this.errorTips.setText(text);
        this.errorTips2.setVisibility(INVISIBLE);
    }

    public void setErrorTipsWithDetail(int resId,int detail) {

        this.errorTips.setText(resId);
        this.errorTips2.setText(detail);
        this.errorTips2.setVisibility(VISIBLE);
    }

    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
        // showLoading and showError always set these two views to opposite states, and GONE
        // removes the error panel from layout while loading.
        emptyLayout.setVisibility(GONE);
    }

    /**
     * The listener sits on the whole error panel, so a tap anywhere on it is reported.
     */
    public void showErrorWithListener(OnClickListener listener) {
        this.showError();
        this.setErrorViewClickListener(listener);
    }

    public void showError() {
        progressBar.setVisibility(GONE);
        emptyLayout.setVisibility(VISIBLE);
    }
    public void showErrorTips(int error) {
        this.showError();
        this.setErrorTipsResource(error);
    }
    public void showErrorTips(String error) {
        this.showError();
        this.setErrorTipsResource(error);
    }

    public void showErrorWithDetail(int error,int errorDetail) {
        this.showError();
        this.setErrorTipsWithDetail(error,errorDetail);
    }

    /**
     * Checks only the error panel, not the progress bar.
     */
    public boolean isErrorShowing() {
        return this.emptyLayout.getVisibility() == VISIBLE;
    }


    public void setErrorViewClickListener(OnClickListener clickListener) {
        emptyLayout.setOnClickListener(clickListener);
    }

    /**
     * Android's setOnClickListener makes a view clickable. To keep clicks off, call this after any
     * setErrorViewClickListener.
     */
    public void setErrorViewClickable(boolean clickable) {
        emptyLayout.setClickable(clickable);
    }
}
