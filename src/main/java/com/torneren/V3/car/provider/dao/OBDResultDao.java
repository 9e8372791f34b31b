/*
 * Stores OBD check results, each with code, meaning, value, normal range, error flag, background
 * id and support flag, grouped by an integer subSystem. Queries filter by subSystem and return
 * rows in ascending _id order, so the first result of a subsystem is the earliest stored one.
 * countErrors combines a whole-table count with a filtered query. addAll writes through
 * BaseDao.insertAll with a null selection.
 */
package com.torneren.V3.car.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.torneren.V3.car.model.OBDCheckResult;
import com.torneren.V3.car.provider.DbContract;
import com.torneren.V3.car.provider.Selection;
import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.text.CursorUtils;

import java.util.List;

public class OBDResultDao extends BaseDao<OBDCheckResult> implements
		DbContract.ObdResultColumns {

	public OBDResultDao(Context context) {
		super(context, OBDResultDao.class);
	}

	public List<OBDCheckResult> getAll() {
		return query(null, null);
	}

	public List<OBDCheckResult> getBySubSystem(int subSystem) {
		Selection s = new Selection("subSystem", subSystem);
		return query(s.toString(), null);
	}

	public OBDCheckResult getFirstBySubSystem(int subSystem) {

		// Returns null rather than an empty result when the subsystem has no rows.
		List<OBDCheckResult> list = getBySubSystem(subSystem);
		if (!DataUtil.isListEmpty(list)) {
			return list.get(0);
		} else {
			return null;
		}
	}

	public int countErrors(int subSystem) {
		// An empty table short-circuits to 0 without running the filtered query. Otherwise the
		// rows of the subsystem with a nonzero error column are counted: for example, three rows
		// with error 0, 2 and 5 give 2.
		if (countAll() <= 0)
			return 0;

		Selection s = new Selection("subSystem", subSystem);
		s.and("error!=0");
		List<OBDCheckResult> list = query(s.toString(), null);
		return list == null ? -1 : list.size();
	}

	public boolean addAll(List<OBDCheckResult> list) {
		return insertAll(list, null, null);
	}

	public int countAll() {
		return count(null, null);
	}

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
	protected OBDCheckResult fromCursor(Cursor cursor) {

		OBDCheckResult b = new OBDCheckResult();
		b.setCode(CursorUtils.getString(cursor, "code"));
		b.setMean(CursorUtils.getString(cursor, "mean"));
		b.setValue(CursorUtils.getString(cursor, "value"));
		b.setSubSystem(CursorUtils.getInt(cursor, "subSystem"));
		// The entity's range is stored in the normal_range column. toContentValues writes the same
		// column names, so a written result reads back field for field.
		b.setRange(CursorUtils.getString(cursor, "normal_range"));
		b.setError(CursorUtils.getInt(cursor, "error"));
		b.setBgID(CursorUtils.getString(cursor, "bg_id"));
		b.setSupport(CursorUtils.getInt(cursor, "support"));
		return b;
	}

	@Override
	protected ContentValues toContentValues(OBDCheckResult t) {
		ContentValues values = new ContentValues();
		values.put("code", t.getCode());
		values.put("mean", t.getMean());
		values.put("value", t.getValue());
		values.put("subSystem", t.getSubSystem());
		values.put("normal_range", t.getRange());
		values.put("error", t.getError());
		values.put("bg_id", t.getBgID());
		values.put("support", t.getSupport());

		return values;
	}

	@Override
	protected void onExisting(OBDCheckResult t, OBDCheckResult existed) {

	}

	@Override
	protected String toSelection(OBDCheckResult t) {
		return null;
	}
}
