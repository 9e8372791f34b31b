/*
 * Base activity shared by the app's screens: it keeps the screen on, reports resume and pause to
 * analytics, watches for the Home key and relays device messages. Pressing Home clears the image
 * memory cache, sends connect state 0 and sets reconnectPending. On the next onResume the base
 * sends state 1, subclasses read the flag in their own onResume after calling super, and
 * onPostResume clears it. Device messages arrive as a local broadcast from V3MainActivity and
 * reach subclasses through handleIoctrlMsg, while handler messages reach them through
 * onHandlerMessage.
 */
package com.torneren.V3.car;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltelin.un.tool.domain.HomeListener;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.umeng.analytics.MobclickAgent;

public class TornerenBaseActivity extends AppCompatActivity {

    protected boolean reconnectPending = false;

    /**
     * The handler is bound to the looper of the thread that constructs the activity, which is the
     * main thread, so subclass message handling runs on the UI thread.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onHandlerMessage(msg);
        }
    };

    private HomeListener homeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        registerTurnReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (reconnectPending)
            CCGlobal.sendConnectState(1);
        // The Home watcher is built on the first resume and only restarted after that, pairing
        // with stopWatch in onPause so that Home is detected only while this screen is in front.
        if (homeListener == null) {
            setupHomeListener();
        } else {
            homeListener.startWatch();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Cleared only here, after the subclasses' onResume has read it.
        reconnectPending = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (homeListener != null) {
            homeListener.stopWatch();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (turnReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(turnReceiver);
        }
    }

    private void setupWindow() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A non-secure keyguard is dismissed when this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    private void setupHomeListener() {
        homeListener = new HomeListener(this);
        homeListener.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                handleHomePressed();
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        homeListener.startWatch();
    }

    protected void onHandlerMessage(Message msg) {
    }

    protected void handleHomePressed() {
        ImageLoader.getInstance().clearMemoryCache();
        reconnectPending = true;
        CCGlobal.sendConnectState(0);
    }

    protected void openActivity(Class<?> pClass) {
        Intent mIntent = new Intent(this, pClass);
        // NO_USER_ACTION keeps the current activity's onUserLeaveHint from firing, so in-app
        // navigation is not treated as the user leaving. CLEAR_TOP reuses an existing instance of
        // the target by finishing the activities above it.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(mIntent);
    }

    protected void openWebPageByRes(int resId, String url) {
        openWebPage(getString(resId), url);
    }

    protected void openWebPage(String title, String url) {
        Intent mIntent = new Intent(this, TornerenWebActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        mIntent.putExtra(TornerenWebActivity.TITLE_EXTRA, title);
        mIntent.putExtra(TornerenWebActivity.URL_EXTRA, url);
        startActivity(mIntent);
    }
    
    private void registerTurnReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(V3MainActivity.ACTION_TURN_MSG);
        // This runs from onCreate, after field initializers, so turnReceiver is already set even
        // though it is declared below.
        LocalBroadcastManager.getInstance(this).registerReceiver(turnReceiver, intentFilter);
    }
    
    private BroadcastReceiver turnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (V3MainActivity.ACTION_TURN_MSG.equals(action)) {
                IOCtrlReturnMsg postMsg = (IOCtrlReturnMsg) intent
                        .getSerializableExtra(V3MainActivity.EXTRA_IOCTRL_MSG);
                handleIoctrlMsg(postMsg);
            }
        }
    };
    
    protected void handleIoctrlMsg(IOCtrlReturnMsg postMsg) {
    }
}
