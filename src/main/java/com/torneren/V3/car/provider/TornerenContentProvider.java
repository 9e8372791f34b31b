/*
 * Serves the three DbContract tables through content URIs. Each URI is mapped to a table and to
 * collection or single-row mode before the matching SQLite call runs. onCreate sets the shared
 * authority first, then registers routes and gets the singleton helper; the database itself is
 * opened on first use and kept. Item URIs add an _id condition to the selection, writes that
 * change rows notify observers, and applyBatch wraps a whole batch in one transaction.
 */
package com.torneren.V3.car.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.torneren.V3.car.util.text.Maps;
import com.torneren.V3.car.util.text.Preconditions;
import com.torneren.V3.car.util.text.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TornerenContentProvider extends ContentProvider {

    public static final String TAG = TornerenContentProvider.class.getSimpleName();

    private TornerenSQliteOpenHelper dbHelper;

    /**
     * Opened once in getDatabase; it is volatile alongside the synchronized getter so that every
     * thread sees the opened instance.
     */
    private volatile SQLiteDatabase database;

    /**
     * Static because DbContract and UriRoute read it when building URIs and matcher entries; it is
     * null until onCreate runs.
     */
    public static String authority;

    @Override
    public boolean onCreate() {
        // Must come before registerUris, which builds matcher entries and DbContract constants
        // from this value.
        authority = getContext().getPackageName() + ".provider";

        registerUris();
        dbHelper = TornerenSQliteOpenHelper.getInstance(getContext());
        return true;
    }

    /**
     * Synchronized so two threads arriving at once open the writable database only once.
     */
    private synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase database = getDatabase();
        database.beginTransaction();
        try {
            // The base implementation calls this provider's insert, update and delete, which use
            // the same database object and so run inside this transaction. An exception skips
            // setTransactionSuccessful and rolls the whole batch back.
            ContentProviderResult[] results = super.applyBatch(operations);
            database.setTransactionSuccessful();
            return results;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public String getType(Uri uri) {
        UriRoute route = UriRoute.match(uri);
        // An unregistered URI gives null. Otherwise the type follows the mode just set by match,
        // e.g. .../obd_result/7 gives the item type.
        return route != null ? route.getMimeType() : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        UriRoute route = UriRoute.match(uri);
        Preconditions.checkState(route != null);
        return insertRow(uri, route.table, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        UriRoute route = UriRoute.match(uri);
        Preconditions.checkState(route != null);
        // An item URI such as .../obd_result/7 is narrowed to that one row, whatever selection the
        // caller passed.
        if (route.getMode() == UriRoute.MODE_ITEM) {
            selection = buildIdSelection(uri, selection);
        }

        Preconditions.checkState(!Strings.isNullOrEmpty(route.table));
        return getDatabase().query(route.table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        UriRoute route = UriRoute.match(uri);
        Preconditions.checkState(route != null);
        if (route.getMode() == UriRoute.MODE_ITEM) {
            selection = buildIdSelection(uri, selection);
        }
        return updateRows(uri, route.table, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        UriRoute route = UriRoute.match(uri);
        Preconditions.checkState(route != null);
        if (route.getMode() == UriRoute.MODE_ITEM) {
            selection = buildIdSelection(uri, selection);
        }
        return deleteRows(uri, route.table, selection, selectionArgs);
    }

    private Uri insertRow(Uri uri, String table, ContentValues values) {
        Preconditions.checkNotNull(uri);
        SQLiteDatabase db = getDatabase();

        long rowId = db.insert(table, null, values);
        Uri returnUri = ContentUris.withAppendedId(uri, rowId);
        if (returnUri != null) {
            // Notifies the new row's URI, while update and delete notify the URI they were given.
            getContext().getContentResolver().notifyChange(returnUri, null);
        }
        return returnUri;
    }

    private int updateRows(Uri uri, String table, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getDatabase();
        int count = db.update(table, values, selection, selectionArgs);
        // Observers are told only when at least one row changed.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private int deleteRows(Uri uri, String table, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getDatabase();
        int count = db.delete(table, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private void notifyChange(Uri uri) {
        ContentResolver cr = this.getContext().getContentResolver();
        cr.notifyChange(uri, null);
    }

    /**
     * Parses the trailing id and adds "_id=<id>". With no caller selection, .../obd_result/7 gives
     * "_id=7"; otherwise the id condition is added to the caller's selection through Selection.
     */
    private String buildIdSelection(Uri uri, String selection) {
        long id = ContentUris.parseId(uri);
        String selectionOutcome;
        if (Strings.isNullOrEmpty(selection)) {
            // _ID comes from BaseColumns, so this names the same _id column for every table.
            selectionOutcome = DbContract.ManufacturerVersionColumns._ID + "=" + id;
        } else {
            Selection select = new Selection(selection);
            select.add(DbContract.ManufacturerVersionColumns._ID + "=" + id);
            selectionOutcome = select.toString();
        }
        return selectionOutcome;
    }

    /**
     * Each constructor call registers its route. The order fixes the codes: manufacturer_verion
     * gets 1 and 2, obd_result gets 3 and 4, and obd_info_abstract gets 5 and 6.
     */
    private void registerUris() {

        new UriRoute(DbContract.ManufacturerVersionColumns.TABLE_NAME, DbContract.ManufacturerVersionColumns.CONTENT_TYPE_DIR,
                DbContract.ManufacturerVersionColumns.CONTENT_TYPE_ITEM);

        new UriRoute(DbContract.ObdResultColumns.TABLE_NAME, DbContract.ObdResultColumns.CONTENT_TYPE_DIR,
                DbContract.ObdResultColumns.CONTENT_TYPE_ITEM);

        new UriRoute(DbContract.ObdInfoAbstractColumns.TABLE_NAME, DbContract.ObdInfoAbstractColumns.CONTENT_TYPE_DIR,
                DbContract.ObdInfoAbstractColumns.CONTENT_TYPE_ITEM);

    }
    /**
     * One table's pair of URI patterns, its two MIME types and the matcher codes that choose
     * between them. All routes share the static matcher and code map.
     */
    private static class UriRoute {
        private final String table;
        private final String mimeTypeCollection;
        private final int collectionCode;
        private final String mimeTypeItem;
        private final int itemCode;
        /**
         * Starts at MODE_NONE for a thread that has not yet matched this route.
         */
        private final ThreadLocal<Integer> mode = new ThreadLocal<Integer>() {
            @Override
            protected Integer initialValue() {
                return MODE_NONE;
            }
        };
        public static final int MODE_NONE = 0;
        public static final int MODE_COLLECTION = 1;
        public static final int MODE_ITEM = 2;


        private static final HashMap<Integer,UriRoute> routes = Maps.newHashMap();
        /**
         * Each route takes two consecutive codes, counting up from 1.
         */
        private static final AtomicInteger nextCode = new AtomicInteger(1);
        private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        private UriRoute(String table, String mimeTypeCollection, String mimeTypeItem) {
            this.table = table;
            this.mimeTypeCollection = mimeTypeCollection;
            collectionCode = nextCode.getAndIncrement();
            this.mimeTypeItem = mimeTypeItem;
            itemCode = nextCode.getAndIncrement();

            register(this);
        }

        public String getMimeType() {
            String mimeType;
            switch (mode.get()) {
                case MODE_COLLECTION: {
                    mimeType = mimeTypeCollection;
                    break;
                }
                case MODE_ITEM: {
                    mimeType = mimeTypeItem;
                    break;
                }
                default: {
                    mimeType = null;
                    break;
                }
            }
            return mimeType;
        }

        public int getMode() {
            return mode.get();
        }

        /**
         * The mode is kept per thread on the shared route instance, so getMode reflects the most
         * recent match call on that table made by the calling thread.
         */
        public static UriRoute match(Uri contentUri) {
            int code = matcher.match(contentUri);
            // A URI that matches nothing gives NO_MATCH, which has no entry in the map, so null is
            // returned and no mode is changed.
            UriRoute route = routes.get(code);
            if (route != null) {
                if (code == route.collectionCode) {
                    route.mode.set(MODE_COLLECTION);
                } else if (code == route.itemCode) {
                    route.mode.set(MODE_ITEM);
                } else {
                    route.mode.set(MODE_NONE);
                }
            }
            return route;
        }


        private static void register(UriRoute route) {
            routes.put(route.collectionCode, route);
            routes.put(route.itemCode, route);
            // Both codes map to the same route, so match can find it from either one.
            addRoute(matcher, authority, route.table, route.collectionCode, route.itemCode);
        }

        private static void addRoute(UriMatcher matcher, String authority, String table, int collectionCode, int itemCode) {
            matcher.addURI(authority, table, collectionCode);
            // '#' matches only a numeric segment, so .../obd_result/7 is an item while
            // .../obd_result/abc matches nothing.
            matcher.addURI(authority, table + "/#", itemCode);
        }
    }
}
