/*
 * Stores manufacturer version entities in the table at the contract's CONTENT_URI. Adding an
 * entity replaces any stored row with the same manufacturer and model through BaseDao.insertAll,
 * and deleteMatching removes rows by that same pair. The update info is kept as a fastjson string
 * in the update_info column and parsed back when a row is read. Reads are ordered newest _id
 * first.
 */
package com.torneren.V3.car.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.torneren.V3.car.model.FacturerVersionEntity;
import com.torneren.V3.car.model.UpdateInfoEntity;
import com.torneren.V3.car.provider.DbContract;
import com.torneren.V3.car.provider.Selection;
import com.torneren.V3.car.util.text.CursorUtils;
import com.torneren.V3.car.util.text.Lists;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.util.List;

public class FacturerVersionDao extends BaseDao<FacturerVersionEntity>
		implements DbContract.ManufacturerVersionColumns {

	public FacturerVersionDao(Context context) {
		super(context, FacturerVersionDao.class);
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
		// Highest _id first, so getAll lists the most recently inserted rows first.
		return BaseColumns._ID + " DESC";
	}

	public boolean add(FacturerVersionEntity f) {
		// Matches rows whose manufacturer and product_model both equal the entity's. A stored row
		// for the same manufacturer and model is therefore deleted in the same batch that inserts
		// f.
		Selection s = new Selection("manufacturer", f.getManufacturer());
		s.andEquals("product_model", f.getModel());
		List<FacturerVersionEntity> facturers = Lists.newArrayList();
		facturers.add(f);
		return insertAll(facturers, s.toString(), null);
	}

	public List<FacturerVersionEntity> getAll() {
		return query(null, null);
	}

	public int deleteMatching(FacturerVersionEntity f) {
		Selection s = new Selection("manufacturer", f.getManufacturer());
		s.andEquals("product_model", f.getModel());

		return deleteWhere(s.toString(), null);
	}

	// ///////////////////////////////BaseDao/////////////////////////

	protected FacturerVersionEntity fromCursor(Cursor cursor) {

		FacturerVersionEntity f = new FacturerVersionEntity();
		f.setManufacturer(CursorUtils.getString(cursor,
				"manufacturer"));
		f.setModel(CursorUtils.getString(cursor,
				"product_model"));
		f.setVersion(CursorUtils.getString(cursor,
				"product_version"));
		f.setBuildtime(CursorUtils.getString(cursor,
				"version_build_time"));
		f.setGpsVersion(CursorUtils.getInt(cursor,
				"gps_version"));
		f.setObdVersion(CursorUtils.getString(cursor,
				"obd_version"));
		String updateInfo = CursorUtils.getString(cursor,
				"update_info");

		// If update_info is not valid JSON, the stack trace is printed and the entity is returned
		// with its update info unset.
		try {
			f.setUpdateInfo(JSON.parseObject(updateInfo, UpdateInfoEntity.class));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return f;
	}

	@Override
	protected ContentValues toContentValues(FacturerVersionEntity f) {
		ContentValues values = new ContentValues();
		values.put("manufacturer",
				f.getManufacturer());
		values.put("product_model", f.getModel());
		values.put("product_version", f.getVersion());
		values.put("version_build_time",
				f.getBuildtime());
		// Serialized with fastjson so fromCursor can parse it back into an UpdateInfoEntity.
		values.put("update_info",
				JSON.toJSONString(f.getUpdateInfo()));
		values.put("gps_version", f.getGpsVersion());
		values.put("obd_version", f.getObdVersion());
		return values;
	}

	@Override
	protected void onExisting(FacturerVersionEntity t, FacturerVersionEntity existed) {

	}

	@Override
	protected String toSelection(FacturerVersionEntity t) {
		return null;
	}
}
