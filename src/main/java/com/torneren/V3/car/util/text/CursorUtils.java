package com.torneren.V3.car.util.text;

import android.database.Cursor;

/**
 * Cursor helpers. Columns are looked up by name; null cursors are allowed where noted.
 */
public class CursorUtils {

    private CursorUtils() {
    }

    /**
     * True for a null cursor or one with no rows.
     */
    public static boolean isEmpty(Cursor cursor) {
        return cursor == null || cursor.getCount() <= 0;
    }

    /**
     * Null and already closed cursors are ignored.
     */
    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Row count, 0 for a null cursor.
     */
    public static int count(Cursor cursor) {
        return cursor == null ? 0 : cursor.getCount();
    }

    public static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    public static long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }
}
