/*
 * A list adapter that renders one row per FacturerVersionEntity: manufacturer with model, the
 * version joined to its formatted build time, and optional GPS and OBD version lines. New rows
 * cache their four TextViews in a ViewHolder stored as the view tag. Recycled rows reuse that
 * holder instead of searching the layout again.
 */
package com.torneren.V3.car.more;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torneren.V3.car.AbsListAdapter;
import com.torneren.V3.car.R;
import com.torneren.V3.car.util.TimeUtil;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.util.text.Strings;
import com.torneren.V3.car.model.FacturerVersionEntity;

public class DeviceInfoAdapter extends AbsListAdapter<FacturerVersionEntity> {

    public DeviceInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating with a null root means the item layout's own root layout params are not
            // applied against the list.
            convertView = inflater.inflate(R.layout.item_device_version_info, null, false);
            holder = new ViewHolder();
            holder.facturerView = ViewUtil.findView(convertView, R.id.device_facturer);
            holder.currentVersionView = ViewUtil.findView(convertView, R.id.current_version);
            holder.gpsVersionView = ViewUtil.findView(convertView, R.id.current_gps_version);
            holder.obdVersionView = ViewUtil.findView(convertView, R.id.current_obd_version);
            convertView.setTag(holder);
        } else {
            // Relies on every convertView from this adapter carrying the holder tag set in the
            // branch above.
            holder = (ViewHolder) convertView.getTag();
        }
        FacturerVersionEntity entity = getItem(position);
        // When the item is null, a recycled row keeps showing the previous item's text.
        if (null != entity) {
            String facturerStr = entity.getManufacturer();
            String typeStr = entity.getModel();
            String currentVersionStr = entity.getVersion();
            holder.facturerView.setText(facturerStr + " " + typeStr);

            String time = TimeUtil.formatDateOfString(entity.getBuildtime());
            // For example, version "1.2" with a formatted build time becomes "1.2-" plus that time
            // before it is placed into the OTA version string resource.
            currentVersionStr = currentVersionStr + "-" + time;
            String text = context.getString(R.string.setting_update_ota_version, currentVersionStr);
            holder.currentVersionView.setText(text);

            int gpsVersion = entity.getGpsVersion();
            // A GPS version of 0 or less hides the line. The else branch must set VISIBLE again
            // because a recycled row may have been hidden for an earlier item.
            if (gpsVersion <= 0) {
                holder.gpsVersionView.setVisibility(View.GONE);
            } else {
                holder.gpsVersionView.setVisibility(View.VISIBLE);
                text = context.getString(R.string.setting_update_gps_version, gpsVersion);
                holder.gpsVersionView.setText(text);
            }

            String obdVersion = entity.getObdVersion();
            // A null or empty OBD version hides the line, and the line is re-shown explicitly for
            // the same recycling reason as the GPS line.
            if (Strings.isNullOrEmpty(obdVersion)) {
                holder.obdVersionView.setVisibility(View.GONE);
            } else {
                holder.obdVersionView.setVisibility(View.VISIBLE);
                text = context.getString(R.string.setting_update_obd_version, obdVersion);
                holder.obdVersionView.setText(text);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView facturerView;
        private TextView currentVersionView;
        private TextView gpsVersionView;
        private TextView obdVersionView;
    }
}
