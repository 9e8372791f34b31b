/*
 * Maps rows of one content-provider table to entity objects and back. Subclasses supply the URI,
 * projection, default sort order and row conversion, and the shared query, count, insert, replace
 * and delete operations build on them. Reads run a ContentResolver query and turn each cursor row
 * into an entity through fromCursor. Writes queue deletes followed by inserts in one ContentBatch,
 * applied against the subclass URI. Every operation holds the lock passed to the constructor, so
 * callers sharing that lock never interleave reads with batched writes.
 */
package com.torneren.V3.car.provider.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.torneren.V3.car.provider.ContentBatch;
import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.text.CursorUtils;
import com.torneren.V3.car.util.text.Lists;
import com.torneren.V3.car.util.text.Preconditions;

import java.util.List;

abstract public class BaseDao<T> {
	protected final Context context;
	protected final ContentResolver contentResolver;
	/**
	 * Monitor for all reads and writes. The shown subclasses pass their own Class object, so every
	 * instance of one DAO class shares it.
	 */
	protected final Object lock;

	public BaseDao(Context context, Object lock) {
		this.context = Preconditions.checkNotNull(context);
		this.contentResolver = this.context.getContentResolver();
		this.lock = Preconditions.checkNotNull(lock);
	}

	public List<T> query(final String selection, final String[] selectionArgs) {
		return doQuery(selection, selectionArgs, getDefaultOrder());
	}

	protected final List<T> queryOrdered(final String selection,
			final String[] selectionArgs, String order) {
		return doQuery(selection, selectionArgs, order);
	}

	private List<T> doQuery(String selection, String[] selectionArgs,
			String order) {
		// Held across both the query and the reading of the cursor. rawQuery takes the same
		// monitor again, which Java allows because monitors are reentrant.
		synchronized (lock) {
			Cursor cursor = rawQuery(selection, selectionArgs, order);
			try {
				return readAll(cursor);
			} finally {
				CursorUtils.close(cursor);
			}
		}
	}

	private List<T> readAll(Cursor cursor) {
		List<T> rows = Lists.newArrayList();
		if (!CursorUtils.isEmpty(cursor)) {
			// Rewinds to before the first row so the loop reads every row, whatever position the
			// emptiness check left the cursor at.
			cursor.moveToPosition(-1);

			while (cursor.moveToNext()) {
				rows.add(fromCursor(cursor));
			}
		}
		return rows;
	}

	protected Cursor rawQuery(String selection, String[] selectionArgs,
			String order) {

		synchronized (lock) {
			return contentResolver.query(getContentUri(), getProjection(),
					selection, selectionArgs, order);
		}
	}

	protected Cursor rawQueryDefault(final String selection,
			final String[] selectionArgs) {

		return rawQuery(selection, selectionArgs, getDefaultOrder());
	}

	public final int count(final String selection,
			final String[] selectionArgs) {
		synchronized (lock) {

			Cursor cursor = rawQueryDefault(selection, selectionArgs);
			try {
				return CursorUtils.count(cursor);
			} finally {
				CursorUtils.close(cursor);
			}
		}
	}

	public boolean insertAll(List<T> list, String selection,
			String[] selectionArgs) {
		if (DataUtil.isListEmpty(list)) {
			return false;
		}
		boolean ok = true;
		synchronized (lock) {
			// The delete of rows matching selection is queued before the inserts. For example,
			// FacturerVersionDao.add first removes the stored row with the same manufacturer and
			// model, then writes the new one. Null items are skipped.
			ContentBatch batch = new ContentBatch(getContentUri());
			batch.addDelete(selection, selectionArgs);
			for (T e : list) {
				if (e != null)
					batch.addInsert(toContentValues(e));
			}
			ok = batch.apply(context);
		}
		return ok;
	}

	/**
	 * 尝试替换掉指定项
	 * <p>
	 * 如果存在, 会先删除再更新
	 */
	public boolean replaceAll(List<T> list, String selection,
			String[] selectionArgs) {
		if (DataUtil.isListEmpty(list)) {
			return false;
		}
		boolean ok = true;
		synchronized (lock) {
			ContentBatch batch = new ContentBatch(getContentUri());
			// 1. 处理原来已经存在的
			for (T e : list) {
				batch.addDelete(toSelection(e), null);
				// Looked up now, before the batch is applied, so onExisting sees the row as it is
				// stored before this replacement.
				T current = findExisting(e);
				if (current != null)
					onExisting(e, current);
			}
			// 2. 删除指定删除项.
			batch.addDelete(selection, selectionArgs);
			// 3. 重新插入
			for (T e : list) {
				batch.addInsert(toContentValues(e));
			}
			ok = batch.apply(context);
		}
		return ok;
	}

	public int deleteWhere(String selection, String[] args) {
		synchronized (lock) {
			return contentResolver.delete(getContentUri(), selection, args);
		}
	}

	public T findExisting(T item) {
		T current = null;
		synchronized (lock) {
			Cursor cursor = rawQueryDefault(toSelection(item), null);
			try {
				if (CursorUtils.isEmpty(cursor))
					return current;
				cursor.moveToFirst();
				current = fromCursor(cursor);
			} finally {
				CursorUtils.close(cursor);
			}
		}
		return current;
	}

	abstract protected String getDefaultOrder();

	protected abstract String[] getProjection();

	public abstract Uri getContentUri();

	abstract protected T fromCursor(Cursor cursor);

	protected abstract ContentValues toContentValues(T t);

	protected abstract void onExisting(T t, T existed);

	protected abstract String toSelection(T t);

}
