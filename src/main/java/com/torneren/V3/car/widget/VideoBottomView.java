/*
 * The bottom control strip of a video player: current and total time labels, a seek bar and a
 * play-status image. The host updates times and progress during playback and switches the status
 * image through its drawable level. It receives taps and seek-bar changes through the listener
 * setters.
 */
package com.torneren.V3.car.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torneren.V3.car.R;
import com.torneren.V3.car.util.FormatUtil;
import com.torneren.V3.car.util.ViewUtil;

/**
 * <p>Title: 视频播放底部的时间、进度条和播放按钮控件</p>
 */
public class VideoBottomView extends LinearLayout {
    private TextView currentTimeText;
    private TextView totalTimeText;
    private AppCompatSeekBar seekBar;
    private ImageView statusImage;

    public VideoBottomView(Context context) {
        this(context, null);
    }

    public VideoBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View bottomLayout = View.inflate(context, R.layout.view_video_bottom_layout, this);
        currentTimeText = ViewUtil.findView(bottomLayout, R.id.tv_current_time);
        totalTimeText = ViewUtil.findView(bottomLayout, R.id.tv_total_time);
        seekBar = ViewUtil.findView(bottomLayout, R.id.seebar_video_progress);
        statusImage = ViewUtil.findView(bottomLayout, R.id.iv_video_status);
        // Level 1 chooses the starting state among the image drawable's levels.
        statusImage.setImageLevel(1);
        // Both labels start with formatted placeholder durations until the host sets real times.
        currentTimeText.setText(FormatUtil.formatDuration(0L));
        totalTimeText.setText(FormatUtil.formatDuration(10l));
    }


    public void setCurrentTime(int currentTime){
        currentTimeText.setText(FormatUtil.formatDuration(currentTime));
    }

    public void setTotalTime(int totalTime){
        totalTimeText.setText(FormatUtil.formatDuration(totalTime));
        // Each call also fills the secondary progress to 100.
        seekBar.setSecondaryProgress(100);
    }

    public void setProgress(int progress){
        seekBar.setProgress(progress);
    }

    public void setSecondaryProgress(int secondaryProgress){
        seekBar.setSecondaryProgress(secondaryProgress);
    }

    public void setPlayStatus(int status){
        // The value becomes the drawable level, so its meaning depends on the drawable the layout
        // gives the image.
        statusImage.setImageLevel(status);
    }

    public void setPlayClickListener(OnClickListener listener){
        statusImage.setOnClickListener(listener);
    }

    public void setSeekbarChangedListener(SeekBar.OnSeekBarChangeListener listener){
        seekBar.setOnSeekBarChangeListener(listener);
    }

    public void setPlayBtnEnable(boolean enable){
        statusImage.setEnabled(enable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes touches the children leave unhandled so they are not passed to the parent.
        return true;
    }


}
