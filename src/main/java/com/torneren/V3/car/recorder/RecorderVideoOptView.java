/*
 * Control overlay drawn over the live video. It inflates its layout into itself and gives the host
 * activity setters to wire clicks, show or hide parts and feed speed values to the two gauges. The
 * recording indicator keeps its on/off state as a Boolean tag on the recording view, so
 * setRecordingViewVisibility must run before refreshRecordingView, which reads and inverts that
 * tag.
 */
package com.torneren.V3.car.recorder;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torneren.V3.car.R;
import com.torneren.V3.car.anim.AnimationUtils2;
import com.torneren.V3.car.util.ViewUtil;

/**
 * 视频控制界面
 */
public class RecorderVideoOptView extends RelativeLayout {
  private ImageView fullScreenView;
  private ImageView changeCameraView;
  private ImageView hudEnterView;
  private ImageView adasBaseLineView;
  private DigitalProbeView carSpeedView;
  private DigitalProbeView rotateSpeedView;
  private View recordingView;
  /**
   * Every constructor chains to the three-argument one, so initViews runs exactly once whether the
   * view is built in code or from XML.
   */
  public RecorderVideoOptView(Context context) {
    this(context,null);
  }

  public RecorderVideoOptView(Context context, AttributeSet attrs) {
    this(context, attrs,0);
  }
  public RecorderVideoOptView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews(context);
  }

  private void initViews(Context context) {
    // Inflating with this view as root attaches the layout to it; the blinking dot is looked up
    // later inside recordingView.
    View optView=View.inflate(context, R.layout.view_video_opt_layout, this);
    recordingView=ViewUtil.findView(optView,R.id.recoding_view);
    fullScreenView=ViewUtil.findView(optView, R.id.video_full_screen);
    changeCameraView=ViewUtil.findView(optView,R.id.video_change_camera);
    hudEnterView=ViewUtil.findView(optView,R.id.video_hud_enter);
    adasBaseLineView=ViewUtil.findView(optView,R.id.video_base_line);
    carSpeedView=ViewUtil.findView(optView, R.id.car_speed_view);
    rotateSpeedView=ViewUtil.findView(optView, R.id.rotate_speed_view);
  }

  /**
   * Only the HUD, camera and full-screen buttons get the listener; the host tells them apart by
   * view id.
   */
  public void setViewsClickListener(OnClickListener onClickListener) {
    hudEnterView.setOnClickListener(onClickListener);
    changeCameraView.setOnClickListener(onClickListener);
    fullScreenView.setOnClickListener(onClickListener);
  }
  public void setAdasBaseLineVisibility(boolean visibility) {
    // Hidden here means INVISIBLE, so the space stays reserved; the recording view uses GONE
    // instead.
    adasBaseLineView.setVisibility(visibility? VISIBLE:INVISIBLE);
  }

  public void setChangeCameraVisibility(boolean visibility){
    changeCameraView.setVisibility(visibility?VISIBLE:INVISIBLE);
  }
  public void refreshRecordingView(){
      // Needs a prior setRecordingViewVisibility call, which stores the Boolean tag read here.
      setRecordingViewVisibility(!((Boolean)recordingView.getTag()));
  }
  public void setRecordingViewVisibility(boolean visibility) {
    View recordingIndicatorView=ViewUtil.findView(recordingView,R.id.recoding_indicator_view);
    // The tag holds the state for refreshRecordingView, and the dot animates only while the view
    // is visible.
    recordingView.setTag(visibility);
    if (visibility){
      recordingView.setVisibility(VISIBLE);
      AnimationUtils2.startAnimation(recordingIndicatorView);
    }else{
      recordingView.setVisibility(GONE);
      recordingIndicatorView.clearAnimation();
    }

  }
  public void setDigitalProbeViewVisibility(boolean visibility){
    carSpeedView.setVisibility(visibility?VISIBLE:INVISIBLE);
    rotateSpeedView.setVisibility(visibility?VISIBLE:INVISIBLE);
  }
  public boolean isAdasBaseLineVisible(){
    return adasBaseLineView.getVisibility()==VISIBLE;
  }

  /**
   * Values go straight to the gauges as progress; the activity passes the watermark's DS and ES.
   */
  public void setSpeedValues(float carSpeed,float rotateSpeed){
    carSpeedView.setProgress(carSpeed);
    rotateSpeedView.setProgress(rotateSpeed);
  }
  public void rotateChangeCameraIcon(){
    // Spins the camera icon one full turn about its vertical axis over 500 ms.
    ObjectAnimator.ofFloat(changeCameraView,"rotationY",0.0F, 360.0F)
        .setDuration(500L).start();
  }
  public void setFullscreenViewBg(int resId){
    fullScreenView.setImageResource(resId);
  }
}
