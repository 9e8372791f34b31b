/*
 * Common base for the settings pages hosted by MoreSettingActivity. It calls refreshData when a
 * page becomes visible: on resume while userVisible is set, or when the visibility hint turns on
 * while the fragment is attached. Handler messages are routed to the subclass's onMessage. It also
 * offers helpers to switch pages through the host activity, toast the outcome of a result code,
 * show an entry from a string array on a setting row, and send a setting command to the device.
 */
package com.torneren.V3.car.more.setting;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.torneren.V3.car.BaseFragment;
import com.torneren.V3.car.R;
import com.torneren.V3.car.widget.TornerenSettingItemView;
import com.torneren.V3.car.widget.ToastUtils;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNTool;

public abstract class BaseSettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The handler is bound to the looper of the thread that constructs the fragment and forwards
     * every message to onMessage.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onMessage(msg);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // 已对用户可见时刷新数据
        if (userVisible) {
            refreshData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The isAdded check skips the refresh while the fragment is not attached to an activity.
        if (isVisibleToUser && isAdded()) {
            refreshData();
        }
    }

    protected abstract void refreshData();

    protected void navigateTo(int index) {
        // The cast requires the host to be MoreSettingActivity, where a negative index closes the
        // activity instead of switching pages.
        MoreSettingActivity activity = (MoreSettingActivity) getActivity();
        if (activity != null) {
            activity.selectPage(index);
        }
    }

    /**
     * 显示设置结果的Toast
     */
    protected void showResultToast(int result) {
        int textRes;

        // Result 0 counts as success and any other value as failure. The boolean argument passes
        // the same outcome to the toast.
        if (result == 0) {
            textRes = R.string.toast_set_success;
        } else {
            textRes = R.string.toast_set_fail;
        }
        ToastUtils.showToast(textRes, result == 0);
    }

    protected void setArrayItemValue(TornerenSettingItemView itemView, int arrayRes, int newValuePos) {
        String[] values = getResources().getStringArray(arrayRes);
        // A position outside the array, such as -1 or values.length, leaves the row's displayed
        // value unchanged.
        if (newValuePos >= 0 && newValuePos < values.length) {
            itemView.setSettingItemValue(values[newValuePos]);
        }
    }

    /**
     * 发送设置指令
     */
    protected void sendSetCommand(int index, int newValue) {
        // The new value is packed by AW_cdr_set_cmd.combindContent and sent under the given index
        // to the device identified by CCGlobal.deviceSid, with the command's total size as the
        // length.
        IOCtrlMessage message = new IOCtrlMessage(CCGlobal.deviceSid, index,
                UNIOCtrlDefs.AW_cdr_set_cmd.combindContent(newValue), UNIOCtrlDefs.AW_cdr_set_cmd.getTotalSize());
        UNTool.getInstance().sendIOCtrlMsg(message);
    }

    /**
     * 处理Handler的消息
     */
    protected abstract void onMessage(Message msg);
}
