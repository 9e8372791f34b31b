/*
 * Looks up views by id in an activity, view or dialog, casts them to the caller's type, and
 * attaches click listeners or sets visibility. Every lookup result passes through
 * Preconditions.checkNotNull before use, and the map-based setters apply one listener per id in
 * the map's iteration order.
 */
package com.torneren.V3.car.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.torneren.V3.car.util.text.Preconditions;

import java.util.Map;

public class ViewUtil {

    public static void setOnClickListener(Activity activity, int id, View.OnClickListener listener) {
        View view = findView(activity, id);
        view.setOnClickListener(listener);
    }

    public static void setOnClickListeners(Activity activity, Map<Integer, View.OnClickListener> listeners) {
        for (Map.Entry<Integer, View.OnClickListener> entry : listeners.entrySet()) {
            setOnClickListener(activity, entry.getKey(), entry.getValue());
        }
    }

    public static void setOnClickListener(View view, int id, View.OnClickListener listener) {
        View childView = findView(view, id);
        childView.setOnClickListener(listener);
    }

    public static void setOnClickListeners(View parent, Map<Integer, View.OnClickListener> listeners) {
        for (Map.Entry<Integer, View.OnClickListener> entry : listeners.entrySet()) {
            setOnClickListener(parent, entry.getKey(), entry.getValue());
        }
    }

    public static <T extends View> T findView(Activity activity, int id) {

        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is assigned, not here.
        return (T) Preconditions.checkNotNull(activity.findViewById(id));
    }

    public static <T extends View> T findView(View view, int id) {

        return (T) Preconditions.checkNotNull(view.findViewById(id));
    }

    /**
     * for dialog
     */
    public static <T extends View> T findView(Dialog dialog, int id) {

        return (T) Preconditions.checkNotNull(dialog.findViewById(id));
    }

    /**
     * Same unchecked cast as findView; an index out of range gives null from getChildAt, which is
     * then checked.
     */
    public static <T extends View> T getChildView(ViewGroup viewGroup, int index) {
        return (T) Preconditions.checkNotNull(viewGroup.getChildAt(index));
    }

    public static void setVisibility(Activity activity, int id, int visibility) {
        findView(activity, id).setVisibility(visibility);
    }

    public static void setVisibility(View view, int id, int visibility) {
        findView(view, id).setVisibility(visibility);
    }
}
