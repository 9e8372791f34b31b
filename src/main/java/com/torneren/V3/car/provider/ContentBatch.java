/*
 * Collects insert, update and delete operations for one content URI and sends them to that URI's
 * provider in a single applyBatch call. Operations run in the order they were added. The list is
 * kept after apply, so clear must be called before the batch is reused for new work. When the URI
 * belongs to this package's provider, the whole batch runs in one database transaction.
 */
package com.torneren.V3.car.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;

import com.torneren.V3.car.util.text.Lists;
import com.torneren.V3.car.util.text.Preconditions;

import java.util.ArrayList;

public class ContentBatch {

    /**
     * Holds operations in the order they were added; apply hands this same list to the resolver.
     */
    private final ArrayList<ContentProviderOperation> operations = Lists.newArrayList();

    private final Uri uri;

    public ContentBatch(Uri uri) {
        this.uri = Preconditions.checkNotNull(uri);
    }

    public void clear() {
        operations.clear();
    }

    /**
     * Unlike the other add methods, this one has no null check. With a null selection on a
     * collection URI, the provider deletes every row of the table.
     */
    public void addDelete(String selection, String[] selectionArgs) {
        Builder builder = ContentProviderOperation.newDelete(uri);
        builder.withSelection(selection, selectionArgs);
        operations.add(builder.build());
    }

    /**
     * A null values argument is skipped without notice rather than queued.
     */
    public void addInsert(ContentValues values) {
        if (values != null) {
            Builder builder = ContentProviderOperation.newInsert(uri);
            builder.withValues(values);
            operations.add(builder.build());
        }
    }

    public void addUpdateById(long id, ContentValues values) {
        if (values != null) {
            // Appends the id to the batch URI, e.g. .../obd_result with id 7 becomes
            // .../obd_result/7, which the provider matches as an item and limits to _id=7.
            Builder builder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(uri, id));
            builder.withValues(values);
            operations.add(builder.build());
        }
    }

    public void addUpdate(ContentValues values, String selection, String[] selectionArgs) {
        if (values != null) {
            Builder builder = ContentProviderOperation.newUpdate(uri);
            builder.withValues(values);
            builder.withSelection(selection, selectionArgs);
            operations.add(builder.build());
        }
    }

    /**
     * Returns false instead of throwing when the provider call or any operation fails; the error
     * is only printed.
     */
    public boolean apply(Context context) {
        ContentResolver resolver = context.getContentResolver();

        try {
            resolver.applyBatch(uri.getAuthority(), operations);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return false;
    }
}
