/*
 * Binds a list of X1File items into grid cells and sticky section headers. getView reuses cells
 * through a ViewHolder kept in the view tag, then bindItem applies the check state and the file
 * details. editMode and showDownload are shared by every cell. A change to editMode refreshes the
 * whole list at once, while showDownload only applies to cells bound after it changes. For each
 * file a local path is built from its type and from tags in its name, and the cell's download icon
 * shows only when that local file exists and showDownload is on.
 */
package com.torneren.V3.car.media;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneren.V3.car.AbsListAdapter;
import com.torneren.V3.car.R;
import com.torneren.V3.car.util.LogUtil;
import com.torneren.V3.car.util.FormatUtil;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.util.text.Strings;
import com.torneren.V3.car.widget.stickygridview.StickyHeaderAdapter;
import com.meltelin.un.tool.model.X1File;
import com.meltelin.un.tool.util.CCGlobal;

import java.io.File;

public class MediaFileAdapter extends AbsListAdapter<X1File> implements StickyHeaderAdapter {

    /**
     * When true, each cell shows its checkbox and, for files marked as editing, the selected
     * overlay.
     */
    private boolean editMode = false;
    /**
     * When true, names get the device-type suffix before the local path check, and files that
     * exist locally show the download icon.
     */
    private boolean showDownload = false;

    public MediaFileAdapter(Context context) {
        super(context);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean mode) {
        // Refreshes only on an actual change, so repeated calls with the same value don't rebind
        // every cell.
        if (editMode != mode) {
            editMode = mode;
            notifyDataSetChanged();
        }
    }

    public boolean isShowDownload() {
        return showDownload;
    }

    public void setShowDownload(boolean show) {
        // Unlike setEditMode this does not call notifyDataSetChanged, so the new value takes
        // effect as cells are next bound.
        showDownload = show;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new cell is inflated and its child views are looked up once. A recycled cell gets its
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_media_file_view, null, false);
            holder.thumb = ViewUtil.findView(convertView, R.id.media_file_thumb);
            holder.checkBox = ViewUtil.findView(convertView, R.id.media_file_checkbox);

            holder.startTimeText = ViewUtil.findView(convertView, R.id.media_video_start_time);
            holder.videoInfoView = ViewUtil.findView(convertView, R.id.media_file_video_info);
            holder.selectedImage = ViewUtil.findView(convertView, R.id.media_file_selected_image);
            holder.downloadIcon = ViewUtil.findView(convertView, R.id.icon_file_download);
            holder.typeIcon = ViewUtil.findView(convertView, R.id.icon_file_type);

            holder.videoTypeTag = ViewUtil.findView(convertView, R.id.media_video_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindItem(holder, position);
        return convertView;
    }

    private void bindItem(ViewHolder holder, int position) {
        // A position outside 0..getCount()-1 leaves the recycled cell's old content in place.
        if (holder != null && position >= 0 && position < getCount()) {
            X1File file = getItem(position);
            bindCheckState(holder, file);
            bindFileInfo(holder, file);
        }
    }

    private void bindCheckState(ViewHolder holder, X1File file) {
        // INVISIBLE rather than GONE keeps the checkbox's space, so the cell layout stays the same
        // in both modes.
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
        boolean checked = file == null ? false : file.isEditing();
        // Both branches set the checkbox and the overlay explicitly, because a recycled cell may
        // still show another file's state. A file marked as editing shows as checked only in edit
        // mode.
        if (editMode && checked) {
            holder.checkBox.setChecked(true);
            holder.selectedImage.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setChecked(false);
            holder.selectedImage.setVisibility(View.GONE);
        }
    }

    private void bindFileInfo(ViewHolder holder, X1File file) {
        if (file != null) {
            String name = file.getName();
            // With showDownload on, the suffixed name is used for the path, the '_SOS' and '_WON'
            // checks and the A/B tag, while the start time still reads the original name.
            if (showDownload) {
                name = matchFileName(name);
            }
            // Default path: video names go under VIDEO_DIR and every other type goes under
            // PHOTO_DIR.
            String filePath = file.getType()==X1File.TYPE_VIDEO? FormatUtil.joinPath(CCGlobal.VIDEO_DIR,name):FormatUtil.joinPath(CCGlobal.PHOTO_DIR,name);
            // Name tags pick the icon and, for videos only, a different folder: '_SOS' uses
            // SOS_DIR and '_WON' uses WONDERFUL_DIR, while non-video files keep PHOTO_DIR. '_SOS'
            // is checked first, so a name with both tags is treated as SOS.
            if (name.contains("_SOS")) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setBackgroundResource(R.mipmap.icon_file_warn);
                filePath = file.getType()==X1File.TYPE_VIDEO?
                        FormatUtil.joinPath(CCGlobal.SOS_DIR,name):FormatUtil.joinPath(CCGlobal.PHOTO_DIR,name);
            } else if (name.contains("_WON")) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.typeIcon.setBackgroundResource(R.mipmap.icon_file_won);
                filePath = file.getType()==X1File.TYPE_VIDEO?
                        FormatUtil.joinPath(CCGlobal.WONDERFUL_DIR,name):FormatUtil.joinPath(CCGlobal.PHOTO_DIR,name);
            } else {
                holder.typeIcon.setVisibility(View.GONE);
            }
            LogUtil.error("meidapath = " + filePath);
            File f = new File(filePath);
            boolean isExist = f.exists();
            // The icon is hidden first so a recycled cell does not keep it. It is shown only when
            // the local copy exists and showDownload is on.
            holder.downloadIcon.setVisibility(View.GONE);
            if (isExist && showDownload) {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }

            // Photos hide the video info with INVISIBLE, which keeps its space. Every other type
            // shows it.
            if (file.getType() == X1File.TYPE_PHOTO) {
                holder.videoInfoView.setVisibility(View.INVISIBLE);
            } else {
                holder.videoInfoView.setVisibility(View.VISIBLE);
                // An uppercase 'B' anywhere in the name picks the B tag. Otherwise the A tag is
                // used.
                if(name.contains("B")){
                    holder.videoTypeTag.setBackgroundResource(R.mipmap.icon_video_file_tag_b);
                }else {
                    holder.videoTypeTag.setBackgroundResource(R.mipmap.icon_video_file_tag_a);
                }
                // When the name yields no usable time, the start-time text is hidden but keeps its
                // space.
                String startTime = getTimeText(holder.videoInfoView.getContext(), file.getName());
                if (!Strings.isNullOrEmpty(startTime)) {
                    holder.startTimeText.setVisibility(View.VISIBLE);
                    holder.startTimeText.setText(startTime);
                } else {
                    holder.startTimeText.setVisibility(View.INVISIBLE);
                }
            }
            // The thumbnail loads from the file's thumb URL through displayImage.
            displayImage(file.getThumbUrl(), holder.thumb);
        }
    }

    // Takes the first four characters after the first '_' as hour and minute.
    private String getTimeText(Context context, String fileName) {
        // Example: "A_153045.mp4" gives "153045", then "1530", then "15:30", then the hour "15"
        // and minute "30" go into R.string.media_file_time. Returns "" when the name has fewer than
        // four characters between its first '_' and its first '.', or no '.' at all.
        String time = "";
        if (!Strings.isNullOrEmpty(fileName)) {
            int index = fileName.indexOf("_");
            int indexLast = fileName.indexOf(".");
            if (index >= 0 && index + 4 < indexLast) {
                String str = fileName.substring(index + 1, indexLast);
                str = str.substring(0, 4);
                StringBuffer buffer = new StringBuffer(str);
                buffer.insert(2, ":");
                time = buffer.toString();
            }
        }
        if (!Strings.isNullOrEmpty(time)) {
            String[] arrays = time.split(":");
            if (arrays != null && arrays.length >= 2) {
                return context.getString(R.string.media_file_time, arrays[0], arrays[1]);
            }
        }
        return time;
    }

    // Inserts "_<device type>" before the file extension.
    private String matchFileName(String name){
        LogUtil.error("matchFileName----"+name);
        // Splits on every '.' and keeps only the text before the first dot and the text between
        // the first and second dots. With no device set, the name is rebuilt with no suffix.
        String[] temp = name.split("\\.");
        StringBuilder sb = new StringBuilder();
        sb.append(temp[0]);
        if(CCGlobal.device!=null){
            sb.append("_");
            int type = CCGlobal.device.getDev_type();
            // A type of zero or less is written as 1. For example, 'A_1.mp4' with type 0 becomes
            // 'A_1_1.mp4'.
            if(type<=0){
                type = 1;
            }
            sb.append(type);
        }
        sb.append(".").append(temp[1]);
        return sb.toString();
    }

    @Override
    public long getHeaderId(int position) {
        // Cells with the same section value share one sticky header. A null item falls into
        // section 0.
        X1File file = getItem(position);
        return file == null ? 0 : file.getSection();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder = null;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = inflater.inflate(R.layout.item_media_file_header, parent, false);
            holder.headerText = ViewUtil.findView(convertView, R.id.item_header_text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        // The header shows the create time of the item at this position. A null item leaves the
        // recycled header's text unchanged.
        X1File file = getItem(position);
        if (file != null) {
            holder.headerText.setText(file.getCreateTime());
        }
        return convertView;
    }

    /**
     * Caches a cell's child views so binding does not search the layout again.
     */
    private static class ViewHolder {
        private ImageView thumb;
        private CheckBox checkBox;
        private TextView startTimeText;
        private View videoInfoView;
        private ImageView selectedImage;
        private ImageView downloadIcon;
        private ImageView typeIcon;
        private ImageView videoTypeTag;
    }

    private static class HeaderHolder {
        private TextView headerText;
    }
}
