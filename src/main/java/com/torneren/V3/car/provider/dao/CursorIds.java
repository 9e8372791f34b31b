/*
 * Static helpers for _id sets. readIds collects the _id column of every cursor row into a set, and
 * buildNotInClause turns such a set into a selection that excludes those ids.
 */
package com.torneren.V3.car.provider.dao;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.torneren.V3.car.util.text.CursorUtils;
import com.torneren.V3.car.util.text.Sets;

import java.util.HashSet;
import java.util.Set;

public class CursorIds {

	private CursorIds() {
	}

	public static Set<Long> readIds(Cursor cursor) {
		HashSet<Long> values = Sets.newHashSet();
		if (!CursorUtils.isEmpty(cursor)) {
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				values.add(CursorUtils.getLong(cursor, BaseColumns._ID));
			}
		}
		return values;
	}

	public static String buildNotInClause(Set<Long> set) {
		StringBuilder sb = new StringBuilder();
		if (set != null && !set.isEmpty()) {
			for (Long id : set)
				sb.append(id.longValue()).append(',');
			if (sb.length() > 0) {
				sb.delete(sb.length() - 1, sb.length());
				// For ids {3, 7} this yields "_id NOT IN  (3,7)", in set iteration order. A null
				// or empty set gives an empty string.
				sb.insert(0, BaseColumns._ID + " NOT IN  (");
				sb.append(")");
			}
		}
		return sb.toString();
	}

}
