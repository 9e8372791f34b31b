/*
 * Form for changing the Wi-Fi password of the connected device. submitPassword first validates:
 * the old password must match the one stored in CCGlobal.device when one is stored, the new one
 * must pass validate, and the confirmation must match. It then sends command 41009 with the SSID
 * and both passwords as UTF-8 bytes, saves the new password to CCGlobal.device and DevicePrefs,
 * and shows a loading dialog. A delayed message 9 removes the saved phone network for that SSID,
 * closes the dialog and returns to the main settings page. The soft keyboard is requested whenever
 * the page becomes visible.
 */
package com.torneren.V3.car.more.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.torneren.V3.car.DevicePrefs;
import com.torneren.V3.car.R;
import com.torneren.V3.car.WifiHelper;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.util.text.Strings;
import com.torneren.V3.car.dialog.ConfirmLoadingDialog;
import com.torneren.V3.car.widget.TornerenHeadView;
import com.torneren.V3.car.widget.ToastUtils;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNTool;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingWifiPwdFragment extends BaseSettingFragment {

    private static final String TAG = "SettingWifiPwdFragment";

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private ConfirmLoadingDialog loadingDialog;
    /**
     * Used with matches(), so the whole value must consist of the listed characters; inside the
     * brackets the commas are literal and the final hyphen is literal, so letters, digits,
     * underscore, hyphen and comma are accepted.
     */
    private final String pwdPattern = "[A-Z,a-z,0-9,_,-]*";

    public static SettingWifiPwdFragment newInstance() {
        return new SettingWifiPwdFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recorder_wifi_set, container, false);
        oldPwdEdit = ViewUtil.findView(rootView, R.id.wifi_old_pwd);
        newPwdEdit = ViewUtil.findView(rootView, R.id.wifi_new_pwd);
        confirmPwdEdit = ViewUtil.findView(rootView, R.id.wifi_confirm_pwd);
        TornerenHeadView headView = ViewUtil.findView(rootView, R.id.head_view);
        headView.setLeftClickListener(this);
        headView.setRightClickListener(this);
        oldPwdEdit.setFocusable(true);
        oldPwdEdit.setFocusableInTouchMode(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible) {
            // onResume covers a page that is already visible, and setUserVisibleHint covers one
            // that becomes visible after resuming; the isAdded check there keeps getContext() from
            // being called while detached.
            showKeyboard(getContext());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isAdded()) {
            showKeyboard(getContext());
        }
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected void refreshData() {
        // Clearing is skipped when the views have not been inflated.
        if (oldPwdEdit != null) {
            oldPwdEdit.setText("");
            newPwdEdit.setText("");
            confirmPwdEdit.setText("");
        }
    }

    /**
     * Returns an empty string when the value is acceptable, otherwise a message. The checks run in
     * order: empty, length outside 8 to 16 after trimming, then the pattern. For example,
     * "abc_12345" (9 characters) passes, while "abc 12345" fails the pattern because of the space.
     */
    private String validate(EditText v) {
        String desc = "";
        String value = v.getText().toString().trim();
        if (Strings.isNullOrEmpty(value)) {
            desc = getString(R.string.wifi_not_null);
            v.setFocusable(true);
            return desc;
        }
        if (8 > value.length() || 16 < value.length()) {
            desc = getString(R.string.toast_wifi_wrong_regx);
            return desc;
        }
        Pattern p = Pattern.compile(pwdPattern);
        Matcher m = p.matcher(value);
        if (!m.matches()) {
            desc = getString(R.string.toast_wifi_wrong_regx);
        }
        return desc;
    }

    private boolean validateForm() {
        String oldPassword = oldPwdEdit.getText().toString().trim();
        // This rejects only when a stored password exists and differs, so with an empty stored
        // password any old entry is accepted; the old field is never run through validate.
        if (!CCGlobal.device.getSsidpwd().equals(oldPassword) && !Strings.isNullOrEmpty(CCGlobal.device.getSsidpwd())) {
            ToastUtils.show(R.string.toast_wifi_oldwifi_error, false);
            oldPwdEdit.setFocusable(true);
            return false;
        }

        String newPwdResult = validate(newPwdEdit);
        if (!Strings.isNullOrEmpty(newPwdResult)) {
            // The message is prefixed with the new-password label so the user knows which field
            // failed.
            ToastUtils.show(getString(R.string.wifi_new_password) + newPwdResult, false);
            newPwdEdit.setFocusable(true);
            return false;
        }

        String newPwd = newPwdEdit.getText().toString().trim();
        String confirmPwd = confirmPwdEdit.getText().toString().trim();
        // Trimmed values are compared, matching what is sent.
        if (!newPwd.equals(confirmPwd)) {
            ToastUtils.show(R.string.toast_wifi_not_equal, false);
            confirmPwdEdit.setFocusable(true);
            return false;
        }
        return true;
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ConfirmLoadingDialog(getActivity());
        }
        loadingDialog.show();
        loadingDialog.setCancelable(false);
        loadingDialog.setContentText(R.string.wifi_update_ing);
    }

    /**
     * Runs from a delayed message, so it checks first that the activity still exists and is not
     * finishing.
     */
    private void dismissLoading() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left_button:
                hideKeyboard(getActivity());
                navigateTo(MoreSettingActivity.INDEX_MAIN);
                break;
            case R.id.head_right_tv:
                submitPassword();
                break;
        }
    }

    private void showKeyboard(Context activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // The decor view can be null before the window is set up, and its token is null when
            // detached; either case leaves the keyboard alone.
            View focus = activity.getWindow().peekDecorView();
            if (null != focus && null != focus.getWindowToken()) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    private void submitPassword() {
        if (!validateForm()) {
            return;
        }
        String wifiName = CCGlobal.device.getSsid();
        String oldPassword = oldPwdEdit.getText().toString().trim();
        String newPassword = newPwdEdit.getText().toString().trim();

        //保存WIFI名称和密码
        byte[] byteSSID = null;
        byte[] byteOldPwd = null;
        byte[] byteNewPwd = null;
        try {
            byteSSID = wifiName.getBytes("UTF-8");
            byteOldPwd = oldPassword.getBytes("UTF-8");
            byteNewPwd = newPassword.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If any encoding fails, nothing is sent and no message is shown.
        if (byteSSID == null || byteOldPwd == null || byteNewPwd == null) {
            return;
        }
        // wifi settings request
        IOCtrlMessage submitpasswordmsg = new IOCtrlMessage(CCGlobal.deviceSid, 41009,
                UNIOCtrlDefs.AW_cdr_wifi_setting.combindContent(byteSSID, byteOldPwd, byteNewPwd),
                UNIOCtrlDefs.AW_cdr_wifi_setting.getTotalSize());
        // The new password is saved locally right after sending, without waiting for a device
        // response.
        UNTool.getInstance().sendIOCtrlMsg(submitpasswordmsg);
        CCGlobal.device.setSsidpwd(newPassword);
        DevicePrefs.setWifiPassword(getActivity(), newPassword);
        showLoading();
        // Message 9 carries the SSID in obj and fires after 1000 ms.
        Message msg = handler.obtainMessage();
        msg.what = 9;
        msg.obj = wifiName;
        handler.sendMessageDelayed(msg, 1000);
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case 9:
                String wifiName = (String) msg.obj;
                // Removes the phone's saved network for this SSID, since its stored password no
                // longer matches the new one.
                WifiHelper.getInstance().removeNetwork(wifiName);
                dismissLoading();
                navigateTo(MoreSettingActivity.INDEX_MAIN);
                ToastUtils.show(R.string.setting_wifi_password_success, true);
                break;
        }
    }


}
