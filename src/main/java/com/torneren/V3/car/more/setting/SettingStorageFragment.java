/*
 * Shows SD card and phone storage figures and lets the user format the card or clear the app
 * cache. refreshData fills the phone figures from DataUtil and the card figures from
 * CCGlobal.device, then starts a background cache-size count; device responses reaching
 * onDeviceMessage update CCGlobal.device and redraw through updateStorageInfo. Formatting runs
 * through a confirm dialog, cancels any downloads, shows a non-cancelable loading dialog and sends
 * command 40991; the matching 40992 response closes that dialog. Cache clearing runs on an
 * AsyncTask that reuses the same loading dialog and counts the cache again when it is done.
 */
package com.torneren.V3.car.more.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.os.AsyncTaskCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torneren.V3.car.R;
import com.torneren.V3.car.media.down.MediaDownloadManager;
import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.FormatUtil;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.util.text.Strings;
import com.torneren.V3.car.dialog.ConfirmDialog;
import com.torneren.V3.car.dialog.ConfirmLoadingDialog;
import com.torneren.V3.car.widget.TornerenHeadView;
import com.torneren.V3.car.widget.TornerenSettingItemView;
import com.torneren.V3.car.widget.ToastUtils;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;

public class SettingStorageFragment extends BaseSettingFragment {

    private static final String TAG = "SettingStorageFragment";

    private TextView sdTotalText;
    private TextView sdAvailText;
    private ProgressBar sdProgress;
    private TextView phoneAvailText;
    private ProgressBar phoneProgress;
    private MediaDownloadManager downloadManager;
    private ConfirmDialog formatConfirmDialog;
    private ConfirmLoadingDialog loadingDialog;
    private TornerenSettingItemView warnFileSizeItem;
    private TornerenSettingItemView wonFileSizeItem;
    private TornerenSettingItemView cacheItem;
    /**
     * Kept so that a newer run can cancel this one while it is still running.
     */
    private CacheSizeTask cacheSizeTask;
    private ClearCacheTask clearCacheTask;

    public static SettingStorageFragment newInstance() {
        return new SettingStorageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting_storage, container, false);
        TornerenHeadView headView = ViewUtil.findView(rootView, R.id.head_view);
        headView.setLeftClickListener(this);

        sdTotalText = ViewUtil.findView(rootView, R.id.sd_storage_total_text);
        sdAvailText = ViewUtil.findView(rootView, R.id.sd_storage_avail_text);
        sdProgress = ViewUtil.findView(rootView, R.id.sd_storage_progressBar);

        TextView phoneTotalText = ViewUtil.findView(rootView, R.id.phone_storage_total_text);
        phoneTotalText.setText(getString(R.string.setting_storage_phone_total, DataUtil.getTotalStorageText(getActivity())));
        phoneAvailText = ViewUtil.findView(rootView, R.id.phone_storage_avail_text);
        phoneProgress = ViewUtil.findView(rootView, R.id.phone_storage_progressBar);

        // The phone bar works in KiB, so byte counts stay within int range, e.g. 32 GiB =
        // 34359738368 bytes gives a maximum of 33554432; the used figure in refreshData is divided
        // the same way so it matches.
        int totalSpace = (int) (DataUtil.getTotalStorageBytes() / 1024);
        phoneProgress.setMax(totalSpace);

        ViewUtil.setOnClickListener(rootView, R.id.setting_storage_format_item, this);

        warnFileSizeItem = ViewUtil.findView(rootView, R.id.warn_file_size);
        wonFileSizeItem = ViewUtil.findView(rootView, R.id.won_file_size);
        cacheItem = ViewUtil.findView(rootView, R.id.cache_item_view);
        cacheItem.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        downloadManager = MediaDownloadManager.getInstance();
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected void refreshData() {
        updateStorageInfo(true);
        phoneAvailText.setText(getString(R.string.setting_storage_avail,
                DataUtil.getAvailableStorageText(getActivity())));
        int usedSpace = (int) (DataUtil.getUsedStorageBytes() / 1024);
        phoneProgress.setProgress(usedSpace);
        refreshCacheSize();
    }

    /**
     * With a connected device (not offline), the card texts, bar and warn/won items come from
     * CCGlobal.device. Otherwise, placeholders are written only when updateDefaultValue is true;
     * with false the views keep whatever they showed before. The device-message handlers pass
     * false, and refreshData passes true.
     */
    private void updateStorageInfo(boolean updateDefaultValue) {
        if (!CCGlobal.isOffLineMode && CCGlobal.device != null) {
            long totalSpace = CCGlobal.device.getTotal();
            long remainSpace = CCGlobal.device.getRemain();
            long warnValue = CCGlobal.device.getWarnSize();
            long wonValue = CCGlobal.device.getWonSize();
            sdTotalText.setText(getString(R.string.setting_storage_sd_total,
                    FormatUtil.formatMbOrGb(totalSpace)));
            sdAvailText.setText(getString(R.string.setting_storage_avail,
                    FormatUtil.formatMbOrGb(remainSpace)));
            // The bar uses the device's own units, and used space is total minus remain, e.g.
            // total 30000 and remain 12000 give progress 18000; the int casts assume both values
            // fit in an int.
            sdProgress.setMax((int) totalSpace);
            sdProgress.setProgress((int) (totalSpace - remainSpace));
            warnFileSizeItem.setSettingItemValue(FormatUtil.formatMbOrGb(warnValue));
            wonFileSizeItem.setSettingItemValue(FormatUtil.formatMbOrGb(wonValue));

        } else if (updateDefaultValue) {
            sdTotalText.setText(getString(R.string.setting_storage_sd_total, "0.00GB"));
            sdAvailText.setText(getString(R.string.setting_storage_avail, "0.00GB"));
            // A maximum of 100 with progress 0 draws an empty bar when no device data is
            // available.
            sdProgress.setMax(100);
            sdProgress.setProgress(0);
            warnFileSizeItem.setSettingItemValue("0MB");
            wonFileSizeItem.setSettingItemValue("0MB");
        }
    }

    /**
     * Any count still running is cancelled first so that its onPostExecute cannot run later;
     * executeParallel runs the task on the AsyncTask thread pool rather than the serial queue.
     */
    private void refreshCacheSize() {
        cancelTask(cacheSizeTask);
        cacheSizeTask = new CacheSizeTask();
        AsyncTaskCompat.executeParallel(cacheSizeTask);
    }

    /**
     * Only a RUNNING task is cancelled; pending or finished tasks are left as they are.
     */
    private void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }

    private void startClearCache() {
        cancelTask(clearCacheTask);
        clearCacheTask = new ClearCacheTask();
        AsyncTaskCompat.executeParallel(clearCacheTask);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left_button:
                navigateTo(MoreSettingActivity.INDEX_MAIN);
                break;
            case R.id.setting_storage_format_item:
                // The format dialog opens only when CCGlobal.checkDeviceStatus() returns true.
                if (CCGlobal.checkDeviceStatus()) {
                    showFormatDialog();
                }
                break;
            case R.id.cache_item_view:
                startClearCache();
                break;
        }
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            // Message 3 is posted with a one-second delay after a successful format response.
            case 3:
                dismissLoading();
                break;
        }
    }

    private void showFormatDialog() {
        if (formatConfirmDialog == null) {
            formatConfirmDialog = new ConfirmDialog(getActivity());
        }
        // This snapshot only picks the warning text; the confirm listener calls hasFiles() again
        // at click time, because downloads may start or end while the dialog is open.
        final boolean hasDownloadingFiles = downloadManager.hasFiles();
        formatConfirmDialog.show();
        formatConfirmDialog.setContentText(hasDownloadingFiles ? R.string.setting_sure_format_by_downloading : R.string.setting_sure_format_card);
        // The dialog is reused, so both listeners are set again on each show.
        formatConfirmDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                formatConfirmDialog.dismiss();
                if (downloadManager.hasFiles()) {
                    downloadManager.cancelAll();
                }
                // The loading dialog is not cancelable. It is dismissed by message 3, posted when
                // the format response value is 0, or at once by a failed response.
                showLoading(R.string.formating_device);
                // format storage request
                sendSetCommand(40991, 1);
            }
        });
        formatConfirmDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                formatConfirmDialog.dismiss();
            }
        });
    }

    private void showLoading(int resId) {
        if (loadingDialog == null) {
            loadingDialog = new ConfirmLoadingDialog(getActivity());
        }
        // The same dialog serves both formatting and cache clearing, so it is made non-cancelable
        // on every show.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        loadingDialog.setContentText(resId);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    @Override
    public void onDeviceMessage(IOCtrlReturnMsg msg) {
        int ioctrlType = msg.getIOCTRLType();
        // Responses are dropped while the page is hidden or no device is set.
        if (userVisible && CCGlobal.device != null) {
            switch (ioctrlType) {
                // format storage response
                case 40992:
                    UNIOCtrlDefs.AW_cdr_cmd_resp formatDeviceData = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData());
                    // A value of 0 means the format succeeded. Any other value closes the loading
                    // dialog and shows the failure.
                    if (formatDeviceData.value == 0) {
                        // On success the stored figures are updated at once by markFormatted,
                        // while the loading dialog stays up one more second until message 3
                        // arrives.
                        handler.sendEmptyMessageDelayed(3, 1000);
                        markFormatted();
                    } else {
                        dismissLoading();
                        showResultToast(formatDeviceData.value);
                    }
                    break;
                // TF card capacity response
                case 41003:
                    // 41003 replaces both remain and total and redraws without placeholders.
                    UNIOCtrlDefs.AW_cdr_tf_capacity data = new UNIOCtrlDefs.AW_cdr_tf_capacity(msg.getData());
                    CCGlobal.device.setRemain(data.remain);
                    CCGlobal.device.setTotal(data.total);
                    updateStorageInfo(false);
                    break;
                // A value of 0 here sets remain and total to zero, so the card shows no capacity.
                case 41069:
                    UNIOCtrlDefs.AW_cdr_cmd_resp cmdResp = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData());
                    if (cmdResp.value == 0) {
                        CCGlobal.device.setRemain(0);
                        CCGlobal.device.setTotal(0);
                        updateStorageInfo(false);
                    }
                    break;
            }
        }
    }

    /**
     * Setting remain equal to total makes used space zero, e.g. total 30000 becomes remain 30000
     * and the bar drops to 0.
     */
    private void markFormatted() {
        CCGlobal.device.setRemain(CCGlobal.device.getTotal());
        updateStorageInfo(false);
    }

    /**
     * Runs CacheCleaner.getCacheSize off the UI thread, passing whether downloads exist; a null or
     * empty result leaves the shown value unchanged.
     */
    private class CacheSizeTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return CacheCleaner.getCacheSize(MediaDownloadManager.getInstance().hasFiles());
        }

        @Override
        protected void onPostExecute(String cacheSize) {
            super.onPostExecute(cacheSize);
            if (!Strings.isNullOrEmpty(cacheSize) && cacheItem != null) {
                cacheItem.setSettingItemValue(cacheSize);
            }
        }
    }


    /**
     * onPreExecute shows the loading dialog on the UI thread; after the background clear,
     * onPostExecute starts a fresh size count, closes the dialog and shows the success toast.
     */
    private class ClearCacheTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(R.string.setting_storage_clear_cache);
        }

        @Override
        protected Void doInBackground(Void... params) {
            CacheCleaner.clearCache(MediaDownloadManager.getInstance().hasFiles());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            refreshCacheSize();
            dismissLoading();
            ToastUtils.show(R.string.setting_storage_clear_cache_success, true);
        }
    }

}
