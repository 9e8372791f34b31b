/*
 * Base for the media file grid screens: it builds a swipe-refresh layout holding a sticky-header
 * grid and a loading view, loads files through the subclass's loadFiles, and lets the user either
 * open a file or, after a long press, pick files in edit mode. The selection lives in
 * selectedFiles and in each file's editing flag. toggleFileSelection, selectAll, deselectAll and
 * endEditing keep the two in step and report counts through MediaFileListener. That listener is
 * found by casting the host context in onAttach and cleared in onDetach. Loading starts from
 * onResume, from setUserVisibleHint when the list is empty, or from a pull to refresh. Opening a
 * photo hands fileList over through CarConstants.cachedFiles and reads it back in
 * onActivityResult, while opening a video remembers that file so a RESULT_OK can remove it from
 * the adapter.
 */
package com.torneren.V3.car.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torneren.V3.car.TornerenApplication;
import com.torneren.V3.car.BaseFragment;
import com.torneren.V3.car.CarConstants;
import com.torneren.V3.car.R;
import com.torneren.V3.car.media.view.ShowPhotosActivity;
import com.torneren.V3.car.media.view.ShowVideoActivity;
import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.util.text.Lists;
import com.torneren.V3.car.widget.TornerenLoadingLayout;
import com.torneren.V3.car.widget.stickygridview.StickyGridHeadersGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.meltelin.un.tool.model.X1File;

import java.util.Comparator;
import java.util.List;

/**
 * 媒体文件列表页基类。
 * <p/>
 * 该类提供了对文件模式（多选模式/非多选模式）、文件类型（视频/照片）的处理。
 */
public abstract class AbsMediaFileFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * 文件类型-照片文件。
     */
    public static final int TYPE_PHOTO = 0x1001;

    /**
     * 文件类型-视频文件。
     */
    public static final int TYPE_VIDEO = 0x1002;

    /**
     * Bundle key under which newInstance stores TYPE_PHOTO or TYPE_VIDEO; onCreate reads it with
     * TYPE_VIDEO as the default.
     */
    protected static final String FILE_TYPE_ARG = "AbsMediaFileFragment.file.type";

    /**
     * 所有文件。
     */
    protected static final int TYPE_ALL = 0;
    /**
     * 精彩时刻文件。
     */
    protected static final int TYPE_WONDERFUL = TYPE_ALL + 1;
    /**
     * SOS紧急文件。
     */
    protected static final int TYPE_SOS = TYPE_ALL + 2;
    /**
     * 拍摄照片。
     */
    protected static final int TYPE_PHOTO_DIR = TYPE_ALL + 3;
    /**
     * FRAGMENT中，文件的模式。
     */
    protected int fileType = TYPE_ALL;
    /**
     * View fields set in onCreateView; they are null before it runs, which is why showLoading,
     * showEmpty and refreshAdapter check them.
     */
    protected SwipeRefreshLayout refreshLayout;
    protected StickyGridHeadersGridView gridView;
    protected MediaFileAdapter adapter;
    protected TornerenLoadingLayout loadingLayout;
    /**
     * 当前列表文件集合。
     */
    protected List<X1File> fileList;
    /**
     * 当前被选中的文件。
     */
    protected List<X1File> selectedFiles;
    /**
     * 当前播放的文件。
     */
    private X1File playingFile;
    /**
     * Host activity when it implements MediaFileListener, else null; requestRefresh,
     * notifySelectionChanged and notifyEditMode skip the call when it is null.
     */
    private MediaFileListener listener;
    /**
     * 文件比较器。以文件名进行比较。
     */
    protected Comparator<X1File> fileComparator = new Comparator<X1File>() {
        @Override
        public int compare(X1File left, X1File right) {
            return compareFiles(left, right);
        }

        public int compareFiles(X1File left, X1File right) {
            if (left != null && right != null) {
                return right.getName().compareTo(left.getName());
            }
            return 0;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachToActivity(context);
    }

    /**
     * Only a context implementing MediaFileListener is kept; otherwise listener stays null and
     * edit-mode, selection and refresh events are dropped.
     */
    private void attachToActivity(Context context) {
        if (context instanceof MediaFileListener) {
            listener = (MediaFileListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument only tells photo from non-photo: TYPE_PHOTO maps to the TYPE_PHOTO_DIR list
        // mode, while a missing bundle, a missing key or TYPE_VIDEO leaves fileType at TYPE_ALL.
        if (getArguments() != null && getArguments().getInt(FILE_TYPE_ARG, TYPE_VIDEO) == TYPE_PHOTO) {
            fileType = TYPE_PHOTO_DIR;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_file_list, container, false);

        refreshLayout = ViewUtil.findView(view, R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        // Pull to refresh starts disabled; the subclasses enable it once a load returns a
        // non-empty list.
        refreshLayout.setEnabled(false);
        setRefreshColors(refreshLayout);
        gridView = ViewUtil.findView(view, R.id.file_gird_view);
        adapter = new MediaFileAdapter(TornerenApplication.getContext());
        gridView.setAdapter(adapter);

        loadingLayout = ViewUtil.findView(view, R.id.file_loading_view);
        configureLoadingLayout(loadingLayout);

        // Pauses Universal Image Loader while the grid is scrolled or flung, so thumbnails load
        // once the grid settles.
        gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        return view;
    }

    /**
     * Hook for subclasses to set the empty-state image and text; the base does nothing.
     */
    protected void configureLoadingLayout(TornerenLoadingLayout loadingLayout) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the inherited userVisible flag is set; the notifyDataSetChanged after
        // it redraws rows even when no load runs.
        if (userVisible) {
            loadFiles(fileType);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    protected void requestRefresh() {
        if (listener != null) {
            listener.onRefreshRequested();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // setUserVisibleHint can arrive before the fragment is attached, so isAdded() gates
            // the load.
            if (isAdded() && isListEmpty()) {
                // 当对用户可见、已添加且列表为空时加载数据
                loadFiles(fileType);
            }
        }
    }

    /**
     * 显示加载中页面
     */
    protected void showLoading() {
        // Leaves the grid's visibility unchanged; showEmpty and the subclasses' load handlers are
        // what hide or show the grid.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.showLoading();
        }
    }

    /**
     * 显示空列表页面
     */
    protected void showEmpty() {
        if (gridView != null) {
            gridView.setVisibility(View.GONE);
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.showError();
        }
    }

    /**
     * 切换编辑模式。
     */
    protected void setEditMode(boolean editMode) {
        // Leaving edit mode empties selectedFiles here, and pull to refresh is disabled whichever
        // way the mode switches; endEditing, reached through exitEditMode, turns refresh back on.
        if (!editMode && !DataUtil.isListEmpty(selectedFiles)) {
            selectedFiles.clear();
        }
        refreshLayout.setEnabled(false);
        adapter.setEditMode(editMode);
    }

    /**
     * 加载指定类型的数据。
     * @param fileType 指定文件类型：{@link #TYPE_ALL}.
     */
    protected abstract void loadFiles(int fileType);

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Null before any selection has been made, reported as 0.
     */
    public int getSelectedCount() {
        return selectedFiles == null ? 0 : selectedFiles.size();
    }

    /**
     * 重置选择的文件列表
     */
    public void resetSelection() {
        // Reuses the existing list when there is one, so a reference returned by getSelectedFiles
        // sees it emptied; then reports zero selected and not all selected.
        if (selectedFiles != null) {
            selectedFiles.clear();
        } else {
            selectedFiles = Lists.newArrayList();
        }
        notifySelectionChanged(0, false);
    }

    /**
     * 切换全选/取消全选。
     */
    public void toggleSelectAll() {
        if (!DataUtil.isListEmpty(fileList)) {
            // Compares against the full list: with 10 files and 3 selected, 3 < 10 selects all;
            // with all 10 selected it deselects all. A null or empty fileList does nothing.
            int size = selectedFiles == null ? 0 : selectedFiles.size();
            boolean selectAll = size < fileList.size();
            if (selectAll) {
                selectAll();
            } else {
                deselectAll();
            }
        }
    }

    /**
     * 全选。
     */
    protected void selectAll() {
        if (!DataUtil.isListEmpty(fileList)) {
            // Sets each file's editing flag, which toggleFileSelection reads as the selected
            // state, then replaces any earlier selection with the whole list.
            for (X1File file : fileList) {
                file.setEditing(true);
            }
            if (selectedFiles == null) {
                selectedFiles = Lists.newArrayList();
            } else {
                selectedFiles.clear();
            }
            selectedFiles.addAll(fileList);
            notifySelectionChanged(selectedFiles.size(), true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 取消全选。
     */
    protected void deselectAll() {
        // Does nothing and sends no notification when nothing is selected.
        if (!DataUtil.isListEmpty(selectedFiles)) {
            for (X1File file : selectedFiles) {
                file.setEditing(false);
            }
            selectedFiles.clear();
            notifySelectionChanged(selectedFiles.size(), false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 选择状态发生变化。
     */
    protected void notifySelectionChanged(int selectedCount, boolean allSelected) {
        if (listener != null) {
            listener.onSelectionChanged(selectedCount, allSelected);
        }
    }

    public List<X1File> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * 结束编辑模式。
     */
    public void exitEditMode() {
        // Skips everything when the view was never built, since endEditing uses refreshLayout.
        if (adapter != null) {
            endEditing();
            adapter.setEditMode(false);
        }
    }

    /**
     * <p>停止编辑。
     * <p>操作完成，清空编辑中标示。
     */
    private void endEditing() {
        // Turns pull to refresh back on after setEditMode disabled it, then clears the editing
        // flag of each selected file; selectedFiles itself keeps its items.
        refreshLayout.setEnabled(true);
        if (!DataUtil.isListEmpty(selectedFiles)) {
            for (X1File file : selectedFiles) {
                file.setEditing(false);
            }
        }
    }

    /**
     * 列表是否为空。
     * @return true:列表为空;false:列表非空。
     */
    public boolean isListEmpty() {
        // Counts as empty before onCreateView has built the adapter, so an early visibility hint
        // still loads once the fragment is added.
        return adapter == null || adapter.isEmpty();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In edit mode a tap toggles the file's selection; otherwise it opens the file. A null
        // item at the position is ignored.
        if (adapter != null) {
            X1File file = adapter.getItem(position);
            if (file != null) {
                if (adapter.isEditMode()) {
                    toggleFileSelection(file);
                } else {
                    openFile(file, position);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press only asks the host to enter edit mode; the adapter is not switched here.
        // Returning true consumes the press so no click follows it.
        if (!adapter.isEditMode()) {
            notifyEditMode(true);
        }
        return true;
    }

    /**
     * 编辑模式变化通知。
     */
    protected void notifyEditMode(boolean isEdit) {
        if (listener != null) {
            listener.onEditModeChanged(isEdit);
        }
    }

    /**
     * 选中&不选中文件。
     */
    private void toggleFileSelection(X1File file) {
        boolean selectAll;
        if (selectedFiles == null) {
            selectedFiles = Lists.newArrayList();
        }

        // The file's editing flag is its selected state: a selected file is unmarked and removed,
        // an unselected one is marked and appended.
        if (file.isEditing()) {
            file.setEditing(false);
            selectedFiles.remove(file);
        } else {
            file.setEditing(true);
            selectedFiles.add(file);
        }

        // All-selected is a count comparison against fileList: 5 of 5 gives true, 4 of 5 gives
        // false.
        selectAll = selectedFiles.size() >= fileList.size();
        notifySelectionChanged(selectedFiles.size(), selectAll);
        adapter.notifyDataSetChanged();
    }

    /**
     * 打开文件。
     * 如果是照片文件，则启动相册浏览模式显示；
     * 如果是视频文件，则启动视频播放页面显示。
     */
    private void openFile(X1File file, int position) {
        // Photos open a viewer that gets the whole list through the static
        // CarConstants.cachedFiles plus the tapped position; videos open a player that gets only
        // the tapped file.
        if (file.getType() == X1File.TYPE_PHOTO) {
            CarConstants.cachedFiles = fileList;
            Intent intent = new Intent(getActivity(), ShowPhotosActivity.class);
            intent.putExtra(X1File.PARAM_INDEX, position);
            intent.putExtra(ShowPhotosActivity.LOCAL_FILE_KEY, isLocalMode());
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            // Request code 4097 marks the photo viewer and 4098 the video player; onActivityResult
            // branches on these two codes.
            startActivityForResult(intent, 4097);
        } else {
            // Remembered so that a RESULT_OK from the player can remove this file from the
            // adapter.
            playingFile = file;
            Intent intent = new Intent(getActivity(), ShowVideoActivity.class);
            intent.putExtra(X1File.PARAM_URLS, file);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(intent, 4098);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4097) {
                // The list is read back from the shared static rather than kept, and it replaces
                // both fileList and the adapter's items.
                fileList = CarConstants.cachedFiles;
                adapter.setItems(fileList);
            } else if (requestCode == 4098) {
                // Removes the played file from the adapter when the player returned RESULT_OK.
                adapter.removeItem(playingFile);
            }
        }
    }

    @Override
    public void onRefresh() {
        // A pull to refresh reloads the current list mode.
        loadFiles(fileType);
    }

    /**
     * 是否为加载本地视频模式。
     */
    protected abstract boolean isLocalMode();

    /**
     * 处理已被选择的文件。
     */
    protected abstract void handleSelected();

    /**
     * 分享文件。
     * 将已选中的文件加入到下载列表。
     */
    protected abstract void shareSelected();

    /**
     * Callbacks to the host activity for edit-mode changes, selection counts and refresh requests.
     */
    public interface MediaFileListener {

        /**
         * 编辑模式变化。
         * @param isEdit true:进入编辑模式;false:退出编辑模式。
         */
        void onEditModeChanged(boolean isEdit);

        /**
         * 选择状态发生改变。
         * @param count 当前已选择的文件数。
         * @param isSelectAll true:全选;false:未全选。
         */
        void onSelectionChanged(int count, boolean isSelectAll);

        /**
         * 需要刷新列表。
         */
        void onRefreshRequested();

    }

}
