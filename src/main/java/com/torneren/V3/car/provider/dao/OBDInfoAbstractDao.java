/*
 * Stores OBD background entries (id, name, content) in the table at the contract's CONTENT_URI,
 * and looks up the content text for one id. addAll hands the list to BaseDao.insertAll with a null
 * selection, so its delete step and the inserts run in one batch. Reads come back in ascending _id
 * order.
 */
package com.torneren.V3.car.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.torneren.V3.car.model.OBDCheckModel.Background;
import com.torneren.V3.car.provider.DbContract;
import com.torneren.V3.car.provider.Selection;
import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.text.CursorUtils;
import com.torneren.V3.car.util.text.Strings;

import java.util.List;

public class OBDInfoAbstractDao extends BaseDao<Background> implements
		DbContract.ObdInfoAbstractColumns {

	public OBDInfoAbstractDao(Context context) {
		super(context, OBDInfoAbstractDao.class);
	}

	public boolean addAll(List<Background> list) {
		return insertAll(list, null, null);
	}

	/**
	 * Returns an empty string for a null or empty id, when no row has that id, or when the first
	 * match is null. With several matches, the one with the lowest _id wins.
	 */
	public String getContentById(String id) {
		if (Strings.isNullOrEmpty(id))
			return "";

		Selection s = new Selection("id", id);
		List<Background> list = query(s.toString(), null);
		if (!DataUtil.isListEmpty(list)) {
			Background bg = list.get(0);
			return bg == null ? "" : bg.getContent();
		}
		return "";
	}

	// /////////////////////////BaseDao/////////////////

	@Override
	public Uri getContentUri() {
		return CONTENT_URI;
	}

	@Override
	protected String[] getProjection() {
		return PROJECTION;

	}

	@Override
	protected String getDefaultOrder() {
		return BaseColumns._ID + " ASC";
	}

	@Override
	protected Background fromCursor(Cursor cursor) {
		Background b = new Background();
		b.setBgID(CursorUtils.getString(cursor,
				"id"));
		b.setName(CursorUtils.getString(cursor, "name"));
		b.setContent(CursorUtils.getString(cursor,
				"content"));
		return b;
	}

	@Override
	protected ContentValues toContentValues(Background t) {

		ContentValues values = new ContentValues();
		// The entity's bgID goes into the id column, which getContentById matches against.
		values.put("id", t.getBgID());
		values.put("name", t.getName());
		values.put("content", t.getContent());
		return values;
	}

	@Override
	protected void onExisting(Background t, Background existed) {

	}

	@Override
	protected String toSelection(Background t) {
		return null;
	}
}
