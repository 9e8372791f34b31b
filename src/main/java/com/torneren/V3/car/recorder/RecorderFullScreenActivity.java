/*
 * Shows the device's live video full screen, either as a 16:9 box with recording controls or as a
 * back-car view at the layout's own size. The stream starts on each resume and stops on each
 * pause; when the video helper reports the picture is up, a delayed handler message hides the
 * loading view and shows the overlay for the chosen type. Button taps become CDR set commands sent
 * to the current device session, and the device's replies arrive in handleIoctrlMsg, which updates
 * the toggles, the camera icon or the speed gauges, or closes the screen.
 */
package com.torneren.V3.car.recorder;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.torneren.V3.car.TornerenBaseActivity;
import com.torneren.V3.car.R;
import com.torneren.V3.car.RecorderPrefs;
import com.torneren.V3.car.util.ScreenUtils;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.model.OBDWatermarkEntity;
import com.torneren.V3.car.widget.TornerenLoadingLayout;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNTool;
import com.meltelin.un.tool.video.UNVideoViewHelper;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class RecorderFullScreenActivity extends TornerenBaseActivity implements View.OnClickListener,
    UNVideoViewHelper.UNVideoViewListener {
  public static final String EXTRA_RECORDER_TYPE = "RecorderFullScreenActivity.start.type";
  /**
   * Posted by videoViewShow and handled in onHandlerMessage.
   */
  private static final int MSG_VIDEO_SHOWN = 100;

  private VideoLanOptDialog lanOptDialog;

  private UNVideoViewHelper videoViewHelper;
  private RecorderVideoOptView videoOptView;
  private TornerenLoadingLayout loadingLayout;
  // 视频界面类型
  private RECORDER_TYPE recorderType = RECORDER_TYPE.SHOW_RECORDER;
  /**
   * Created on the first speed response and reused; createOBDEntity fills its DS and ES fields for
   * the gauges.
   */
  private OBDWatermarkEntity obdWatermark;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_recorder_fullscreen);
    readRecorderType();
    RelativeLayout parentView = ViewUtil.findView(this, R.id.video_parentview);
    videoOptView = ViewUtil.findView(this, R.id.video_opt_view);
    // ACCELERATE and a missing type also take this 16:9 branch.
    if (recorderType != RECORDER_TYPE.BACK_CAR) {
      RelativeLayout.LayoutParams layoutParams =
          (RelativeLayout.LayoutParams) parentView.getLayoutParams();
      int width = ScreenUtils.getScreenWidth(this);
      int height = ScreenUtils.getScreenHeight(this);
      // Sizes the video box to 16:9 using integer maths, multiplying before dividing. A screen
      // wider than 16:9 gets the full height; otherwise, e.g. a 1080x1920 portrait screen, the box
      // is 1080 wide and 1080*9/16 = 607 high.
      boolean isLandscapeScreen = width * 9 > height * 16;
      layoutParams.width = isLandscapeScreen ? height * 16 / 9 : width;
      layoutParams.height = isLandscapeScreen ? height : width * 9 / 16;
      layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      parentView.setLayoutParams(layoutParams);
      // The overlay gets the same params object, so it sits exactly over the video box.
      videoOptView.setLayoutParams(layoutParams);
    }
    videoViewHelper = new UNVideoViewHelper(this, parentView);
    videoViewHelper.setVideoViewListener(this);
    // The video stays hidden and the loading view shows until MSG_VIDEO_SHOWN is handled.
    videoViewHelper.setVideoViewShow(false);
    loadingLayout = ViewUtil.findView(this, R.id.loading_layout);
    loadingLayout.showLoading();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The rotation (4 with the back-off mirror preference on, otherwise 0) is sent before the
    // stream starts.
    UNTool.getInstance().sendVideoRotation(
        RecorderPrefs.isBackOffMirrorOpen(this) ? 4 : 0);
    UNTool.getInstance().sendStartVideoStream(videoViewHelper, CCGlobal.deviceSid);
  }

  @Override
  protected void onPause() {
    super.onPause();
    stopVideoStream();
  }

  // 读取启动类型
  private void readRecorderType() {
    // Overwrites the SHOW_RECORDER default; with no extra the field becomes null, so neither
    // overlay appears when the video shows.
    recorderType = (RECORDER_TYPE) getIntent().getSerializableExtra(EXTRA_RECORDER_TYPE);
  }

  @Override
  protected void onHandlerMessage(Message msg) {
    switch (msg.what) {
      case MSG_VIDEO_SHOWN:
        loadingLayout.setVisibility(View.GONE);
        if (recorderType == RECORDER_TYPE.BACK_CAR) {
          ViewUtil.setVisibility(this, R.id.car_back_view, View.VISIBLE);
        } else if (recorderType == RECORDER_TYPE.SHOW_RECORDER) {
          videoOptView.setVisibility(View.VISIBLE);
          videoOptView.setFullscreenViewBg(R.drawable.selector_video_fullscreen_close);
          videoOptView.setViewsClickListener(this);
          videoOptView.setOnClickListener(this);
          // The recording indicator starts from the device's record switch, and the gauges show
          // only when the speed watermark preference is on.
          videoOptView.setRecordingViewVisibility(CCGlobal.device.getRecord_switch() > 0);
          videoOptView.setDigitalProbeViewVisibility(RecorderPrefs.isSpeedWaterMarkShown(this));
          // The landscape dialog opens as soon as the video is up; later taps on the overlay
          // toggle it.
          showOptDialog();
        }
        break;
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.video_opt_view:
        showOptDialog();
        break;
      case R.id.video_lan_opt_record_sound:
        toggleSound();
        break;
      case R.id.video_lan_opt_record:
        toggleRecord();
        break;
      case R.id.video_lan_opt_capture:
        takePhoto();
        break;
      case R.id.video_hud_enter:
        openActivity(HUDShowActivity.class);
        break;
      case R.id.video_change_camera:
        // The response, 41015, is what rotates the camera icon.
        sendCdrSetCommand(41014, 0);
        break;
      case R.id.video_full_screen:
        // Leaving full screen only finishes; onPause then stops the stream.
        finish();
        break;
    }
  }

  // 停止视频
  private void stopVideoStream() {
    if (videoViewHelper != null) {
      videoViewHelper.setVideoViewShow(false);
    }
    // 请求停止速度数据
    sendStatusQuery(0);
    UNTool.getInstance().sendStopVideoStream(CCGlobal.deviceSid);
  }

  /** 录音 */
  private void toggleSound() {
    if (CCGlobal.device == null) {
      return;
    }
    // Requests the opposite of the device's sound state: 1 when it is 0 or less, else 0. The
    // dialog icon changes only when the 40974 reply comes back.
    sendCdrSetCommand(40973,
        CCGlobal.device.getRecord_sound() > 0 ? 0 : 1);
  }

  /** 拍照 **/
  private void takePhoto() {
    if (CCGlobal.device==null){
      return;
    }
    // Sends 41056 with value 0; no reply to it is handled here.
    sendCdrSetCommand(41056,0);
  }

  private void toggleRecord() {
    if (CCGlobal.device == null) {
      return;
    }
    // Same toggle rule as sound; the 41019 reply updates both the dialog and the overlay
    // indicator.
    sendCdrSetCommand(41018,
        CCGlobal.device.getRecord_switch() > 0 ? 0 : 1);
  }

  // 显示横屏操作栏
  private void showOptDialog() {
    if (isFinishing()) {
      return;
    }
    // Created once and reused; each call either dismisses or shows it.
    if (lanOptDialog == null) {
      lanOptDialog = new VideoLanOptDialog(this);
    }
    if (lanOptDialog.isShowing()) {
      lanOptDialog.dismiss();
    } else {
      lanOptDialog.show();
      // Listeners and states are set after show() because the dialog finds its buttons in
      // onCreate, which Dialog runs on the first show.
      lanOptDialog.setCaptureClickListener(this);
      lanOptDialog.setRecordClickListener(this);
      lanOptDialog.setSoundClickListener(this);
      // States are seeded from the device; later replies update them from the buttons' own tags.
      lanOptDialog.setRecordState(CCGlobal.device.getRecord_switch());
      lanOptDialog.setSoundState(CCGlobal.device.getRecord_sound());
    }
  }

  private void dismissOptDialog() {
    if (lanOptDialog != null && !isFinishing() && lanOptDialog.isShowing()) {
      lanOptDialog.dismiss();
    }
  }

  @Override
  protected void handleHomePressed() {
    super.handleHomePressed();
    stopVideoStream();
    finish();
  }

  @Override
  public void finish() {
    // Every exit path ends here, so the dialog is dismissed before the activity finishes.
    dismissOptDialog();
    super.finish();
  }

  @Override
  protected void handleIoctrlMsg(IOCtrlReturnMsg info) {
    if (info == null) {
      return;
    }
    switch (info.getIOCTRLType()) {
      // Either of these replies stops the stream and closes the screen.
      case 842:
      case 8196:
        stopVideoStream();
        finish();
        break;
      case 40974: // 录音更新
        UNIOCtrlDefs.AW_cdr_cmd_resp record = new UNIOCtrlDefs.AW_cdr_cmd_resp(info.getData());
        // Only a value of 0 updates the sound icon, and it does so from the button's stored tag
        // rather than from the device.
        if (record.value == 0 && lanOptDialog != null) {
          lanOptDialog.refreshSoundState();
        }
        break;
      // 前后摄像头切换响应
      case 41015:
        UNIOCtrlDefs.AW_cdr_cmd_resp cameraResp =
            new UNIOCtrlDefs.AW_cdr_cmd_resp(info.getData());
        // Any non-negative value rotates the icon.
        if (cameraResp.value >= 0 && videoOptView != null) {
          videoOptView.rotateChangeCameraIcon();
        }
        break;
      case 41019:
        UNIOCtrlDefs.AW_cdr_cmd_resp recordRespMsg =
            new UNIOCtrlDefs.AW_cdr_cmd_resp(info.getData());
        if (recordRespMsg.value == 0) {
          if (lanOptDialog != null) {
            lanOptDialog.refreshRecordState();
          }
          if (videoOptView != null) {
            videoOptView.refreshRecordingView();
          }
        }
        break;
      case 41072:
       // No explicit stream stop here; onPause stops it as the activity finishes.
       finish();
        break;
      // 速度查询响应
      case 41076:
        // The payload is decoded as UTF-8 text holding a JSON array; decode or parse errors are
        // printed and the gauges keep their last values.
        try {
          List<OBDWatermarkEntity.CDRObdObject> listObj =
              JSONObject.parseArray(new String(info.getData(), "UTF-8"),
                  OBDWatermarkEntity.CDRObdObject.class);
          showObdWatermark(listObj);
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;
      case 41082:
        UNIOCtrlDefs.AW_cdr_cmd_resp data =
            new UNIOCtrlDefs.AW_cdr_cmd_resp(info.getData());
        // Closes only the back-car screen and only on a value of 0.
        if (data.value == 0 && recorderType == RECORDER_TYPE.BACK_CAR) {
          ViewUtil.setVisibility(this, R.id.car_back_view, View.GONE);
          stopVideoStream();
          finish();
        }
        break;
    }
  }

  private void showObdWatermark(List<OBDWatermarkEntity.CDRObdObject> listObj) {
    if (obdWatermark == null) {
      obdWatermark=new OBDWatermarkEntity();
    }
    // The watermark values are refreshed only when the overlay exists.
    if (videoOptView != null) {
      OBDWatermarkEntity.createOBDEntity(listObj,obdWatermark);
      videoOptView.setSpeedValues(obdWatermark.DS,obdWatermark.ES);
    }
  }

  /**
   * open is 1 from videoViewShow and 0 from stopVideoStream; nothing is sent unless a device is
   * known and the speed watermark preference is on.
   */
  private void sendStatusQuery(int open) {
    if (CCGlobal.device == null) {
      return;
    }
    if (RecorderPrefs.isSpeedWaterMarkShown(this)) {
      sendCdrSetCommand(41074, open);
    }
  }

  private void sendCdrSetCommand(int type, int value) {
    // All device commands go through here: the value is packed by AW_cdr_set_cmd and sent to the
    // current device session.
    IOCtrlMessage msg =
        new IOCtrlMessage(CCGlobal.deviceSid, type,
            UNIOCtrlDefs.AW_cdr_set_cmd.combindContent(value),
            UNIOCtrlDefs.AW_cdr_set_cmd.getTotalSize());
    UNTool.getInstance().sendIOCtrlMsg(msg);
  }

  @Override
  public void videoViewShow() {
    // The overlay change waits 100 ms on the activity handler, while the speed query goes out at
    // once and only for SHOW_RECORDER.
    handler.sendEmptyMessageDelayed(MSG_VIDEO_SHOWN, 100L);
    if (recorderType == RECORDER_TYPE.SHOW_RECORDER) {
      sendStatusQuery(1);
    }
  }

  @Override
  public void videoViewShowing() {

  }

  @Override
  public void videoViewEnd() {

  }

  @Override
  public void videoViewShotCutEnd() {

  }

  // 录像界面类型
  public enum RECORDER_TYPE {
    /**
     * ACCELERATE gets the 16:9 sizing but no overlay and no speed query.
     */
    SHOW_RECORDER, BACK_CAR, ACCELERATE
  }
}
