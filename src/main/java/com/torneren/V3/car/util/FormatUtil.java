/*
 * Builds display strings for file sizes, durations and dates, plus file names and thumbnail
 * locations. getThumbUrl prefers a thumbnail already under CCGlobal.THUMB_DIR, located by
 * getThumbFilePath, and otherwise derives a remote one from the file's URL. formatDateFromName
 * reads a yyyyMMdd prefix and joins its parts with localized year, month and day strings from the
 * application context. Date and number formatting use the default locale and time zone.
 */
package com.torneren.V3.car.util;

import android.content.Context;

import com.torneren.V3.car.TornerenApplication;
import com.torneren.V3.car.R;
import com.torneren.V3.car.util.text.Strings;
import com.meltelin.un.tool.model.X1File;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtil {

    public FormatUtil() {
    }

    public static String getTodayDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(new Date());
    }

    /**
     * Produces a name of the form yyyyMMdd_adas.db, so each calendar day gets its own file name.
     */
    public static String getAdasDbName() {
        StringBuilder builder = new StringBuilder(getTodayDate());
        builder.append("_adas.db");
        return builder.toString();
    }

    public static String joinPath(String head, String tail) {
        StringBuilder builder = new StringBuilder(head);
        builder.append(File.separator).append(tail);
        return builder.toString();
    }

    public static String getThumbUrl(X1File file) {
        String thumbFilePath;
        String thumbUrl = null;
        if (file == null) {
            return "";
        }
        thumbFilePath = getThumbFilePath(file.getName());
        // A local copy wins and is returned as a file URI; only otherwise is the remote path
        // rewritten.
        if(new File(thumbFilePath).exists()){
            thumbUrl = "file:///"+thumbFilePath;
        } else {
            String remoteThumbUrl = file.getUrl();
            int head2Insert = remoteThumbUrl.lastIndexOf("/") + 1;
            int tail2Remove = remoteThumbUrl.lastIndexOf(".");
            StringBuilder builder = new StringBuilder(remoteThumbUrl);
            // Deleting the extension before inserting keeps tail2Remove valid, since the insert
            // lies before it and would shift it; e.g. "/DCIM/a.mp4" becomes
            // "/DCIM/.thumb/a_net.jpg".
            builder.delete(tail2Remove, remoteThumbUrl.length());
            builder.insert(head2Insert, ".thumb/");
            builder.append("_net.jpg");
            thumbUrl = builder.toString();
        }
        return thumbUrl;
    }

    public static String getThumbFilePath(String fileName) {
        // checkDir is called on the thumbnail directory before the path is built; the result is
        // THUMB_DIR/<fileName>_thumb.jpg.
        CCGlobal.checkDir(CCGlobal.THUMB_DIR);
        StringBuilder builder = new StringBuilder(CCGlobal.THUMB_DIR);
        builder.append(File.separator).append(fileName).append("_thumb.jpg");
        return builder.toString();
    }

    /**
     * Picks the unit from binary thresholds and prints up to two decimals, e.g. 1536 becomes
     * "1.5KB" and 500 becomes "500B".
     */
    public static String formatFileSize(long size) {
        if (size < 1024L) {
            return String.valueOf(size) + "B";
        } else if (size < 1048576L) {
            return (new DecimalFormat("###0.##")).format((float) size / 1024.0F)
                + "KB";
        } else if (size < 1073741824L) {
            return (new DecimalFormat("###0.##")).format((float) size / 1048576.0F)
                + "MB";
        } else {
            return (new DecimalFormat("#######0.##")).format((float) size / 1.07374182E9F)
                + "GB";
        }
    }

    /**
     * size is in bytes; above 1024 MB it switches to gigabytes, rounding to two decimals via
     * round(x*100)/100, e.g. 1610612736 gives "1.5G" while exactly 1073741824 stays "1024.0M".
     */
    public static String formatSizeGbOrMb(long size) {
        float floatSize = size / 1024f / 1024f;
        if (floatSize > 1024f) {
            return Math.round(floatSize / 1024f * 100) / 100f + "G";
        }
        return Math.round(floatSize * 100) / 100f + "M";
    }

    public static String formatMegabytes(long size) {
        float floatSize = (float) (size / 1024.0 / 1024.0);
        return Math.round(floatSize * 100) / 100f + "M";
    }

    /**
     * Input is already in megabytes: 512 prints "512MB", 2048 prints "2.0GB".
     */
    public static String formatMbOrGb(long sizeMb) {
        if (sizeMb < 1024) {
            return sizeMb + "MB";
        }
        float gb = (float) (sizeMb / 1024.0);
        return Math.round(gb * 100) / 100f + "GB";
    }

    public static String formatDateFromName(String fileName) {
        String dateInfo = null;
        if (!Strings.isNullOrEmpty(fileName)) {
            String[] names = fileName.split("_");
            // The guard matters because a name made only of underscores, such as "_", splits to an
            // empty array.
            if (!DataUtil.isArrayEmpty(names)) {
                dateInfo = names[0];
            }
        }
        int dateInfoLength = 8;
        // Shorter or missing prefixes are returned unchanged, or as null; the day part takes every
        // character from index 6 on.
        if (dateInfo != null && dateInfo.length() >= dateInfoLength) {
            Context context = TornerenApplication.getContext();
            StringBuilder builder = new StringBuilder();
            String year = context.getString(R.string.year);
            String month = context.getString(R.string.month);
            String day = context.getString(R.string.day);
            builder.append(dateInfo.substring(0, 4)).append(year).append(
                dateInfo.substring(4, 6)).append(month).append(
                dateInfo.substring(6, dateInfo.length())).append(day);
            dateInfo = builder.toString();
        }
        return dateInfo;
    }

    public static String formatSecondsDecimal(long milliseconds, int decimalLength) {
        float seconds = milliseconds / 1000f;
        DecimalFormat format;
        // Three or more asks for three decimals; any value of 1 or below, zero included, gives
        // one, e.g. 1234 ms with 2 gives "1.23".
        if (decimalLength >= 3) {
            format = new DecimalFormat("0.000");
        } else if (decimalLength == 2) {
            format = new DecimalFormat("0.00");
        } else {
            format = new DecimalFormat("0.0");
        }
        return format.format(seconds);
    }

    /**
     * time is in seconds; 3725.5 gives "01:02:05.5" and 75.5 gives "01:15.5", with seconds padded
     * to two digits.
     */
    public static String formatMinutesSeconds(float time) {
        long minutes = (long) (time / 60);
        long hours = minutes / 60;
        float seconds = time - minutes * 60;
        DecimalFormat format = new DecimalFormat("00.0");
        if (hours > 0) {
            return String.format("%02d:%02d:%s", hours, minutes % 60, format.format(seconds));
        }
        return String.format("%02d:%s", minutes, format.format(seconds));
    }

    /**
     * 3725 seconds gives "01:02:05"; under an hour the hour field is dropped, e.g. 125 gives
     * "02:05".
     */
    public static String formatDuration(long seconds) {
        long sec = seconds % 60;
        long min = seconds / 60;
        long hour = min / 60;
        min = min % 60;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, min, sec);
        }
        return String.format("%02d:%02d", min, sec);
    }
}
