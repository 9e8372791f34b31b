/*
 * Shows live vehicle readings that arrive as device control replies, and lets the user flip the
 * readout around its X axis. onResume schedules command 41074 with status 2 after 500 ms; onPause
 * cancels it and sends status 0, so the request stays active only while the screen is in front.
 * Replies of type 41116 are decoded as UTF-8, parsed into OBDRTData and written into the text
 * views and speed image; 41075 carries a comma-separated status, and 842 or 8196 close the screen.
 * The header bar hides itself 3 s after it is shown, and a tap on the readout brings it back.
 */
package com.torneren.V3.car.recorder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneren.V3.car.TornerenBaseActivity;
import com.torneren.V3.car.R;
import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.TimeUtil;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.util.text.Strings;
import com.torneren.V3.car.model.OBDRTData;
import com.torneren.V3.car.widget.TornerenHeadView;
import com.torneren.V3.car.widget.TornerenLoadingLayout;
import com.torneren.V3.car.widget.ToastUtils;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNTool;

import java.io.UnsupportedEncodingException;

public class HUDShowActivity extends TornerenBaseActivity implements Animator.AnimatorListener, View.OnClickListener {
    /**
     * These are the what-codes for the activity's own delayed work, posted to the inherited
     * handler.
     */
    private static final int MSG_SEND_CONTROL = 0x100;
    private static final int MSG_HIDE_HEAD = 0x101;

    private View contentView;
    private TornerenHeadView headView;

    private TextView carSpeedText;
    private TextView driveLengthText;
    private TextView rotateSpeedText;
    private TextView averageSpeedText;
    private TextView driveKiloText;
    private TextView temperatureText;
    private TextView oilWearText;

    private ImageView speedIndicator;
    private TornerenLoadingLayout loadingLayout;
    /**
     * Cleared after the first reading, so the header is shown and its hide scheduled only once.
     */
    private boolean firstUpdate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_hud);
        initViews();
    }

    private void initViews() {
        contentView = ViewUtil.findView(this, R.id.hud_content_layout);
        contentView.setOnClickListener(this);
        // setOnClickListener makes the view clickable, so this line must follow it. Taps on the
        // readout stay off until the first 41116 reply hides the loading layout.
        contentView.setClickable(false);

        headView = ViewUtil.findView(this, R.id.head_view);
        headView.setLeftClickListener(this);
        headView.setRightClickListener(this);

        carSpeedText = ViewUtil.findView(this, R.id.hud_car_speed);
        driveLengthText = ViewUtil.findView(this, R.id.hud_drive_length);
        rotateSpeedText = ViewUtil.findView(this, R.id.hud_rotate_speed);
        averageSpeedText = ViewUtil.findView(this, R.id.hud_average_speed);
        driveKiloText = ViewUtil.findView(this, R.id.hud_drive_kilo);
        temperatureText = ViewUtil.findView(this, R.id.hud_temperature);
        oilWearText = ViewUtil.findView(this, R.id.hud_oil_wear);
        loadingLayout = ViewUtil.findView(this, R.id.loading_layout);
        loadingLayout.showLoading();
        speedIndicator = ViewUtil.findView(this, R.id.id_speed_indicate);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Handled in onHandlerMessage, which sends command 41074 with status 2.
        handler.sendEmptyMessageDelayed(MSG_SEND_CONTROL, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removing the pending send first stops a pause within 500 ms of resume from sending
        // status 2 after status 0.
        handler.removeMessages(MSG_SEND_CONTROL);
        sendCommand(41074, 0);
    }

    private void sendCommand(int ctrlType, int status) {
        // Payload and size both come from AW_cdr_set_cmd with status as content, whatever ctrlType
        // is passed.
        IOCtrlMessage m = new IOCtrlMessage(CCGlobal.deviceSid, ctrlType,
                UNIOCtrlDefs.AW_cdr_set_cmd.combindContent(status),
                UNIOCtrlDefs.AW_cdr_set_cmd.getTotalSize());
        UNTool.getInstance().sendIOCtrlMsg(m);
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);

        switch (msg.what) {
            case MSG_SEND_CONTROL:
                sendCommand(41074, 2);
                break;
            case MSG_HIDE_HEAD:
                // Slides the header out and leaves it INVISIBLE. onClick tests that visibility to
                // decide whether to slide the header back in.
                headView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_out));
                headView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    protected void handleIoctrlMsg(IOCtrlReturnMsg ret) {
        switch (ret.getIOCTRLType()) {
            // Either of these reply types closes the screen.
            case 842:
            case 8196:
                finish();
                break;
            case 41075:
                try {
                    // A decoding failure is only printed, and the reply is dropped.
                    String rt = new String(ret.getData(), "UTF-8");
                    handleDeviceStatus(rt);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 41116:
                // Only the first data reply ends loading and enables taps on the readout; later
                // replies skip this.
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                    contentView.setClickable(true);
                }

                try {
                    String rt = new String(ret.getData(), "UTF-8");
                    OBDRTData data = new OBDRTData(rt);
                    data.parseParams();
                    updateDisplay(data);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void handleDeviceStatus(String deviceStatus) {
        if (!Strings.isNullOrEmpty(deviceStatus)) {
            String[] parts = deviceStatus.split(",");
            // Only replies with at least two comma-separated fields are read, and only a first
            // field of -1 acts. For example, "-1,0" shows the disconnect toast and closes the
            // screen, while "-1" alone is ignored.
            if (parts.length >= 2) {
                int deviceState = DataUtil.parseIntOrZero(parts[0]);
                switch (deviceState) {
                    case -1:
                        ToastUtils.showToast(R.string.obd_check_result_disconnnect, false);
                        finish();
                        break;
                }
            }
        }
    }

    private void updateDisplay(OBDRTData data) {
        if (data != null) {
            carSpeedText.setText(buildUnitText(R.string.hud_car_speed_unit, data.getCarSpeed()));
            driveLengthText.setText(TimeUtil.formatDurationOfString(data.getDriveTime()));
            rotateSpeedText.setText(buildUnitText(R.string.hud_rotate_speed_unit, data.getRotateSpeed()));
            averageSpeedText.setText(buildUnitText(R.string.hud_car_speed_unit, data.getAverageSpeed()));
            driveKiloText.setText(buildUnitText(R.string.hud_kilo_unit, data.getDrivingRange()));
            temperatureText.setText(buildUnitText(R.string.hud_temp_unit, data.getCoolantTemp()));
            // A speed of zero or less picks the per-hour fuel unit resource; any higher speed
            // picks the other one.
            if (DataUtil.parseIntOrZero(data.getCarSpeed()) <= 0) {
                oilWearText.setText(buildUnitText(R.string.hud_oil_unit_hour, data.getDynamicalFuel()));
            } else {
                oilWearText.setText(buildUnitText(R.string.hud_oil_unit, data.getDynamicalFuel()));
            }
            updateSpeedIndicator(data.getCarSpeed());

            // Only the first reading shows the header and schedules it to hide 3 s later.
            if (firstUpdate) {
                headView.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(MSG_HIDE_HEAD, 3000);
            }
            firstUpdate = false;
        }
    }

    private SpannableString buildUnitText(int textId, String value) {
        // A missing value is shown as "0".
        if (Strings.isNullOrEmpty(value)) {
            value = "0";
        }

        String displayText = getString(textId, value);
        SpannableString spannableString = new SpannableString(displayText);
        // Both spans run from the end of the value to the end of the text, so the resource must
        // put the value placeholder first. The unit after it is drawn grey at 30% size; for
        // example, value "60" styles everything from index 2 on.
        spannableString.setSpan(new ForegroundColorSpan(Color.GRAY),
                value.length(), displayText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(0.3f),
                value.length(), displayText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void updateSpeedIndicator(String speed) {
        int value = DataUtil.parseIntOrDefault(speed, 0);
        int level = 0;

        if (value >= 0) {
            // Each 10 units of speed is one image level, capped at 12: 87 gives 8 and 150 gives
            // 12. A negative reading leaves level 0.
            level = value / 10;
            if (level < 0) {
                level = 0;
            } else if (level > 12) {
                level = 12;
            }
        }
        speedIndicator.setImageLevel(level);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
                finish();
                break;
            case R.id.hud_content_layout:
                // A hidden header slides in; a showing one has its pending hide cancelled. Either
                // way a fresh 3 s hide is queued, so each tap restarts the countdown.
                if (headView.getVisibility() != View.VISIBLE) {
                    headView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_in));
                    headView.setVisibility(View.VISIBLE);
                } else {
                    handler.removeMessages(MSG_HIDE_HEAD);
                }
                handler.sendEmptyMessageDelayed(MSG_HIDE_HEAD, 3000);
                break;
            case R.id.head_right_tv:
                float rotationX = contentView.getRotationX();
                float target = 0;
                // Toggles between 0 and -180. From 0 the remainder is 0, so the target is -180;
                // from -180 the remainder is -180, so the target is back to 0.
                if (rotationX % 360 != 0) {
                    target = rotationX + 180;
                } else {
                    target = rotationX - 180;
                }

                ObjectAnimator rotateX = ObjectAnimator.ofFloat(contentView, "rotationX", rotationX, target);
                rotateX.setDuration(500);
                // The listener locks the flip button while the readout turns, so a second tap
                // cannot start from a half-turned angle.
                rotateX.addListener(this);
                rotateX.start();
                break;
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        headView.setRightClickable(false);
        // Any queued hide is replaced by an immediate one, so the header leaves as the flip
        // starts.
        handler.removeMessages(MSG_HIDE_HEAD);
        handler.sendEmptyMessage(MSG_HIDE_HEAD);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        float now = contentView.getRotationX();
        // A turned readout gets the hud_normal_view text and an upright one the hud_overturn_view
        // text.
        headView.setRightStr(now % 360 != 0 ? R.string.hud_normal_view : R.string.hud_overturn_view);
        headView.setRightClickable(true);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancelled flip still unlocks the button, and the label is left as it was.
        headView.setRightClickable(true);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
