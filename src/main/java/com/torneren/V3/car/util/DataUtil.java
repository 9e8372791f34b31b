/*
 * Static helpers that turn strings into numbers with a fallback, test collections and arrays for
 * null or empty, and measure external storage through StatFs. The parse methods catch
 * NumberFormatException and return the supplied default, and each OrZero variant delegates with
 * zero. The storage byte counts each take a fresh StatFs reading, and the text methods format
 * those counts with Android's Formatter.
 */
package com.torneren.V3.car.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.List;
import java.util.Map;

public class DataUtil {

    public static final String tag = DataUtil.class.getSimpleName();

    /**
     * Throws so the class cannot be created even through reflection; every member is static.
     */
    private DataUtil() {
        throw new IllegalStateException("Should not instanitiate this class");
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty or out-of-range input, so
     * "12a" and "3000000000" both return defaultInt.
     */
    public static int parseIntOrDefault(String src, int defaultInt) {
        int parsedInt;
        try {
            parsedInt = Integer.parseInt(src);
        } catch (NumberFormatException e) {
            parsedInt = defaultInt;
        }
        return parsedInt;
    }

    public static int parseIntOrZero(String src) {
        return parseIntOrDefault(src, 0);
    }

    public static long parseLongOrDefault(String src, int defaultLong) {
        long parsedLong;
        try {
            parsedLong = Long.parseLong(src);
        } catch (NumberFormatException e) {
            parsedLong = defaultLong;
        }
        return parsedLong;
    }

    public static long parseLongOrZero(String src) {
        return parseLongOrDefault(src, 0);
    }

    /**
     * A null src skips parsing and keeps defaultFloat; a malformed string prints its stack trace
     * and also keeps the default.
     */
    public static float parseFloatOrDefault(String src, float defaultFloat) {
        float parsedFloat = defaultFloat;
        if (src != null) {
            try {
                parsedFloat = Float.parseFloat(src);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return parsedFloat;
    }

    public static float parseFloatOrZero(String src) {
        return parseFloatOrDefault(src, 0f);
    }

    public static double parseDoubleOrDefault(String src, int defaultDouble) {
        double parsedDouble;
        try {
            parsedDouble = Double.parseDouble(src);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            parsedDouble = defaultDouble;
        }
        return parsedDouble;
    }

    public static double parseDoubleOrZero(String src) {
        return parseDoubleOrDefault(src, 0);
    }

    public static <T> boolean isListEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }

    public static <T, V> boolean isMapEmpty(Map<T, V> map) {
        return map == null || map.isEmpty();
    }

    public static <T> boolean isArrayEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isByteArrayEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /**
     * Removes ASCII control characters but keeps tab, line feed and carriage return; a null or
     * empty array gives null. The bytes are decoded and re-encoded with the platform charset.
     */
    private static byte[] stripControlChars(byte[] bytes) {
        byte[] fixedBytes = null;
        if (!isByteArrayEmpty(bytes)) {
            fixedBytes = new String(bytes).replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]", "")
                .getBytes();
        }
        return fixedBytes;
    }

    public static long getAvailableStorageBytes() {
        File path = Environment.getExternalStorageDirectory();
        long blockSize = 0;
        long availableBlocks = 0;
        // If StatFs rejects the path, both factors stay zero and the method reports 0 bytes.
        try {
            StatFs statFs = new StatFs(path.getPath());
            blockSize = statFs.getBlockSize();
            availableBlocks = statFs.getAvailableBlocks();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Multiplied as longs, e.g. 4096-byte blocks times 1000000 free blocks gives 4096000000.
        return availableBlocks * blockSize;
    }

    public static long getTotalStorageBytes() {
        File path = Environment.getExternalStorageDirectory();
        long blockSize = 0;
        long totalBlocks = 0;
        try {
            StatFs statFs = new StatFs(path.getPath());
            blockSize = statFs.getBlockSize();
            totalBlocks = statFs.getBlockCount();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return totalBlocks * blockSize;
    }

    /**
     * Derived from two separate StatFs readings, total minus available.
     */
    public static long getUsedStorageBytes() {
        return getTotalStorageBytes() - getAvailableStorageBytes();
    }

    /**
     * Formats getAvailableStorageBytes with spaces removed, e.g. "1.5 GB" becomes "1.5GB".
     */
    public static String getAvailableStorageText(Context context) {
        return android.text.format.Formatter.formatFileSize(context,
            getAvailableStorageBytes()).replace(" ", "");
    }

    /**
     * Same formatting as the available-space text, spaces stripped, applied to the total byte
     * count.
     */
    public static String getTotalStorageText(Context context) {
        return android.text.format.Formatter.formatFileSize(context,
            getTotalStorageBytes()).replace(" ", "");
    }

}
