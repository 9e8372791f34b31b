/*
 * Downloads the recorder's file database into DATABASE_DIR with a UNDLRunnable on a separate
 * thread. When that succeeds, it queries the CdrFile table for the current mode and turns each row
 * into an X1File with a download URL, thumbnail URL, date and section number. Listeners receive
 * the mode and the resulting list. When the sync fails, they receive the mode and null. The query
 * can also queue today's unsaved "_WON" and "_SOS" videos in MediaDownloadManager if Wi-Fi auto
 * download is enabled.
 */
package com.torneren.V3.car.media.down;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torneren.V3.car.CarConstants;
import com.torneren.V3.car.TornerenApplication;
import com.torneren.V3.car.RecorderPrefs;
import com.torneren.V3.car.provider.Selection;
import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.FormatUtil;
import com.torneren.V3.car.util.ThreadUtil;
import com.torneren.V3.car.util.text.CursorUtils;
import com.torneren.V3.car.util.text.Lists;
import com.torneren.V3.car.util.text.Maps;
import com.meltelin.un.tool.download.UNDLFile;
import com.meltelin.un.tool.download.UNDLRunnable;
import com.meltelin.un.tool.download.UNDLRunnableListener;
import com.meltelin.un.tool.model.X1File;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaFileLoader implements UNDLRunnableListener {

    /**
     * Modes below MODE_PHOTO query video rows. MODE_WONDERFUL and MODE_LOCK also filter on the
     * info column.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_WONDERFUL = 1;
    public static final int MODE_LOCK = 2;
    public static final int MODE_PHOTO = 3;

    private static final String DB_URL = CarConstants.SERVER_URL + "/data/sunxi.db";
    
    private static final String DB_NAME = "file_database.db";
    
    private static final String TABLE_NAME = "CdrFile";
    
    private static final String VALUE_VIDEO = "video";
    private static final String VALUE_WONDERFUL = "wonderful";
    private static final String VALUE_LOCK = "lock";
    private static final String VALUE_PHOTO = "photo";

    /**
     * Only files whose name starts with eight digits are listed. The COMMENTS flag has no effect
     * here because the pattern contains no whitespace.
     */
    private static final String FILE_NAME_REGEX = "^\\d{8}.*";

    private static MediaFileLoader instance;

    private int mode = MODE_NORMAL;

    private Map<String, LoadListener> listeners = Maps.newHashMap();

    private Pattern namePattern = Pattern.compile(FILE_NAME_REGEX, Pattern.COMMENTS);

    private MediaFileLoader() {
    }

    /**
     * The instance is created once, inside a lock taken only while it is still null.
     */
    public static MediaFileLoader getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (MediaFileLoader.class) {
            if (instance == null) {
                instance = new MediaFileLoader();
            }
        }
        return instance;
    }

    public void addListener(String key, LoadListener listener) {
        if (listeners == null) {
            listeners = Maps.newHashMap();
        }
        listeners.put(key, listener);
    }

    public synchronized void startLoad(int mode) {
        // The mode is stored in a field that the later query reads, so calling startLoad again
        // before the sync ends changes the mode used by the earlier sync's result.
        this.mode = mode;
        UNDLFile undlFile = new UNDLFile(DB_NAME, DB_URL, CCGlobal.DATABASE_DIR);

        UNDLRunnable runnable = new UNDLRunnable(undlFile, this);
        ThreadUtil.startThread(runnable);
    }
    
    public synchronized void deleteDatabase() {
        String dbPath = FormatUtil.joinPath(CCGlobal.DATABASE_DIR, DB_NAME);
        File file = new File(dbPath);
        if (file.exists()) {
            file.delete();
        }
    }

    private void onSyncFailed() {
        // Deletes the leftover "_DLTMP" file. Listeners get null rather than an empty list, which
        // lets them tell a failed sync apart from an empty result.
        String dlTmpPath = FormatUtil.joinPath(CCGlobal.DATABASE_DIR, DB_NAME+"_DLTMP");
        File tempFile = new File(dlTmpPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        if (listeners != null) {
            Iterator<Map.Entry<String, LoadListener>> iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                LoadListener listener = iterator.next().getValue();
                listener.onLoaded(mode, null);
            }
        }
    }

    private void queryFiles() {
        List<X1File> fileList = Lists.newArrayList();
        List<X1File> unSavedFiles = Lists.newArrayList();
        String dbPath = FormatUtil.joinPath(CCGlobal.DATABASE_DIR, DB_NAME);
        // Opens the downloaded file, creating an empty database if none is there.
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        if (database != null) {
            Cursor cursor = database.query(TABLE_NAME, null, buildWhereClause(),
                    null, null, null, "time DESC");
            if (!CursorUtils.isEmpty(cursor)) {
                cursor.moveToFirst();
                Map<String, Integer> sectionNumMap = Maps.newHashMap();
                // Sections number dates in the order first seen. Because rows are newest first,
                // the newest date gets 1. Dates D1, D1, D2 get sections 1, 1, 2.
                int section = 1;
                while (!cursor.isAfterLast()) {
                    String fileName = CursorUtils.getString(cursor, "file");
                    X1File x1File = new X1File(fileName);
                    String name = x1File.getName();
                    Matcher matcher = namePattern.matcher(name);
                    if (!matcher.find()) {
                        // The cursor must move before continue, or the loop would read the same
                        // row forever.
                        cursor.moveToNext();
                        continue;
                    }
                    String date = FormatUtil.formatDateFromName(name);
                    // The filesize column is optional. Without it, the size stays at the X1File
                    // default.
                    if (cursor.getColumnIndex("filesize") != -1) {
                        x1File.setSize(CursorUtils.getLong(cursor, "filesize"));
                    }
                    x1File.setUrl(CarConstants.SERVER_URL + fileName);
                    x1File.setThumbUrl(FormatUtil.getThumbUrl(x1File));
                    x1File.setCreateTime(date);
                    if (!sectionNumMap.containsKey(date)) {
                        x1File.setSection(section);
                        sectionNumMap.put(date, section);
                        section++;
                    } else {
                        x1File.setSection(sectionNumMap.get(date));
                    }
                    fileList.add(x1File);
                    // Today's wonderful/SOS videos not yet saved locally are queued for auto download
                    if (x1File.getType() == X1File.TYPE_VIDEO && (fileName.contains("_WON") || fileName.contains("_SOS"))
                            && fileName.contains(getToday())) {
                        if (!isSaved(x1File)) {
                            unSavedFiles.add(x1File);
                        }
                    }
                    cursor.moveToNext();
                }
                sectionNumMap.clear();
            }
            CursorUtils.close(cursor);
            database.close();
        }
        // MediaDownloadManager.addFiles skips files already queued and starts a download if none
        // is running.
        if (RecorderPrefs.isWifiAutoDownload(TornerenApplication.getContext()) && !DataUtil.isListEmpty(unSavedFiles)) {
            MediaDownloadManager.getInstance().addFiles(unSavedFiles);
        }
        if (listeners != null) {
            Iterator<Map.Entry<String, LoadListener>> iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                LoadListener listener = iterator.next().getValue();
                listener.onLoaded(mode, fileList);
            }
        }
    }

    private String getToday() {
        // Uses the device's default time zone. File names are matched against this text with
        // contains.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(new Date());
    }

    /**
     * For example, MODE_LOCK builds type "video" plus info "lock", while MODE_NORMAL filters on
     * type only.
     */
    private String buildWhereClause() {
        String type = mode < MODE_PHOTO ? VALUE_VIDEO : VALUE_PHOTO;
        Selection selection = new Selection("type", type);
        if (mode == MODE_WONDERFUL) {
            selection.add("info", VALUE_WONDERFUL);
        } else if (mode == MODE_LOCK) {
            selection.add("info", VALUE_LOCK);
        }
        return selection.toString();
    }

    /**
     * "_SOS" names are looked up in SOS_DIR before "_WON" names in WONDERFUL_DIR. Any other name
     * is looked up in VIDEO_DIR.
     */
    private boolean isSaved(X1File x1File) {
        String fileName = x1File.getName();
        String filePath;
        if (fileName.contains("_SOS")) {
            filePath = FormatUtil.joinPath(CCGlobal.SOS_DIR, fileName);
        } else if (fileName.contains("_WON")) {
            filePath = FormatUtil.joinPath(CCGlobal.WONDERFUL_DIR, fileName);
        } else {
            filePath = FormatUtil.joinPath(CCGlobal.VIDEO_DIR, fileName);
        }
        File file = new File(filePath);
        return file.exists();
    }

    @Override
    public void downloadRtn(int code, UNDLRunnable undlRunnable) {
        // Code 100 runs the query. Codes 101 and 102 run the failure path. Any other code is
        // ignored and listeners are not called.
        switch (code) {
            case 100:
                queryFiles();
                break;
            case 101:
            case 102:
                onSyncFailed();
                break;
        }
    }

    public interface LoadListener {
        void onLoaded(int mode, List<X1File> fileList);
    }

}
