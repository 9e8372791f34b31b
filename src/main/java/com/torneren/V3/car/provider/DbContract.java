/*
 * Holds the table names, column names, content URIs, MIME types, default sort orders and
 * projections shared by the provider and its callers, with one nested interface per table. Each
 * interface builds its URI and MIME strings once, when it is first used, from
 * TornerenContentProvider.authority. That field must therefore already be set by the provider's
 * onCreate, or the URIs are built from whatever value it holds at that moment.
 */
package com.torneren.V3.car.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.torneren.V3.car.util.text.Preconditions;

public class DbContract {

    public static final String TAG = DbContract.class.getSimpleName();

    /**
     * Private so the contract is reached only through its static members and nested interfaces.
     */
    private DbContract() {
        Preconditions.checkState(false);
    }

    private static Uri buildContentUri(String table) {
        StringBuilder builder = new StringBuilder();
        builder.append(ContentResolver.SCHEME_CONTENT).append("://");
        builder.append(TornerenContentProvider.authority).append("/");
        builder.append(table);
        return Uri.parse(builder.toString());
    }

    /**
     * Example: "vnd.torneren.cursor.dir/obd_result", returned by getType for collection URIs. Item
     * URIs get the ".item" form below.
     */
    private static String buildDirMimeType(String table) {
        StringBuilder builder = new StringBuilder();
        builder.append("vnd.torneren.cursor.dir").append("/");
        builder.append(table);
        return builder.toString();
    }

    /**
     * Returned by the provider's getType for a URI that ends in a numeric row id, e.g.
     * vnd.torneren.cursor.item/obd_result.
     */
    private static String buildItemMimeType(String table) {
        StringBuilder builder = new StringBuilder();
        builder.append("vnd.torneren.cursor.item").append("/");
        builder.append(table);
        return builder.toString();
    }
    /**
     * Columns of obd_info_abstract. ID ("id") is a separate column from the BaseColumns _ID
     * ("_id"), and only _ID is used for item URIs.
     */
    public interface ObdInfoAbstractColumns extends BaseColumns {
        String TABLE_NAME = "obd_info_abstract";

        Uri CONTENT_URI = buildContentUri(TABLE_NAME);

        String CONTENT_TYPE_DIR = buildDirMimeType(TABLE_NAME);

        String CONTENT_TYPE_ITEM = buildItemMimeType(TABLE_NAME);

        String ID = "id";

        String NAME = "name";

        String CONTENT = "content";

        String SORT_ORDER = _ID + " ASC";

        String[] PROJECTION = { _ID, ID, NAME, CONTENT };

    }
    /**
     * The provider uses TABLE_NAME both as the SQLite table name and as the URI path segment, so
     * it must match the table the SQL script creates.
     */
    public interface ObdResultColumns extends BaseColumns {
        String TABLE_NAME = "obd_result";

        Uri CONTENT_URI = buildContentUri(TABLE_NAME);

        String CONTENT_TYPE_DIR = buildDirMimeType(TABLE_NAME);

        String CONTENT_TYPE_ITEM = buildItemMimeType(TABLE_NAME);

        /**
         * 代码*
         */
        String CODE = "code";

        /**
         * OBD字段含义*
         */
        String MEAN = "mean";

        String VALUE = "value";

        /**
         * 子系统*
         */
        String SUB_SYSTEM = "subSystem";

        /**
         * 正常范围*
         */
        String NORMAL_RANGE = "normal_range";

        /**
         * 故障说明*
         */
        String ERROR = "error";

        /**
         * 图标*
         */
        String BG_ID = "bg_id";

        String SUPPORT = "support";

        String SORT_ORDER = _ID + " ASC";

        String[] PROJECTION = { _ID, CODE, MEAN, VALUE, SUB_SYSTEM, NORMAL_RANGE, ERROR, BG_ID, SUPPORT };

    }
    public interface ManufacturerVersionColumns extends BaseColumns {
        String TABLE_NAME = "manufacturer_verion";
        Uri CONTENT_URI = buildContentUri(TABLE_NAME);
        String CONTENT_TYPE_DIR = buildDirMimeType(TABLE_NAME);
        String CONTENT_TYPE_ITEM = buildItemMimeType(TABLE_NAME);

        String MANUFACTURER = "manufacturer";

        String PRODUCT_MODEL = "product_model";

        String PRODUCT_VERSION = "product_version";

        String VERSION_BUILD_TIME = "version_build_time";

        String UPDATE_INFO = "update_info";

        String GPS_VERSION = "gps_version";

        String OBD_VERSION = "obd_version";

        /**
         * Highest _id first, unlike the ascending order of the other two tables.
         */
        String SORT_ORDER = _ID + " DESC";

        String[] PROJECTION = { _ID, MANUFACTURER, PRODUCT_MODEL, PRODUCT_VERSION, VERSION_BUILD_TIME, UPDATE_INFO,
                GPS_VERSION, OBD_VERSION };
    }

}
