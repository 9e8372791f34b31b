/*
 * Splash screen that opens the main activity after a delay and then finishes itself, so it does
 * not stay in the back stack. The delay is posted on each resume and removed on pause. Leaving
 * early therefore cancels the launch, and returning starts the wait again.
 */
package com.torneren.V3.car;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;

public class V3InitActivity extends TornerenBaseActivity {

    private static final int MSG_ENTER_MAIN = 0x1001;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a Home press, reconnectPending is still set here, so the wait is 1000 ms instead
        // of 3000.
        if (reconnectPending) {
            sendEnterMessage(1000);
        } else {
            sendEnterMessage(3000);
        }
    }

    private void sendEnterMessage(int delayMillis) {
        Message msg = handler.obtainMessage();
        msg.what = MSG_ENTER_MAIN;
        handler.sendMessageDelayed(msg, delayMillis);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeMessages(MSG_ENTER_MAIN);
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_ENTER_MAIN:
                openActivity(V3MainActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void openActivity(Class<?> pClass) {
        super.openActivity(pClass);
        finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is ignored without running the base handling, so Back cannot close the splash.
        return false;
    }
}
