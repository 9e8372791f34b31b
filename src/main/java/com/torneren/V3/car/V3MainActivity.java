/*
 * Main screen that hosts the recorder, media and more tabs and routes messages from the device
 * tool. onCreate sets the tool's offline flag and registers a callback. Messages of type -1 are
 * dropped and type 2468 is posted to the handler; every other message is broadcast to all screens,
 * passed to the recorder tab and checked for the back-car trigger. Back must be pressed twice
 * within 1500 ms to leave. Leaving either returns to the home screen or ends the process,
 * depending on the tool's mode flags.
 */
package com.torneren.V3.car;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.torneren.V3.car.media.MediaMainFragment;
import com.torneren.V3.car.more.MoreMainFragment;
import com.torneren.V3.car.recorder.RecorderFragment;
import com.torneren.V3.car.recorder.RecorderFullScreenActivity;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.util.text.Lists;
import com.torneren.V3.car.widget.ToastUtils;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.download.UNDLTool;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNTool;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class V3MainActivity extends TornerenBaseActivity implements RadioFragmentSwitcher.OnTabChangedListener {

    private RadioGroup tabGroup;
    private RadioFragmentSwitcher tabSwitcher;

    private RecorderFragment recorderFragment;

    private int backPressCount = 0;
    /**
     * Action and extra key of the local broadcast that TornerenBaseActivity listens for, so every
     * open screen receives the device messages.
     */
    public static final String ACTION_TURN_MSG = "V3MainActivity.action.turnmsg";
    public static final String EXTRA_IOCTRL_MSG = "V3MainActivity.IOCtrlReturnMsg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CCGlobal.isOffLineMode = true;
        CCGlobal.isInitDevice = false;
        UNTool.getInstance().initTool(this);
        UNTool.getInstance().setCallbackListener(callbackListener);
        setContentView(R.layout.activity_v3_main);
        initViews();
    }

    private void initViews() {
        tabGroup = ViewUtil.findView(this, R.id.bottom_tab_container);
        ViewUtil.getChildView(tabGroup, 0).performClick();

        List<Fragment> fragmentList = Lists.newArrayList();
        // The recorder tab is kept in a field so that resume handling and device messages can
        // reach it directly.
        fragmentList.add((recorderFragment = RecorderFragment.newInstance()));
        fragmentList.add(MediaMainFragment.newInstance());
        fragmentList.add(MoreMainFragment.newInstance());
        tabSwitcher = new RadioFragmentSwitcher(getSupportFragmentManager(), fragmentList,
                R.id.activity_fragments_container, tabGroup);
        tabSwitcher.setOnTabChangedListener(this);
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // Message 1 is the reset that onKeyDown posts 1500 ms after a first Back press.
                // Once it runs, the next press counts as a first press again.
                backPressCount = 0;
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // super.onResume has already sent connect state 1, and reconnectPending stays set until
        // onPostResume, so the recorder refreshes only after a Home press or an exit.
        if (recorderFragment != null && reconnectPending)
            recorderFragment.refreshConnection();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Deliberately does not call super, so no instance state is saved.
    }

    @Override
    protected void onUserLeaveHint() {
        // This runs when the user chooses to leave, for example with Home. Launches that carry
        // NO_USER_ACTION, such as those from openActivity, do not trigger it, so only a real exit
        // stops the device service and downloads.
        UNTool.getInstance().unBindUNService(this);
        UNTool.getInstance().stopUNService(this);
        UNDLTool.getInstance().exitDownload();
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UNTool.getInstance().unBindUNService(this);
        UNTool.getInstance().stopUNServiceResp(this);
    }

    @Override
    public void onTabChanged(RadioGroup group, int checkedId, int currentIndex) {
    }

    private void exitApp() {
        ToastUtils.cancel();
        reconnectPending = true;
        CCGlobal.sendConnectState(0);
        // Only when the app is online and the device is initialized does it go to the home screen
        // and keep running; otherwise analytics are notified and the process is killed. The home
        // intent carries NO_USER_ACTION, so onUserLeaveHint does not stop the service on this
        // path.
        if (!CCGlobal.isOffLineMode && CCGlobal.isInitDevice) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            MobclickAgent.onKillProcess(this);
            Process.killProcess(Process.myPid());
        }
    }

    private UNTool.UNToolCallbackListener callbackListener = new UNTool.UNToolCallbackListener() {
        @Override
        public void handleUNToolCallback(IOCtrlReturnMsg returnMsg) {
            Message message = handler.obtainMessage();
            message.obj = returnMsg;
            message.what = returnMsg.getIOCTRLType();
            if (message.what == -1) {
                return;
            }
            if (returnMsg.getIOCTRLType() == 2468) {
                handler.sendMessage(message);
            } else {
                dispatchCallback(returnMsg);
            }
        }
    };

    private void dispatchCallback(IOCtrlReturnMsg msg) {
        // The broadcast reaches every TornerenBaseActivity that is still registered, this one
        // included, through handleIoctrlMsg.
        Intent intent = new Intent(ACTION_TURN_MSG);
        intent.putExtra(EXTRA_IOCTRL_MSG, msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        if (recorderFragment != null)
            recorderFragment.onDeviceMessage(msg);

        // A command response with value 1 opens the full-screen recorder in back-car mode
        if (msg.getIOCTRLType() == 41082) {
            UNIOCtrlDefs.AW_cdr_cmd_resp cmdResp = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData());
            if (cmdResp != null) {
                if (cmdResp.value == 1) {
                    openBackCarRecorder();
                }
            }
        }
    }

    private void openBackCarRecorder() {
        Intent mIntent = new Intent(V3MainActivity.this, RecorderFullScreenActivity.class);
        mIntent.putExtra(RecorderFullScreenActivity.EXTRA_RECORDER_TYPE,
                RecorderFullScreenActivity.RECORDER_TYPE.BACK_CAR);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(mIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat events from holding the key are ignored. For example, a first press sets the
        // count to 1, shows a toast and posts reset message 1 after 1500 ms; a second press before
        // then makes the count 2, cancels the reset and exits. The toast text depends on the same
        // mode flags that exitApp uses.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backPressCount++;
            if (backPressCount == 2) {
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                }
                backPressCount = 0;
                exitApp();
            } else {
                if (CCGlobal.isOffLineMode || !CCGlobal.isInitDevice) {
                    ToastUtils.show(R.string.toast_double_click_exist, true);
                } else {
                    ToastUtils.show(R.string.toast_double_click_return_desktop, true);
                }
                handler.sendEmptyMessageDelayed(1, 1500);
            }
            // Returning false without calling super keeps the default Back handling from finishing
            // the activity.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
