/*
 * Lists videos or photos that are already saved on the phone. loadFiles asks the LoaderManager for
 * a LocalFileLoader under a new id on each call. That loader scans the video, SOS,
 * wonderful-moment or photo directories on a background thread, turns each file into an X1File
 * with a thumbnail URL and a date section, and returns the list. onFilesLoaded sorts the result by
 * name, copies it into fileList and shows either the grid or the empty state. Deleting removes
 * each selected file and its thumbnail from storage; sharing only warns when nothing is selected.
 */
package com.torneren.V3.car.media;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.torneren.V3.car.R;
import com.torneren.V3.car.WrappedAsyncTaskLoader;
import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.FormatUtil;
import com.torneren.V3.car.util.text.Lists;
import com.torneren.V3.car.util.text.Maps;
import com.torneren.V3.car.widget.TornerenLoadingLayout;
import com.torneren.V3.car.widget.ToastUtils;
import com.meltelin.un.tool.model.X1File;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MediaLocalFileFragment extends AbsMediaFileFragment implements LoaderManager.LoaderCallbacks<List<X1File>> {

    private static final String TAG = "MediaLocalFileFragment";

    /**
     * Each call uses a new id, so initLoader creates a fresh loader instead of returning the
     * previous result. The previous loader is destroyed first unless it is still loading.
     */
    private int loaderId = 0;

    /**
     * While true, onCreateLoader returns null. onFilesLoaded clears it, and so does a change of
     * type, whose new load replaces the running one.
     */
    private boolean loading = false;

    public static MediaLocalFileFragment newInstance(int fileType) {
        MediaLocalFileFragment fragment = new MediaLocalFileFragment();
        Bundle args = new Bundle();
        args.putInt(AbsMediaFileFragment.FILE_TYPE_ARG, fileType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Local files need no download, so the adapter's download display is turned off.
        adapter.setShowDownload(false);
    }

    @Override
    protected void configureLoadingLayout(TornerenLoadingLayout loadingLayout) {
        if (loadingLayout != null) {
            loadingLayout.setErrorImageResource(R.mipmap.icon_local_file_empty);
            loadingLayout.setErrorTipsResource(R.string.media_list_empty_local);
        }
    }

    @Override
    public void loadFiles(int fileType) {
        // A type change shows the loading view and clears loading, so onCreateLoader builds a
        // loader for the new type.
        if (this.fileType != fileType) {
            showLoading();
            loading = false;
        }
        this.fileType = fileType;
        try {
            if (!loading) {
                // With loaderId at 3, this destroys loader 2; on the first call the id is -1, for
                // which no loader exists.
                getLoaderManager().destroyLoader(loaderId - 1);
            }
            // Post-increment: this load uses the current id, and the next call sees it as loaderId
            // - 1.
            getLoaderManager().initLoader(loaderId++, null, this);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    protected void handleSelected() {
        // Deletes each selected file and then its thumbnail, located by file name through
        // FormatUtil; files that don't exist are skipped. selectedFiles must be non-null here.
        for (X1File file : selectedFiles) {
            File originFile = new File(file.getLocation());
            if (originFile.exists()) {
                originFile.delete();
            }
            String name = originFile.getName();
            String thumbPath = FormatUtil.getThumbFilePath(name);
            File thumbFile = new File(thumbPath);
            if (thumbFile.exists()) {
                thumbFile.delete();
            }
        }

        // 删除列表项。
        removeDeletedFiles();
    }

    private void removeDeletedFiles() {
        // An already null or empty list also shows the empty view.
        if (!DataUtil.isListEmpty(fileList)) {
            fileList.removeAll(selectedFiles);
            adapter.setItems(fileList);
            if (fileList.size() == 0) {
                showEmpty();
            }
        } else {
            showEmpty();
        }
        resetSelection();
        ToastUtils.showToast(R.string.toast_file_delete_success, true);
        requestRefresh();
    }

    @Override
    protected void shareSelected() {
        // Only warns when nothing is selected; a non-empty selection leads to no action in this
        // method.
        if (DataUtil.isListEmpty(selectedFiles)) {
            ToastUtils.showToast(R.string.toast_file_share_list_empty, false);
        }
    }

    /**
     * A name containing "WON" or "SOS" anywhere counts; a null file gives false.
     */
    private boolean isWonderfulOrSos(X1File file) {
        boolean result = false;
        String fileName;

        if (file != null) {
            fileName = file.getName();
            if (fileName.contains("WON") || fileName.contains("SOS")) {
                // 精彩时刻或SOS视频。
                result = true;
            }
        }
        return result;
    }

    @Override
    protected boolean isLocalMode() {
        return true;
    }

    /**
     * 当前页面名称
     */
    @Override
    protected String getPageName() {
        return TAG + (fileType < TYPE_PHOTO_DIR ? "_video" : "_photo");
    }

    @Override
    public Loader<List<X1File>> onCreateLoader(int id, Bundle args) {
        // Returns a loader only while none is running; a call made while loading is true gets
        // null.
        if (!loading) {
            loading = true;
            return new LocalFileLoader(getActivity(), fileType);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<List<X1File>> loader, List<X1File> data) {
        onFilesLoaded(loader, data);
    }

    public void onFilesLoaded(Loader<List<X1File>> loader, List<X1File> data) {
        // A null or empty result shows the empty state and leaves fileList as it was, yet the
        // adapter still receives that data.
        if (DataUtil.isListEmpty(data)) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.showError();
            gridView.setVisibility(View.GONE);
            refreshLayout.setEnabled(false);
        } else {
            // 排序。
            Collections.sort(data, fileComparator);
            updateFileList(data);
            loadingLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            refreshLayout.setEnabled(true);
        }

        // Cleared here so the next loadFiles destroys this loader before starting another.
        loading = false;
        refreshLayout.setRefreshing(false);
        adapter.setItems(data);
    }

    @Override
    public void onLoaderReset(Loader<List<X1File>> loader) {
    }

    /**
     * Keeps the same fileList object when one exists and replaces its contents.
     */
    private void updateFileList(List<X1File> data) {
        if (fileList == null) {
            fileList = Lists.newArrayList(data);
        } else {
            fileList.clear();
            fileList.addAll(data);
        }
    }

    /**
     * 本地文件列表加载器。
     */
    private static class LocalFileLoader extends WrappedAsyncTaskLoader<List<X1File>> {


        /**
         * 文件类型。
         * <ol>
         * <li>{@link AbsMediaFileFragment#TYPE_ALL}:所有视频。</li>
         * <li>{@link AbsMediaFileFragment#TYPE_WONDERFUL}:精彩时刻视频。</li>
         * <li>{@link AbsMediaFileFragment#TYPE_SOS}:SOS紧急录像。</li>
         * <li>{@link AbsMediaFileFragment#TYPE_PHOTO_DIR}:照片。</li>
         * </ol>
         */
        private int fileType;

        /**
         * The type is fixed at construction; a new type needs a new loader, which loadFiles
         * provides through a fresh id.
         */
        public LocalFileLoader(Context context, int fileType) {
            super(context);
            this.fileType = fileType;
        }

        @Override
        public List<X1File> loadInBackground() {
            return loadFiles();
        }

        public List<X1File> loadFiles() {
            // Stays null when the chosen directories hold no files; onFilesLoaded treats null and
            // empty alike.
            List<X1File> result = null;
            // 检查各个视频与照片文件目录，如果不存在则创建，确保其存在。
            CCGlobal.checkDir(CCGlobal.VIDEO_DIR);
            CCGlobal.checkDir(CCGlobal.SOS_DIR);
            CCGlobal.checkDir(CCGlobal.WONDERFUL_DIR);
            CCGlobal.checkDir(CCGlobal.PHOTO_DIR);
            File av_dir = new File(CCGlobal.VIDEO_DIR);
            File sos_dir = new File(CCGlobal.SOS_DIR);
            File wonderful_dir = new File(CCGlobal.WONDERFUL_DIR);
            List<File> fileVec = Lists.newArrayList();
            File[] files_av;
            List<File> fileAvVec = null;
            File[] files_sos;
            List<File> fileSosVec = null;
            File[] files_wonderful;
            List<File> fileWonFulVec = null;
            // File.listFiles returns null on an I/O error or when the path is not a directory, so
            // each array is checked before it is wrapped.
            if (av_dir.exists() && null != (files_av = av_dir.listFiles()) && files_av.length > 0) {
                fileAvVec = Arrays.asList(files_av);
            }
            if (sos_dir.exists() && null != (files_sos = sos_dir.listFiles()) && files_sos.length > 0) {
                fileSosVec = Arrays.asList(files_sos);
            }
            if (wonderful_dir.exists() && null != (files_wonderful = wonderful_dir.listFiles()) && files_wonderful.length > 0) {
                fileWonFulVec = Arrays.asList(files_wonderful);
            }
            List<X1File> inVec = Lists.newArrayList();
            // TYPE_ALL joins the video, SOS and wonderful directories in that order; photo mode
            // lists PHOTO_DIR, which only that case reads.
            switch (fileType) {
                case TYPE_ALL:
                    // 所有文件
                    if (!DataUtil.isListEmpty(fileAvVec)) {
                        fileVec.addAll(fileAvVec);
                    }
                    if (!DataUtil.isListEmpty(fileSosVec)) {
                        fileVec.addAll(fileSosVec);
                    }
                    if (!DataUtil.isListEmpty(fileWonFulVec)) {
                        fileVec.addAll(fileWonFulVec);
                    }
                    break;
                case TYPE_WONDERFUL:
                    // 精彩时刻文件
                    if (!DataUtil.isListEmpty(fileWonFulVec)) {
                        fileVec.addAll(fileWonFulVec);
                    }
                    break;
                case TYPE_SOS:
                    // 紧急视频文件
                    if (!DataUtil.isListEmpty(fileSosVec)) {
                        fileVec.addAll(fileSosVec);
                    }
                    break;
                case TYPE_PHOTO_DIR:
                    // 拍摄照片文件。
                    File photo_dir;
                    photo_dir = new File(CCGlobal.PHOTO_DIR);
                    if (photo_dir.exists() && !DataUtil.isArrayEmpty(photo_dir.listFiles())) {
                        fileVec.addAll(Arrays.asList(photo_dir.listFiles()));
                    }
                    break;
                default:
                    break;
            }
            if (!DataUtil.isListEmpty(fileVec)) {
                for (File file : fileVec) {
                    // Paths containing "_DLTMP" are skipped; of the rest, the video modes keep
                    // only videos and photo mode keeps only photos.
                    if (!file.getPath().contains("_DLTMP")) {
                        X1File fileModel = new X1File(file);

                        int tempFileType = fileModel.getType();
                        String thumbImagePath = "file:///" + FormatUtil.getThumbFilePath(file.getName());
                        fileModel.setThumbUrl(thumbImagePath);
                        if (fileType != TYPE_PHOTO_DIR) {
                            // 视频列表
                            if (tempFileType == X1File.TYPE_VIDEO) {
                                inVec.add(fileModel);
                            }
                        } else {
                            // 照片
                            if (tempFileType == X1File.TYPE_PHOTO) {
                                inVec.add(fileModel);
                            }
                        }
                    }
                }

                // 计算相同日期分组，用于在每个之前加入分组横向显示条目。
                int size = inVec.size();
                String date;
                X1File fileModel;
                // Sections number distinct dates in first-seen order starting at 1: dates D1, D1,
                // D2, D1 give sections 1, 1, 2, 1. Dates are parsed from file names, and the list
                // is not sorted yet at this point.
                int index = 1;
                // key=日期, value=分组序号。
                Map<String, Integer> indexMap = Maps.newHashMap();
                for (int i = 0; i < size; i++) {
                    fileModel = inVec.get(i);
                    date = FormatUtil.formatDateFromName(fileModel.getName());
                    fileModel.setCreateTime(date);

                    if (!indexMap.containsKey(date)) {
                        indexMap.put(date, index);
                        fileModel.setSection(index);
                        index++;
                    } else {
                        fileModel.setSection(indexMap.get(date));
                    }
                }
                result = inVec;
            }
            return result;
        }
    }
}
