/*
 * Keeps an ordered list of X1File items and drives UNDLTool through them in list order. It reacts
 * to UNDLTool callbacks by removing finished files, moving failed or cancelled ones to the tail
 * marked ERROR, and then starting the next WAIT_ING file. Before each start, the target path must
 * stay inside its base directory and must not exist already. The file then gets a save name with a
 * device suffix, and free space is checked. Callbacks identify files by that save name. Any number
 * of keyed listeners are told about list changes, progress and low storage.
 */
package com.torneren.V3.car.media.down;

import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.FormatUtil;
import com.torneren.V3.car.util.IoUtils;
import com.torneren.V3.car.util.LogUtil;
import com.torneren.V3.car.util.text.Lists;
import com.torneren.V3.car.util.text.Maps;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meltelin.un.tool.download.UNDLFile;
import com.meltelin.un.tool.download.UNDLTool;
import com.meltelin.un.tool.download.UNDLToolCallbackListener;
import com.meltelin.un.tool.model.X1File;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Singleton queue that runs one UNDLTool download at a time. currentFile is set when a file is
 * handed to UNDLTool and by downloadStartRtn, and cleared by every end callback and by cancelAll.
 */
public class MediaDownloadManager implements UNDLToolCallbackListener {

    public interface DownloadListener {
        void onListChanged(List<X1File> files);
        void onProgress(String saveName, float progress, float speed);
        void onStorageLow();
    }

    /**
     * Free space threshold in megabytes. At or below it, startDownload clears the whole queue.
     */
    private static final int MIN_FREE_SPACE_MB = 100;

    private static MediaDownloadManager instance = null;

    /**
     * While this is non-null, startNext starts nothing.
     */
    private X1File currentFile;

    /**
     * getFileList returns this list itself, so the activity and adapter read and flag the same
     * X1File objects.
     */
    private List<X1File> fileList;

    /**
     * Last reported progress fraction. calcSpeed compares each new report against it.
     */
    private float progress = 0;

    /**
     * Created on first addListener. A key that is added again replaces its earlier listener.
     */
    private Map<String, DownloadListener> listeners = null;

    private MediaDownloadManager() {
        resetList();
        UNDLTool.getInstance().setCallbackListener(this);
    }

    public static synchronized MediaDownloadManager getInstance() {
        if (instance == null) {
            instance = new MediaDownloadManager();
        }
        return instance;
    }

    public void addListener(String key, DownloadListener listener) {
        if (listeners == null) {
            listeners = Maps.newHashMap();
        }
        listeners.put(key, listener);
    }

    public void removeListener(String key) {
        if (listeners != null) {
            listeners.remove(key);
        }
    }

    public X1File getCurrentFile() {
        return currentFile;
    }

    public void resetList() {
        if (fileList != null) {
            fileList.clear();
        } else {
            fileList = Lists.newArrayList();
        }
    }

    public List<X1File> getFileList() {
        return fileList;
    }

    public boolean hasFiles() {
        return !DataUtil.isListEmpty(fileList);
    }

    public synchronized void addFile(X1File file) {
        if (fileList == null) {
            fileList = Lists.newArrayList();
        }
        if (file != null) {
            fileList.add(file);
        }
        startNext();
    }

    public synchronized void addFiles(List<X1File> files) {
        if (fileList == null) {
            fileList = Lists.newArrayList();
        }
        if (!DataUtil.isListEmpty(files)) {
            // Removes from the caller's own list any file already queued (by equals) before
            // appending. For example, an input of [A, B] with [A] already queued adds only B.
            files.removeAll(fileList);
            fileList.addAll(files);
        }
        startNext();
    }

    public synchronized void removeFiles(List<X1File> files) {
        if (fileList == null) {
            fileList = Lists.newArrayList();
        }
        if (!DataUtil.isListEmpty(files)) {
            // Stops the running download if it is among the removed files. currentFile is not
            // cleared here. It stays set until a download callback or cancelAll clears it.
            if (currentFile != null && files.contains(currentFile)) {
                UNDLTool.getInstance().exitDownload();
            }
            fileList.removeAll(files);
            notifyListChanged();
        }
    }

    // Starts the first waiting file, unless a download is already running
    public synchronized void startNext() {
        // currentFile is set when the file is handed to the downloader.
        if (!DataUtil.isListEmpty(fileList) && currentFile == null) {
            // Only WAIT_ING entries are started. ERROR entries stay in the list until the activity
            // resets them to WAIT_ING.
            for (X1File file : fileList) {
                if (file != null && file.getDownType() == X1File.DownLoadType.WAIT_ING) {
                    startDownload(file);
                    break;
                }
            }
        }
    }

    public void cancelAll() {
        UNDLTool.getInstance().exitDownload();
        currentFile = null;
        if (fileList != null) {
            fileList.clear();
            notifyListChanged();
        }
    }

    private void startDownload(X1File file) {
        if (file != null) {
            String saveName = file.getName();
            String localPath = getSavePath(file.getType(), saveName);
            // A name that resolves outside its base directory, or a file that already exists
            // locally, is dropped from the queue. The next waiting file is tried through
            // startNext.
            if (!isInsideDir(getBaseDir(file.getType(), saveName), localPath)
                    || new File(localPath).exists()) {
                fileList.remove(file);
                startNext();
            } else {
                // The second check uses the device-suffixed name. For example, "clip_WON.mp4" with
                // a device type of 2 becomes "clip_WON_2.mp4" under WONDERFUL_DIR.
                saveName = buildSaveName(saveName);
                file.setSaveName(saveName);
                localPath = getSavePath(file.getType(), saveName);
                if (!isInsideDir(getBaseDir(file.getType(), saveName), localPath)
                        || new File(localPath).exists()) {
                    fileList.remove(file);
                    startNext();
                } else {
                    // Free bytes are converted to whole megabytes, with the remainder dropped.
                    int freeSpace = (int) (DataUtil.getAvailableStorageBytes() / 1024 / 1024);
                    if (freeSpace <= MIN_FREE_SPACE_MB) {
                        // The queue is emptied before listeners are told, so the following
                        // startNext finds nothing to start.
                        clearAll();
                        notifyStorageLow();
                        startNext();
                    } else {
                        // The save directory is the target path up to its last "/". UNDLTool gets
                        // the directory and the name separately.
                        String saveDir = localPath.substring(0, localPath.lastIndexOf("/"));
                        UNDLFile undlFile = new UNDLFile(saveName, file.getUrl(), saveDir, file.getSize());
                        // currentFile is set before the call, so a start callback that arrives
                        // during downloadFile already sees a running file.
                        currentFile = file;
                        UNDLTool.getInstance().downloadFile(undlFile);
                    }
                }
            }
        }
    }

    private String getSavePath(int fileType, String name) {
        return FormatUtil.joinPath(getBaseDir(fileType, name), name);
    }

    /**
     * The photo type always maps to PHOTO_DIR. For other types, "_SOS" is checked before "_WON",
     * so a name holding both goes to SOS_DIR.
     */
    private String getBaseDir(int fileType, String name) {
        if (fileType == X1File.TYPE_PHOTO) {
            return CCGlobal.PHOTO_DIR;
        }
        if (name.contains("_SOS")) {
            return CCGlobal.SOS_DIR;
        } else if (name.contains("_WON")) {
            return CCGlobal.WONDERFUL_DIR;
        }
        return CCGlobal.VIDEO_DIR;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. Appending the separator stops "/x/video"
     * from matching "/x/video2/f". An IOException counts as outside, so the file is dropped.
     */
    private boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    // Appends the device type to the base name, e.g. "name_1.ext"
    private String buildSaveName(String fileName) {
        LogUtil.error("matchFileName----" + fileName);
        // Only the part before the first dot and the part after it are kept, so "a.b.mp4" becomes
        // "a_1.b". With no device, no suffix is added. A device type of zero or less is written as
        // 1.
        String[] nameArr = fileName.split("\\.");
        StringBuilder builder = new StringBuilder();
        builder.append(nameArr[0]);
        if (CCGlobal.device != null) {
            builder.append("_");
            int devType = CCGlobal.device.getDev_type();
            builder.append(devType > 0 ? devType : 1);
        }
        builder.append(".").append(nameArr[1]);
        return builder.toString();
    }

    /**
     * Matches the save name that startDownload assigned. The callback path is compared as a whole
     * string.
     */
    private X1File findBySaveName(String saveName) {
        if (!DataUtil.isListEmpty(fileList)) {
            for (X1File file : fileList) {
                if (file != null && saveName.equals(file.getSaveName())) {
                    return file;
                }
            }
        }
        return null;
    }

    private void clearAll() {
        fileList.clear();
        notifyListChanged();
    }

    private void removeFinished(X1File file) {
        if (file != null) {
            fileList.remove(file);
            notifyListChanged();
        }
    }

    private void requeueToTail(X1File file) {
        if (file != null) {
            fileList.remove(file);
            fileList.add(file);
            notifyListChanged();
        }
    }

    private void notifyListChanged() {
        if (listeners != null) {
            Iterator<Map.Entry<String, DownloadListener>> iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                DownloadListener listener = iterator.next().getValue();
                listener.onListChanged(fileList);
            }
        }
    }

    private void notifyProgress(String saveName, float progress, float speed) {
        if (listeners != null) {
            Iterator<Map.Entry<String, DownloadListener>> iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                DownloadListener listener = iterator.next().getValue();
                listener.onProgress(saveName, progress, speed);
            }
        }
    }

    private void notifyStorageLow() {
        if (listeners != null) {
            Iterator<Map.Entry<String, DownloadListener>> iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                DownloadListener listener = iterator.next().getValue();
                listener.onStorageLow();
            }
        }
    }

    @Override
    public synchronized void downloadSuccessRtn(String path) {
        progress = 0;
        currentFile = null;
        // The file is removed and the next one started before the thumbnail work. The thumbnail
        // image is loaded synchronously and saved only when its file is missing.
        X1File file = findBySaveName(path);
        removeFinished(file);
        startNext();
        if (file != null) {
            String thumbName = FormatUtil.getThumbFilePath(file.getSaveName());
            if (!IoUtils.isFileExists(thumbName)) {
                IoUtils.saveBitmap(ImageLoader.getInstance().loadImageSync(file.getThumbUrl()), thumbName);
            }
        }
    }

    @Override
    public synchronized void downloadFailRtn(String path) {
        progress = 0;
        currentFile = null;
        X1File file = findBySaveName(path);
        if (file != null) {
            // A failed file is marked ERROR and moved to the tail. startNext skips it, so it is
            // not retried until it is set back to WAIT_ING.
            file.setDownType(X1File.DownLoadType.ERROR);
            requeueToTail(file);
        }
        startNext();
    }

    @Override
    public synchronized void downloadCancelRtn(String path) {
        progress = 0;
        currentFile = null;
        X1File file = findBySaveName(path);
        if (file != null) {
            // Handled exactly like a failure: the file is kept in the list as ERROR at the tail.
            file.setDownType(X1File.DownLoadType.ERROR);
            requeueToTail(file);
        }
        startNext();
    }

    @Override
    public synchronized void downloadProgressRtn(String path, float progress) {
        // Speed is computed before this.progress is updated, so it measures the gap from the
        // previous report.
        float speed = calcSpeed(path, progress);
        notifyProgress(path, progress, speed);
        this.progress = progress;
    }

    @Override
    public synchronized void downloadStartRtn(String path) {
        // If the save name matches no queued file, currentFile becomes null. startNext may then
        // hand another waiting file to UNDLTool.
        currentFile = findBySaveName(path);
        if (currentFile != null) {
            currentFile.setDownType(X1File.DownLoadType.DOWN_ING);
        } else {
            startNext();
        }
        progress = 0;
    }

    @Override
    public synchronized void downloadallSuccess(String path) {
        currentFile = null;
        progress = 0;
        // Empties the whole queue at once and notifies listeners.
        clearAll();
    }

    // Kilobytes downloaded since the previous progress report
    private float calcSpeed(String path, float progress) {
        X1File file = findBySaveName(path);
        float speed = 0;
        // Returns 0 for an unknown file or for progress that did not rise. For a size of
        // 1,048,576, progress going from 0.50 to 0.60 gives 104857.6, divided by 1024 is 102.4.
        if (file != null && progress > this.progress) {
            speed = (progress - this.progress) * file.getSize();
            return speed/1024;
        }
        return 0;
    }

}
