/*
 * Toolbar of record, capture and sound buttons shown at the bottom centre over the landscape
 * video. Its buttons exist only after onCreate, which Dialog runs on the first show, so listeners
 * and states must be set after show(). Each toggle keeps its current value as an Integer tag:
 * setRecordState and setSoundState store it, and the refresh methods pass that tag through
 * CCGlobal.getOppValue and apply the result when the device confirms a change.
 */
package com.torneren.V3.car.recorder;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.torneren.V3.car.R;
import com.torneren.V3.car.util.ViewUtil;
import com.meltelin.un.tool.util.CCGlobal;

/**
 * 视屏横屏时出现的操作栏
 */

public class VideoLanOptDialog extends Dialog {
    private ImageButton recordButton;
    private ImageButton captureButton;
    private ImageButton soundButton;

    public VideoLanOptDialog(Context context) {
        // Uses the video_lanopt_dialog style by default.
        this(context, R.style.video_lanopt_dialog);
    }

    public VideoLanOptDialog(Context context, int theme){
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @SuppressWarnings("ResourceType")
    private void initViews() {
        setContentView(R.layout.dialog_video_lanopt);
        recordButton=ViewUtil.findView(this, R.id.video_lan_opt_record);
        captureButton=ViewUtil.findView(this,R.id.video_lan_opt_capture);
        soundButton=ViewUtil.findView(this,R.id.video_lan_opt_record_sound);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // FLAG_NOT_FOCUSABLE keeps input focus on the activity and lets touches outside the dialog
        // reach the window behind it.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Pushes the edited attributes back to the window so the wrap-content size takes effect.
        onWindowAttributesChanged(params);
    }

    // 点击捕获拍照事件
    public void setCaptureClickListener(View.OnClickListener clickListener) {
        captureButton.setOnClickListener(clickListener);
    }


    public void setRecordClickListener(View.OnClickListener onClickListener) {
        recordButton.setOnClickListener(onClickListener);
    }

    /**
     * 点击声音设置事件
     */
    public void setSoundClickListener(View.OnClickListener soundClickListener) {
        soundButton.setOnClickListener(soundClickListener);
    }

    public void refreshRecordState() {
        // Reads the Integer tag stored by setRecordState, so a set call must come first.
        int oppValue = CCGlobal.getOppValue((Integer) recordButton.getTag());
        setRecordState(oppValue);
    }

    public void refreshSoundState() {
        int oppValue = CCGlobal.getOppValue((Integer) soundButton.getTag());
        setSoundState(oppValue);
    }

    /**
     * 初始化录像的状态
     */
    public void setRecordState(int record) {
        // Only exactly 1 shows the stop icon, while setSoundState treats any value above 0 as on;
        // the raw value is stored as the tag either way.
        if (record == 1) {// 开启录像

            recordButton.setImageResource(R.mipmap.icon_lan_video_stop);
        } else { // 关闭录像
            recordButton.setImageResource(R.mipmap.icon_lan_video_start);
        }
        recordButton.setTag(record);
    }

    /**
     * 初始化录音的状态
     */
    public void setSoundState(int sound) {
        if (sound > 0) {
            soundButton.setImageResource(R.drawable.selector_lan_video_sound_off);
        } else {
            soundButton.setImageResource(R.drawable.selector_lan_video_sound_on);
        }
        soundButton.setTag(sound);
    }
}
