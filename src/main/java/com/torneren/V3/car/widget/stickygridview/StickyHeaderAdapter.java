package com.torneren.V3.car.widget.stickygridview;

import android.view.View;
import android.view.ViewGroup;

/**
 * An adapter for StickyGridHeadersGridView: items with the same header id form one section, shown
 * under one header view.
 */
public interface StickyHeaderAdapter {

    long getHeaderId(int position);

    /**
     * The header of the section that the item at position starts.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
