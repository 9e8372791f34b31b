/*
 * Measures and deletes the app's cache data: the cache, databases and app_webview directories, the
 * CCGlobal.DATABASE_DIR directory and, optionally, files ending in "_DLTMP" under
 * CCGlobal.MAIN_DIR. getCacheSize and clearCache visit the same locations under the same
 * keepTempFiles flag, and both consult isProtectedName. Further static helpers empty the top level
 * of the cache and thumbnail folders, delete downloaded APKs not newer than the installed build,
 * and remove WebView databases, preferences and directories.
 */
package com.torneren.V3.car.more.setting;

import android.content.Context;

import com.torneren.V3.car.CarConstants;
import com.torneren.V3.car.TornerenApplication;
import com.torneren.V3.car.util.FormatUtil;
import com.torneren.V3.car.util.LogUtil;
import com.torneren.V3.car.util.ScreenUtils;
import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.text.Strings;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;

public class CacheCleaner {

    /**
     * 获取缓存文件大小字符串
     */
    public static String getCacheSize(boolean keepTempFiles) {
        // Sizes are summed in bytes across all locations and formatted only once at the end. For
        // example, 2,000,000 and 500,000 bytes are passed to formatFileSize as 2,500,000.
        long dataSize = 0;
        Context context = TornerenApplication.getContext();
        dataSize += getDirSize(getCacheDirectory(context));
        dataSize += getDirSize(getDatabasesDirectory(context));
        dataSize += getDirSize(getWebViewDirectory(context));
        dataSize += getDirSize(new File(CCGlobal.DATABASE_DIR));
        // With keepTempFiles true, the "_DLTMP" files are left out of the total, matching what
        // clearCache skips under the same flag.
        if (!keepTempFiles) {
            dataSize += getDltmpSize(new File(CCGlobal.MAIN_DIR));
        }

        return FormatUtil.formatFileSize(dataSize);
    }

    /**
     * 手动清理缓存文件
     *
     * @return 清理结果，true为清理成功，false为清理失败
     */
    public static boolean clearCache(boolean keepTempFiles) {
        boolean success = false;
        // File.delete reports failure by returning false rather than throwing. Only an exception,
        // not a file that stayed, makes this method return false.
        try {
            LogUtil.error("start clear cache");
            Context context = TornerenApplication.getContext();
            deleteUnprotected(getCacheDirectory(context));
            deleteUnprotected(getDatabasesDirectory(context));
            deleteUnprotected(getWebViewDirectory(context));
            deleteUnprotected(new File(CCGlobal.DATABASE_DIR));
            if (!keepTempFiles) {
                deleteDltmp(new File(CCGlobal.MAIN_DIR));
            }
            LogUtil.error("end clear cache");

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * 获取App缓存文件目录
     */
    private static File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }

    private static File getDatabasesDirectory(Context context) {
        return new File("/data/data/" + context.getPackageName() + "/databases");
    }

    private static File getSharedPrefsDirectory(Context context) {
        return new File("/data/data/" + context.getPackageName() + "/shared_prefs");
    }

    private static File getWebViewDirectory(Context context) {
        return new File("/data/data/" + context.getPackageName() + "/app_webview");
    }

    /**
     * 获取目录大小（不含保护文件）
     */
    private static long getDirSize(File file) {
        // Recursive byte count of regular files. A null path, a plain file passed at the top
        // level, or a directory whose listFiles returns null all count as 0.
        long dirSize = 0;
        if (file == null) {
            return dirSize;
        }
        if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            if (fileList == null) {
                return dirSize;
            }
            for (File sub : fileList) {
                // Protected names are skipped for files and directories alike, so nothing inside a
                // protected-named directory is counted.
                if (isProtectedName(sub.getName())) {
                    continue;
                }

                if (sub.isFile()) {
                    dirSize += sub.length();
                } else if (sub.isDirectory()) {
                    dirSize += getDirSize(sub);
                }
            }
        }
        return dirSize;
    }

    /**
     * Counts only files whose name ends with "_DLTMP", at any depth. Directories are entered
     * without any name check.
     */
    private static long getDltmpSize(File file) {
        long dltmpSize = 0;
        if (file != null && file.isDirectory()) {
            File[] files = file.listFiles();
            if (!DataUtil.isArrayEmpty(files)) {
                for (File f : files) {
                    if (f.isFile()) {
                        if (f.getName().endsWith("_DLTMP")) {
                            dltmpSize += f.length();
                        }
                    } else if (f.isDirectory()) {
                        dltmpSize += getDltmpSize(f);
                    }
                }
            }
        }
        return dltmpSize;
    }

    /**
     * 是否为保护文件
     */
    private static boolean isProtectedName(String name) {
        // This is a substring match. "backup.apk.old" and "x_torneren_data.db" are protected too.
        return name != null && (name.contains("torneren_data") ||
                name.contains("torneren_recorder_info") ||
                name.contains("com.android.opengl.shaders_cache") ||
                name.contains(".apk"));
    }

    /**
     * 删除文件缓存
     */
    public static void deleteUnprotected(File dir) {
        // Only files are checked against isProtectedName and deleted. Every directory is entered,
        // even one with a protected name, and no directory is removed itself. A null or missing
        // path does nothing.
        if (dir != null && dir.exists()) {
            if (dir.isFile()) {
                if (!isProtectedName(dir.getName())) {
                    dir.delete();
                }
            } else if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (!DataUtil.isArrayEmpty(files)) {
                    for (int i = 0; i < files.length; i++) {
                        deleteUnprotected(files[i]);
                    }
                }
            }
        }
    }

    /**
     * 递归删除 _DLTMP 文件
     */
    private static void deleteDltmp(File file) {
        // Follows the same walk as deleteUnprotected but picks files by the "_DLTMP" suffix.
        // Directories are left in place.
        if (file != null && file.exists()) {
            if (file.isFile()) {
                if (file.getName().endsWith("_DLTMP")) {
                    file.delete();
                }
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (!DataUtil.isArrayEmpty(files)) {
                    for (int i = 0; i < files.length; i++) {
                        deleteDltmp(files[i]);
                    }
                }
            }
        }
    }

    /**
     * 删除缓存的文件
     */
    public static void clearCacheFiles() {
        // Only files directly in CCGlobal.CACHE_DIR are deleted; subdirectories and their contents
        // are left.
        File cacheFolder = new File(CCGlobal.CACHE_DIR);
        if (cacheFolder.exists()) {
            File[] files = cacheFolder.listFiles();
            if (!DataUtil.isArrayEmpty(files)) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 删除过期的APK文件（下载的版本不大于当前版本）
     */
    public static void deleteOutdatedApks(Context context) {
        File downFolder = new File(CCGlobal.DOWNLOAD_DIR);
        File[] files = null;

        if (downFolder.exists()) {
            files = downFolder.listFiles();
        }
        if (!DataUtil.isArrayEmpty(files)) {
            for (File file : files) {
                String name = file.getName();
                // Files without ".apk" anywhere in the name are skipped. For the rest, every
                // CarConstants.FILE_PREFIX and ".apk" occurrence is stripped and the remainder is
                // read as a version code.
                if (Strings.isNullOrEmpty(name) || !name.contains(".apk")) {
                    continue;
                }
                name = name.replace(CarConstants.FILE_PREFIX, "");
                name = name.replace(".apk", "");
                // A remainder that cannot be parsed becomes 0. For example, with installed code
                // 25, FILE_PREFIX + "24.apk" yields 24 and is deleted, while FILE_PREFIX +
                // "26.apk" yields 26 and is kept.
                int version = DataUtil.parseIntOrDefault(name, 0);
                if (ScreenUtils.getAppVersionCode(context) >= version) {
                    file.delete();
                }
            }
        }
    }

    /**
     * 删除缩略图
     */
    public static void clearThumbs() {
        // Like clearCacheFiles, this deletes only files directly in CCGlobal.THUMB_DIR.
        File thumbFiles = new File(CCGlobal.THUMB_DIR);
        if (thumbFiles.exists()) {
            File[] files = thumbFiles.listFiles();
            if (!DataUtil.isArrayEmpty(files)) {
                for (File file : files) {
                    if (file.isFile())
                        file.delete();
                }
            }
        }
    }

    /**
     * 删除WebView相关数据
     */
    public static void clearWebViewData(Context context) {
        // Context.deleteDatabase returns false for a name that is not present, so missing
        // databases are passed over.
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webview.db-shm");
        context.deleteDatabase("webview.db-wal");
        context.deleteDatabase("webviewCache.db");
        context.deleteDatabase("webviewCookiesChromium.db");
        context.deleteDatabase("webviewCookiesChromiumPrivate.db");

        // Both directories go through deleteUnprotected, so protected names survive here too.
        deleteUnprotected(CacheCleaner.getWebViewDirectory(context));
        deleteUnprotected(CacheCleaner.getCacheDirectory(context));

        File prefsDir = CacheCleaner.getSharedPrefsDirectory(context);
        // Only this one preferences file is removed; other files in shared_prefs are untouched.
        File webViewPrefs = new File(prefsDir, "WebViewChromiumPrefs.xml");
        if (webViewPrefs.exists()) {
            webViewPrefs.delete();
        }
    }
}
