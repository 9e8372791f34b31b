/*
 * The top bar of a video player with back, download, share and delete icons and a title. The hide
 * methods remove icons where an action does not apply, and one listener receives clicks from all
 * four icons.
 */
package com.torneren.V3.car.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneren.V3.car.R;
import com.torneren.V3.car.util.ViewUtil;

/**
 * <p>Title: 视频播放顶部的图标和标题</p>
 */
public class VideoTopView extends LinearLayout {
    private ImageView backImage;
    private ImageView downloadImage;
    private ImageView shareImage;
    private ImageView deleteImage;

    private TextView titleText;

    public VideoTopView(Context context) {
        this(context, null);
    }

    public VideoTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View topLayout = View.inflate(context, R.layout.view_video_top_layout, this);
        backImage = ViewUtil.findView(topLayout, R.id.iv_back_view);
        downloadImage = ViewUtil.findView(topLayout, R.id.iv_download_view);
        shareImage = ViewUtil.findView(topLayout, R.id.iv_share_view);
        deleteImage = ViewUtil.findView(topLayout, R.id.iv_delete_view);
        titleText = ViewUtil.findView(topLayout, R.id.tv_top_title);
    }


    public void setViewTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Nothing in this class makes a hidden icon visible again.
     */
    public void hideDeleteAndShare() {
        deleteImage.setVisibility(GONE);
        shareImage.setVisibility(GONE);
    }

    public void hideDownload() {
        downloadImage.setVisibility(GONE);
    }

    public void hideShare() {
        shareImage.setVisibility(GONE);
    }

    public void hideDownloadAndShare(){
        downloadImage.setVisibility(GONE);
        shareImage.setVisibility(GONE);
    }

    /**
     * Download becomes INVISIBLE and keeps its space, while share and delete are GONE and
     * collapse.
     */
    public void hideTopActions() {
        downloadImage.setVisibility(INVISIBLE);
        shareImage.setVisibility(GONE);
        deleteImage.setVisibility(GONE);
    }

    /**
     * A single listener serves all four icons, so it has to tell them apart by the clicked view,
     * for example by its id.
     */
    public void setViewsClickListener(OnClickListener clickListener) {
        backImage.setOnClickListener(clickListener);
        downloadImage.setOnClickListener(clickListener);
        shareImage.setOnClickListener(clickListener);
        deleteImage.setOnClickListener(clickListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true swallows touches that miss the icons, so they do not reach the parent.
        return true;
    }
}
