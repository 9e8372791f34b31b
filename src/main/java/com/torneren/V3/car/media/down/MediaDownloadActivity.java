/*
 * Shows the download queue held by MediaDownloadManager, lets the user select rows in an edit mode
 * and delete them, and re-queues a failed row when it is tapped. The activity registers as a
 * manager listener in onResume and removes itself in onPause, so list, progress and storage
 * callbacks reach it only while it is resumed. Selection is stored in two places: the selected
 * flag on each X1File and the selectedFiles list. Each selection method updates both. Deleting a
 * set that includes the running download first asks for confirmation.
 */
package com.torneren.V3.car.media.down;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torneren.V3.car.TornerenBaseActivity;
import com.torneren.V3.car.R;
import com.torneren.V3.car.dialog.ConfirmDialog;
import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.util.text.Lists;
import com.torneren.V3.car.widget.TornerenHeadView;
import com.torneren.V3.car.widget.TornerenLoadingLayout;
import com.torneren.V3.car.widget.ToastUtils;
import com.meltelin.un.tool.download.UNDLTool;
import com.meltelin.un.tool.model.X1File;
import com.meltelin.un.tool.util.CCGlobal;

import java.util.List;

public class MediaDownloadActivity extends TornerenBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, MediaDownloadManager.DownloadListener {
    private static final String TAG = MediaDownloadActivity.class.getName();

    private MediaDownloadManager downloadManager;

    private TornerenHeadView headView;
    private TornerenLoadingLayout loadingLayout;
    private ListView listView;
    private MediaDownloadAdapter adapter;
    /**
     * Files picked in edit mode. They are compared by equals in retainAll, contains and remove.
     * Created in onCreate and reused afterwards.
     */
    private List<X1File> selectedFiles;

    /**
     * Tracks whether the select button currently means "deselect all". Only selectAll sets it to
     * true.
     */
    private boolean allSelected = false;
    private boolean editMode = false;

    private TextView selectButton;

    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_download);
        initViews();
        // Creates selectedFiles before any click or list callback can reach it.
        resetSelection();
        // The first call builds the manager, which registers itself with UNDLTool as its callback.
        downloadManager = MediaDownloadManager.getInstance();
    }

    private void initViews() {
        headView = ViewUtil.findView(this, R.id.head_view);
        headView.setLeftClickListener(this);
        headView.setRightClickListener(this);

        listView = ViewUtil.findView(this, R.id.download_listview);
        adapter = new MediaDownloadAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        loadingLayout = ViewUtil.findView(this, R.id.loading_layout);
        selectButton = ViewUtil.findView(this, R.id.file_select_button);
        selectButton.setOnClickListener(this);
        ViewUtil.setOnClickListener(this, R.id.file_delete_button, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are keyed by TAG, so adding again on each resume replaces the previous entry
        // instead of adding a duplicate.
        downloadManager.addListener(TAG, this);
        updateList(downloadManager.getFileList());
        // Starts the first waiting file if nothing is downloading yet. Files queued while the
        // activity was paused get picked up here.
        downloadManager.startNext();
        UNDLTool.getInstance().onResumeDownload();
    }

    /**
     * An empty or null list shows the error state and hides the bottom bar. A non-empty list gives
     * the adapter the manager's own list. The bottom bar is left untouched in that case.
     */
    private void updateList(List<X1File> files) {
        if (DataUtil.isListEmpty(files)) {
            headView.setRightDetailVisible(View.INVISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.showError();
            listView.setVisibility(View.GONE);
            ViewUtil.setVisibility(this, R.id.download_bottom_layout, View.GONE);
        } else {
            headView.setRightStr(R.string.file_download_edit);
            loadingLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.setItems(files);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        downloadManager.removeListener(TAG);
    }

    @Override
    public void onListChanged(List<X1File> files) {
        if (!DataUtil.isListEmpty(files)) {
            if (!DataUtil.isListEmpty(selectedFiles)) {
                selectedFiles.retainAll(files);
            }
        }
        updateList(files);
    }

    @Override
    public void onProgress(String saveName, float progress, float speed) {
        if (adapter != null) {
            String speedText;
            if (speed >= 1024) {
                speedText = getString(R.string.file_download_speed_M, speed / 1024F);
            } else {
                speedText = getString(R.string.file_download_speed_KB, speed);
            }
            adapter.updateProgress(progress, speedText);
        }
    }

    private void resetSelection() {
        if (selectedFiles == null) {
            selectedFiles = Lists.newArrayList();
        } else {
            selectedFiles.clear();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left_button:
                onBackClick();
                break;
            case R.id.head_right_tv:
                onRightClick();
                break;
            case R.id.file_select_button:
                // The button toggles between select-all and deselect-all, and its label is swapped
                // in each branch.
                if (allSelected) {
                    deselectAll();
                } else {
                    selectAll();
                }
                break;
            case R.id.file_delete_button:
                onDeleteClick();
                break;
        }
    }

    private void onBackClick() {
        if (editMode) {
            exitEditMode();
        } else {
            finish();
        }
    }

    private void selectAll() {
        // Marks every queued file and makes selectedFiles hold each of them once. The adapter is
        // given the manager's own list.
        List<X1File> files = downloadManager.getFileList();
        if (files != null) {
            for (X1File file : files) {
                file.setSelected(true);
            }
            selectedFiles.clear();
            selectedFiles.addAll(files);
            selectButton.setText(R.string.file_download_not_select_all);
            adapter.setItems(files);
            allSelected = true;
        }
    }

    private void deselectAll() {
        // Clears the flags on every queued file and empties selectedFiles, so the row checkboxes
        // and the list stay in step.
        List<X1File> files = downloadManager.getFileList();
        if (files != null) {
            for (X1File file : files) {
                file.setSelected(false);
            }
            selectedFiles.clear();
            selectButton.setText(R.string.file_download_select_all);
            adapter.setItems(files);
            allSelected = false;
        }
    }

    /**
     * Returns true only when a download is running and its file is among the selected ones.
     */
    private boolean isCurrentSelected() {
        X1File file = downloadManager.getCurrentFile();
        return file != null && selectedFiles.contains(file);
    }

    /**
     * With nothing selected, a toast is shown. If the running file is selected, removal waits for
     * the dialog. Otherwise the selected files are removed at once and edit mode is left.
     */
    private void onDeleteClick() {
        if (!DataUtil.isListEmpty(selectedFiles)) {
            if (isCurrentSelected()) {
                showCancelDialog();
            } else {
                downloadManager.removeFiles(selectedFiles);
                exitEditMode();
            }
        } else {
            ToastUtils.show(R.string.toast_file_delete_list_empty, false);
        }
    }

    /**
     * Leaving edit mode also clears every file's selected flag. Rows entered later in edit mode
     * therefore start unchecked.
     */
    private void exitEditMode() {
        headView.setRightStr(R.string.file_download_edit);
        ViewUtil.setVisibility(this, R.id.download_bottom_layout, View.GONE);
        clearSelection();
        selectButton.setText(R.string.file_download_select_all);
        allSelected = false;
        adapter.setEditMode(false);
        editMode = false;
    }

    private void enterEditMode() {
        headView.setRightStr(R.string.torneren_cancel);
        ViewUtil.setVisibility(this, R.id.download_bottom_layout, View.VISIBLE);
        adapter.setEditMode(true);
        editMode = true;
    }

    private void onRightClick() {
        // If the queue is empty, edit mode is forced off and the header is reset, so the user
        // cannot enter edit mode with nothing to edit.
        if (DataUtil.isListEmpty(downloadManager.getFileList())) {
            editMode = false;
            headView.setRightStr(R.string.file_download_edit);
            ToastUtils.show(R.string.file_downloading_list_empty, false);
        } else {
            if (editMode) {
                exitEditMode();
            } else {
                enterEditMode();
            }
        }
    }

    private void clearSelection() {
        resetSelection();
        List<X1File> files = downloadManager.getFileList();
        if (files != null) {
            for (X1File file : files) {
                file.setSelected(false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        X1File file = (X1File) adapterView.getItemAtPosition(position);
        if (file != null) {
            // In edit mode, a tap flips the row's flag and adds the file to or removes it from
            // selectedFiles.
            if (editMode) {
                if (selectedFiles == null) {
                    selectedFiles = Lists.newArrayList();
                }
                if (file.isSelected()) {
                    file.setSelected(false);
                    selectedFiles.remove(file);
                } else {
                    file.setSelected(true);
                    selectedFiles.add(file);
                }
                adapter.notifyDataSetChanged();
            } else if (!CCGlobal.isOffLineMode && file.getDownType() == X1File.DownLoadType.ERROR) {
                // Retry a failed download by putting it back into the waiting queue
                file.setDownType(X1File.DownLoadType.WAIT_ING);
                // startNext hands the file to UNDLTool only if no other download is running.
                // Otherwise the file waits for the running one to end.
                downloadManager.startNext();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode, Back leaves edit mode instead of closing the screen. Returning false skips
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && editMode) {
            exitEditMode();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStorageLow() {
        ToastUtils.show(R.string.file_download_storage_unenough, false);
    }

    /**
     * One dialog instance is reused. Its listeners are set again on every show.
     */
    private void showCancelDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this);
        }
        confirmDialog.show();
        // Not cancelable, so only the two buttons close it and each one ends edit mode.
        confirmDialog.setCancelable(false);
        confirmDialog.setContentText(R.string.file_download_cancel_tips);
        confirmDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                // The manager asks UNDLTool to stop the running file before removing the selected
                // files from the queue.
                downloadManager.removeFiles(selectedFiles);
                exitEditMode();
            }
        });
        confirmDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                exitEditMode();
            }
        });
    }
}
