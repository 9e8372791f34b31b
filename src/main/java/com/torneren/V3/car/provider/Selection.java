package com.torneren.V3.car.provider;

import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a complete SQL WHERE text from terms joined with AND. The callers pass no selection
 * arguments, so values are written into the text as escaped SQL literals. Raw clauses are put in
 * parentheses so an OR inside one cannot widen the whole selection.
 */
public class Selection {

    private final List<String> terms = new ArrayList<String>();

    public Selection(String rawSelection) {
        add(rawSelection);
    }

    public Selection(String column, String value) {
        add(column, value);
    }

    public Selection(String column, int value) {
        terms.add(column + "=" + value);
    }

    public Selection add(String rawClause) {
        terms.add("(" + rawClause + ")");
        return this;
    }

    /**
     * Example: add("info", "it's") gives info='it''s'. A null value gives info IS NULL.
     */
    public Selection add(String column, String value) {
        if (value == null) {
            terms.add(column + " IS NULL");
        } else {
            terms.add(column + "=" + DatabaseUtils.sqlEscapeString(value));
        }
        return this;
    }

    /**
     * Same as {@link #add(String)}.
     */
    public Selection and(String rawClause) {
        return add(rawClause);
    }

    /**
     * Same as {@link #add(String, String)}.
     */
    public Selection andEquals(String column, String value) {
        return add(column, value);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (String term : terms) {
            if (builder.length() > 0) {
                builder.append(" AND ");
            }
            builder.append(term);
        }
        return builder.toString();
    }
}
