/*
 * Lists media files stored on the connected recorder device. loadFiles shows the empty state when
 * the app is offline, the device is not initialised or the device reports no files; otherwise it
 * asks the shared MediaFileLoader to load the current type. Results come back through onLoaded and
 * are passed to messageHandler, so that updateListView touches views on the handler's thread.
 * Selected files are downloaded by queuing them in MediaDownloadManager after a storage check.
 * They are deleted one at a time: handleSelected requests the first selected file, and each
 * onFileDeleted removes it and requests the next until none remain.
 */
package com.torneren.V3.car.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.torneren.V3.car.R;
import com.torneren.V3.car.media.down.MediaDownloadManager;
import com.torneren.V3.car.media.down.MediaFileLoader;
import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.LogUtil;
import com.torneren.V3.car.util.text.Lists;
import com.torneren.V3.car.widget.TornerenLoadingLayout;
import com.torneren.V3.car.widget.ToastUtils;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.model.X1File;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNTool;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

/**
 * 媒体文件管理页(设备)。
 */
public class MediaDevFileFragment extends AbsMediaFileFragment implements MediaFileLoader.LoadListener {

    private static final String TAG = "MediaDevFileFragment";

    public static final int MAX_FILES = 100;
    /**
     * 下载管理类。
     */
    private MediaFileLoader downloader = MediaFileLoader.getInstance();

    /**
     * Created with no explicit looper, so it runs on the thread that built the fragment; message 5
     * runs removeDeletedFiles and message 8 runs updateListView.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    // 删除文件操作完毕。
                    removeDeletedFiles();
                    break;
                case 8:
                    // 列表项变化。
                    updateListView();
                    break;
            }
        }
    };

    /**
     * Stores the type as an argument, which the base onCreate maps to a list mode.
     */
    public static MediaDevFileFragment newInstance(int fileType) {
        MediaDevFileFragment fragment = new MediaDevFileFragment();
        Bundle args = new Bundle();
        args.putInt(AbsMediaFileFragment.FILE_TYPE_ARG, fileType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void configureLoadingLayout(TornerenLoadingLayout loadingLayout) {
        if (loadingLayout != null) {
            loadingLayout.setErrorImageResource(R.mipmap.icon_recorder_file_empty);
            loadingLayout.setErrorTipsResource(R.string.media_list_empty_recorder);
        }
    }

    private void resetFileList() {
        if (fileList == null) {
            fileList = Lists.newArrayList();
        } else {
            fileList.clear();
        }
    }

    @Override
    public void loadFiles(int fileType) {
        // Any one of three states counts as an empty device: offline mode, an uninitialised
        // device, or a device reporting zero or fewer files. A null device with both flags in the
        // loading state still loads.
        if (CCGlobal.isOffLineMode || !CCGlobal.isInitDevice
                || (CCGlobal.device != null && CCGlobal.device.getTotal() <= 0)) {
            if (null != adapter)
                adapter.clearItems();
            resetFileList();
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(false);
            }
            showEmpty();
            // 离线模式不加载数据。
            return;
        }
        // 当文件类型不一致或列表为空时，显示加载中。
        if (this.fileType != fileType || isListEmpty()) {
            showLoading();
        }
        // Stored before the load starts because onLoaded drops results whose type differs from
        // this field.
        this.fileType = fileType;
        downloader.startLoad(fileType);
    }

    private void updateListView() {
        // Runs on the handler after onLoaded has swapped in the loader's list. A null or empty
        // list hides the grid, shows the empty state and disables refresh; otherwise the grid is
        // shown and refresh enabled.
        adapter.setItems(fileList);
        refreshLayout.setRefreshing(false);
        if (DataUtil.isListEmpty(fileList)) {
            LogUtil.error("doOnAdapterDataChanged--->list is empty");
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.showError();
            gridView.setVisibility(View.GONE);
            refreshLayout.setEnabled(false);
        } else {
            LogUtil.error("doOnAdapterDataChanged--->show list");
            gridView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            refreshLayout.setEnabled(true);
            LogUtil.error("adapter count = " + adapter.getCount());
        }
    }

    @Override
    protected void handleSelected() {
        if (!DataUtil.isListEmpty(selectedFiles)) {
            // Only the first selected file is requested here; onFileDeleted continues with the
            // rest as each deletion completes.
            requestDeleteFile(selectedFiles.get(0));
        }
    }

    /**
     * 向设备发送文件处理请求。
     */
    private void requestDeleteFile(X1File file) {
        try {
            if (file != null) {
                // The device path is sent as UTF-8 bytes packed by AW_cdr_handle_file, under
                // command code 41004 and with that structure's total size.
                byte[] utf8Array = file.getLocation().getBytes("UTF-8");
                IOCtrlMessage msg = new IOCtrlMessage(CCGlobal.deviceSid,
                        41004,
                        UNIOCtrlDefs.AW_cdr_handle_file.combindContent(utf8Array),
                        UNIOCtrlDefs.AW_cdr_handle_file.getTotalSize());
                UNTool.getInstance().sendIOCtrlMsg(msg);
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch only prints the
            // trace.
            e.printStackTrace();
        }
    }

    @Override
    protected void shareSelected() {
        if (!DataUtil.isListEmpty(selectedFiles)) {
            // 按文件名排序。
            Collections.sort(selectedFiles, fileComparator);
            // The sort runs before the check, so downloads are queued in descending name order.
            if (checkStorage()) {
                // 将选中的文件加入到下载列表中。
                MediaDownloadManager.getInstance().addFiles(selectedFiles);
                ToastUtils.showToast(R.string.toast_file_add_to_download_list, true);
                // The selection is cleared and edit mode ended only when the storage check passed;
                // otherwise the selection stays as it was.
                selectedFiles.clear();
                notifyEditMode(false);
            }
        }
    }

    /**
     * 检查存储空间。
     * 如果下载后剩余空间不足100M,则不允许下载。
     *
     * @return true:允许下载;false:存储空间不足。
     */
    private boolean checkStorage() {
        boolean result = true;
        // 100 MiB (104,857,600 bytes) must stay free. Sizes are summed file by file: with 500 MiB
        // available the limit is 400 MiB, so files of 300 MiB and 150 MiB pass at 300 and fail at
        // 450.
        final long STORAGE_MIN = 1024 * 1024 * 100;
        long fileSize = 0;
        for (int i = 0; i < selectedFiles.size(); i++) {
            fileSize += selectedFiles.get(i).getSize();
            if (fileSize >= (DataUtil.getAvailableStorageBytes() - STORAGE_MIN)) {
                ToastUtils.showToast(R.string.toast_file_download_fail_storage_unenough, false);
                result = false;
            }
        }
        return result;
    }

    private void removeDeletedFiles() {
        if (!DataUtil.isListEmpty(fileList)) {
            // removeAll matches the selected items through X1File equality.
            fileList.removeAll(selectedFiles);
            if (fileList.size() == 0) {
                showEmpty();
            }
            adapter.setItems(fileList);
        }
        // After the list is updated, the selection is reset, the loader's database deleted and the
        // host asked to refresh.
        resetSelection();
        downloader.deleteDatabase();
        ToastUtils.showToast(R.string.toast_file_delete_success, true);
        requestRefresh();
    }

    @Override
    protected boolean isLocalMode() {
        return false;
    }

    /**
     * 当前页面名称
     */
    @Override
    protected String getPageName() {
        // Photo mode (TYPE_PHOTO_DIR) gets the _photo suffix, while TYPE_ALL, TYPE_WONDERFUL and
        // TYPE_SOS get _video. The name also keys this fragment's listener in MediaFileLoader.
        return TAG + (fileType < TYPE_PHOTO_DIR ? "_video" : "_photo");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered only after the views exist, because onLoaded leads to updateListView, which
        // uses the adapter and layouts.
        downloader.addListener(getPageName(), this);
        adapter.setShowDownload(true);
        resetFileList();
    }

    @Override
    public void onLoaded(int fileType, List<X1File> dataList) {
        LogUtil.error("onRefreshList--->" + (dataList == null));
        // Results for another type, such as a load started before the type changed, are dropped.
        // The list is assigned here but shown only when the handler processes message 8.
        if (fileType == this.fileType) {
            this.fileList = dataList;
            messageHandler.sendEmptyMessage(8);
        }
    }

    /**
     * 一个文件删除完成后，移除该文件并继续删除下一个选中的文件。
     */
    public void onFileDeleted() {
        // Treats the head of selectedFiles as the file just deleted, since both handleSelected and
        // the previous call requested the head, and removes it from both lists.
        if (!DataUtil.isListEmpty(selectedFiles)) {
            X1File fileInfo = selectedFiles.get(0);
            selectedFiles.remove(fileInfo);
            // 移除列表中对应的条目。
            if (fileList != null) {
                fileList.remove(fileInfo);
            }
        }

        // Either requests the next queued file or, once the queue is empty, updates the adapter,
        // deletes the loader database and asks the host to refresh.
        if (!DataUtil.isListEmpty(selectedFiles)) {
            requestDeleteFile(selectedFiles.get(0));
        } else {
            if (DataUtil.isListEmpty(fileList)) {
                showEmpty();
            }
            if (adapter != null) {
                adapter.setItems(fileList);
            }
            ToastUtils.showToast(R.string.toast_file_delete_success, true);
            downloader.deleteDatabase();
            // 刷新一下列表
            requestRefresh();
        }
    }
}
