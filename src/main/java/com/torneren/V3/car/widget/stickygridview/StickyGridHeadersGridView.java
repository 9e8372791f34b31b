package com.torneren.V3.car.widget.stickygridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView whose items stand under their section's header. The caller's adapter (a ListAdapter
 * that is also a StickyHeaderAdapter) is wrapped: before each section comes a header row (the
 * header view, stretched over the full width, plus empty cells up to the column count), and the
 * last row of each section is filled up with empty cells. The headers scroll with the grid.
 * Item click and long click listeners get the caller's adapter positions; headers and empty
 * cells are not clickable.
 */
public class StickyGridHeadersGridView extends GridView {

    private HeaderAdapter headerAdapter;

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int itemPosition = toItemPosition(position);
                if (itemPosition >= 0) {
                    listener.onItemClick(parent, view, itemPosition, id);
                }
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int itemPosition = toItemPosition(position);
                return itemPosition >= 0 && listener.onItemLongClick(parent, view, itemPosition, id);
            }
        });
    }

    /**
     * The column count is known only once the grid is measured; the rows are rebuilt when it
     * changes.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerAdapter != null && getNumColumns() > 0 && getNumColumns() != headerAdapter.columns) {
            headerAdapter.columns = getNumColumns();
            headerAdapter.notifyDataSetChanged();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The caller's adapter position for a grid position, or -1 for a header or an empty cell.
     */
    private int toItemPosition(int position) {
        if (headerAdapter == null || position < 0 || position >= headerAdapter.getCount()) {
            return -1;
        }
        int[] cell = headerAdapter.cells.get(position);
        return cell[0] == HeaderAdapter.ITEM ? cell[1] : -1;
    }

    /**
     * Lays the caller's items out in grid cells. Each cell is {kind, item position}; a header
     * cell holds the position of its section's first item.
     */
    private class HeaderAdapter extends BaseAdapter {

        static final int ITEM = 0;
        static final int HEADER = 1;
        static final int EMPTY = 2;

        private final ListAdapter adapter;
        private final StickyHeaderAdapter sticky;
        private final List<int[]> cells = new ArrayList<int[]>();
        private int columns = 1;
        private int observers = 0;

        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            this.sticky = (StickyHeaderAdapter) adapter;
            buildCells();
        }

        private void buildCells() {
            cells.clear();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                if (i == 0 || sticky.getHeaderId(i) != sticky.getHeaderId(i - 1)) {
                    while (cells.size() % columns != 0) {
                        cells.add(new int[]{EMPTY, -1});
                    }
                    cells.add(new int[]{HEADER, i});
                    for (int c = 1; c < columns; c++) {
                        cells.add(new int[]{EMPTY, -1});
                    }
                }
                cells.add(new int[]{ITEM, i});
            }
        }

        @Override
        public void notifyDataSetChanged() {
            buildCells();
            super.notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetInvalidated() {
            buildCells();
            super.notifyDataSetInvalidated();
        }

        /**
         * The grid registers while attached; changes of the caller's adapter are followed only
         * then, so the cells are rebuilt when it registers again.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
            super.registerDataSetObserver(dataSetObserver);
            if (observers++ == 0) {
                buildCells();
                adapter.registerDataSetObserver(observer);
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
            super.unregisterDataSetObserver(dataSetObserver);
            if (--observers == 0) {
                adapter.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            int[] cell = cells.get(position);
            return cell[0] == ITEM ? adapter.getItem(cell[1]) : null;
        }

        @Override
        public long getItemId(int position) {
            int[] cell = cells.get(position);
            return cell[0] == ITEM ? adapter.getItemId(cell[1]) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int[] cell = cells.get(position);
            return cell[0] == ITEM && adapter.isEnabled(cell[1]);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int[] cell = cells.get(position);
            if (cell[0] == ITEM) {
                return adapter.getItemViewType(cell[1]);
            }
            return adapter.getViewTypeCount() + cell[0] - 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int[] cell = cells.get(position);
            if (cell[0] == ITEM) {
                return adapter.getView(cell[1], convertView, parent);
            }
            if (cell[0] == HEADER) {
                HeaderLayout layout = convertView == null ? new HeaderLayout(getContext()) : (HeaderLayout) convertView;
                View oldHeader = layout.getChildCount() > 0 ? layout.getChildAt(0) : null;
                View header = sticky.getHeaderView(cell[1], oldHeader, StickyGridHeadersGridView.this);
                if (header != oldHeader) {
                    layout.removeAllViews();
                    layout.addView(header);
                }
                return layout;
            }
            View empty = convertView == null ? new EmptyCell(getContext()) : convertView;
            // A reused cell may now stand beside a cell of another height: measure it again.
            empty.forceLayout();
            return empty;
        }
    }

    /**
     * Holds a header view and measures it over the grid's full width, so it covers the empty
     * cells of its row.
     */
    private class HeaderLayout extends FrameLayout {

        HeaderLayout(Context context) {
            super(context);
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = StickyGridHeadersGridView.this.getMeasuredWidth() - StickyGridHeadersGridView.this.getPaddingLeft()
                    - StickyGridHeadersGridView.this.getPaddingRight();
            if (width <= 0) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * An invisible cell as tall as the cell left of it in the row. The grid puts the next row
     * under the last cell of a row, so an empty cell must not be shorter than its row.
     */
    private static class EmptyCell extends View {

        EmptyCell(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            ViewGroup parent = (ViewGroup) getParent();
            int index = parent == null ? -1 : parent.indexOfChild(this);
            if (index > 0) {
                height = parent.getChildAt(index - 1).getMeasuredHeight();
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }
}
