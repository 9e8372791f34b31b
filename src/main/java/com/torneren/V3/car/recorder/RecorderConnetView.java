/*
 * Inflates the connect-status layout into this centred LinearLayout and switches it between
 * connecting, disconnected and timeout states. Each state sets the tip text and the button's
 * visibility, and starts or stops the frame animation on the Wi-Fi image. The connecting flag
 * records whether the connecting state is current.
 */
package com.torneren.V3.car.recorder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneren.V3.car.R;
import com.torneren.V3.car.util.ViewUtil;

public class RecorderConnetView extends LinearLayout {
    private TextView currentWifiView;

    private TextView connectTipsView;

    private TextView connectButton;

    private ImageView wifiStatusView;

    private AnimationDrawable statusAnimation;

    private boolean connecting = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always reports the touch as handled, so touches that no child consumes stop here instead
        // of reaching the parent.
        return true;
    }

    public RecorderConnetView(Context context) {
        this(context, null);
    }

    public RecorderConnetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecorderConnetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        setGravity(Gravity.CENTER);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.view_recorder_connect_status, this);
        currentWifiView = ViewUtil.findView(view, R.id.current_connect_wifi);
        wifiStatusView = ViewUtil.findView(view, R.id.wifi_status_view);
        connectButton = ViewUtil.findView(view, R.id.wifi_connect_btn);
        connectTipsView = ViewUtil.findView(view, R.id.wifi_connect_tips);

        // The image's drawable in the layout must be an AnimationDrawable, or this cast fails. The
        // animation is stopped at once so the view starts idle.
        statusAnimation = (AnimationDrawable) wifiStatusView.getDrawable();
        stopStatusAnimation();
    }

    public void setCurrentWifi(int textId) {
        currentWifiView.setText(textId);
    }

    public void setCurrentWifi(String wifiSSID) {
        currentWifiView.setText(wifiSSID);
    }

    public void setWifiConnectTips(int textId) {
        connectTipsView.setText(textId);
    }

    public void stopStatusAnimation() {
        statusAnimation.stop();
        // Selecting frame 0 after stopping resets the image to its first frame instead of leaving
        // it on whichever frame was showing.
        statusAnimation.selectDrawable(0);
    }

    /**
     * One listener serves both the SSID text and the connect button, so it must tell them apart by
     * view id.
     */
    public void setViewsClickListener(OnClickListener listener) {
        currentWifiView.setOnClickListener(listener);
        connectButton.setOnClickListener(listener);
    }

    public void showConnecting() {
        connecting = true;
        connectTipsView.setText(R.string.torneren_device_connecting);
        // INVISIBLE keeps the button's space, so the layout does not shift while connecting.
        connectButton.setVisibility(View.INVISIBLE);
        statusAnimation.start();
    }

    public void showDisconnected() {
        connecting = false;
        connectTipsView.setText(R.string.torneren_device_connect_tips);
        connectButton.setText(R.string.torneren_connnect_device);
        connectButton.setVisibility(View.VISIBLE);
        stopStatusAnimation();
    }

    public void showTimeout() {
        connecting = false;
        connectTipsView.setText(R.string.torneren_device_waiting_video_timeout);
        // On timeout the same button is relabelled with the disconnect text.
        connectButton.setText(R.string.torneren_device_disconnect);
        connectButton.setVisibility(View.VISIBLE);
        stopStatusAnimation();
    }

    public boolean isConnecting() {
        return connecting;
    }
}
