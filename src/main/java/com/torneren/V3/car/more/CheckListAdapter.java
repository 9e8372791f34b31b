/*
 * Adapts a string array into list rows that each show the text and, optionally, a check icon on
 * the single row whose index equals the stored checked position. Callers change the checked
 * position, the show-checks flag or the array through the setters. The rows pick up those changes
 * the next time the list asks getView for them, because the adapter itself never calls
 * notifyDataSetChanged.
 */
package com.torneren.V3.car.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneren.V3.car.R;
import com.torneren.V3.car.util.ViewUtil;

public class CheckListAdapter extends BaseAdapter implements View.OnClickListener {

    /** 是否显示小勾选 */
    private boolean showChecks = true;
    private LayoutInflater inflater;
    /** 当前选中的索引 */
    private int checkedPosition = -1;
    private String[] items;

    public CheckListAdapter(Context context, String[] items) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    public void setCheckedPosition(int position) {
        checkedPosition = position;
    }

    public boolean getShowChecks() {
        return showChecks;
    }

    public void setShowChecks(boolean show) {
        showChecks = show;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null array yields zero rows, so the list then requests no views.
        return items != null ? items.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Rows are recycled. A new row is inflated and its two views are looked up once, then the
        // holder is stored in the view's tag so a reused row skips the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_portrait_set_view, null);

            holder = new ViewHolder();
            holder.tipText = ViewUtil.findView(convertView, R.id.por_set_item_tip);
            holder.checkIcon = ViewUtil.findView(convertView, R.id.por_set_item_check);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (items.length > 0)
            holder.tipText.setText(items[position]);

        // An unchecked row gets the R.color.torneren_white background in place of the icon and
        // keeps its icon slot. With checks hidden the slot is GONE and takes no space. Because
        // every branch sets visibility, a recycled row never keeps the previous row's state.
        if (showChecks) {
            if (checkedPosition == position) {
                holder.checkIcon.setBackgroundResource(R.mipmap.icon_por_set_checked);
            } else {
                holder.checkIcon.setBackgroundResource(R.color.torneren_white);
            }
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Holds the row's text view and check image, kept in the row's tag between recycles.
     */
    public static class ViewHolder {
        private TextView tipText;
        private ImageView checkIcon;
    }
}
