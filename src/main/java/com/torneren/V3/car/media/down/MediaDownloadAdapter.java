/*
 * Binds the download queue's X1File items to list rows: name, size, thumbnail, a progress bar and
 * a status or speed line. Only one progress value and one speed text are kept. They are drawn on
 * every row whose type is DOWN_ING, so the queue is expected to have one running file at a time.
 * Edit mode shows a checkbox on each row that mirrors the file's selected flag. Rows are recycled
 * through a ViewHolder stored in the view's tag.
 */
package com.torneren.V3.car.media.down;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torneren.V3.car.AbsListAdapter;
import com.torneren.V3.car.R;
import com.torneren.V3.car.util.FormatUtil;
import com.torneren.V3.car.util.ViewUtil;
import com.meltelin.un.tool.model.X1File;

public class MediaDownloadAdapter extends AbsListAdapter<X1File> {

    private boolean editMode = false;

    /**
     * Progress of the running file as a fraction. bindItem multiplies it by 100 for the progress
     * bar, so 0.456 is drawn as 46.
     */
    private float progress;

    private String speedText;

    public MediaDownloadAdapter(Context context) {
        super(context);
    }

    /**
     * Redraws only when the mode actually changes.
     */
    public void setEditMode(boolean editMode) {
        if (this.editMode != editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
        }
    }

    /**
     * Every progress report redraws the whole list. Waiting and failed rows ignore these values.
     */
    public void updateProgress(float progress, String speedText) {
        this.progress = progress;
        this.speedText = speedText;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is passed in. Its child views are
        // looked up once and cached in the tag.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_media_download, null, false);
            
            viewHolder = new ViewHolder();
            viewHolder.checkBox = ViewUtil.findView(convertView, R.id.meida_file_check_box);
            viewHolder.thumbView = ViewUtil.findView(convertView, R.id.media_file_thumb_view);
            viewHolder.nameView = ViewUtil.findView(convertView, R.id.media_file_name);
            viewHolder.speedView = ViewUtil.findView(convertView, R.id.media_file_speed);
            viewHolder.sizeView = ViewUtil.findView(convertView, R.id.media_file_size);
            viewHolder.progressBar = ViewUtil.findView(convertView, R.id.media_file_progress);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        X1File file = items.get(position);
        bindCheckBox(viewHolder, file);
        bindItem(viewHolder, file);
        return convertView;
    }

    private void bindCheckBox(ViewHolder holder, X1File file) {
        // The checkbox is hidden outside edit mode and reset to unchecked, so a recycled row never
        // shows a stale check.
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        if (editMode && file != null) {
            if (file.isSelected()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setChecked(false);
        }
    }

    private void bindItem(ViewHolder viewHolder, X1File file) {
        if (viewHolder != null && file != null) {
            viewHolder.nameView.setText(file.getName());
            long size = file.getSize();
            // A size of zero or less hides the size label but keeps its space in the layout.
            if (size <= 0) {
                viewHolder.sizeView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.sizeView.setVisibility(View.VISIBLE);
                viewHolder.sizeView.setText(FormatUtil.formatSizeGbOrMb(file.getSize()));
            }

            displayImage(file.getThumbUrl(), viewHolder.thumbView);
            X1File.DownLoadType downType = file.getDownType();
            if (downType == X1File.DownLoadType.DOWN_ING) {
                viewHolder.progressBar.setProgress(Math.round(progress * 100) );
                // Without a known size, the manager's speed works out to 0, so a plain
                // "downloading" text is shown instead.
                if (size > 0) {
                    viewHolder.speedView.setText(speedText);
                } else {
                    viewHolder.speedView.setText(R.string.file_downloading);
                }
            } else if (downType == X1File.DownLoadType.WAIT_ING) {
                viewHolder.progressBar.setProgress(0);
                viewHolder.speedView.setText(R.string.file_download_waiting);
            } else {
                viewHolder.progressBar.setProgress(0);
                viewHolder.speedView.setText(R.string.file_download_error);
            }
        }
    }

    private class ViewHolder {
        private CheckBox checkBox;
        private ImageView thumbView;
        private TextView nameView;
        private TextView speedView;
        private TextView sizeView;
        private ProgressBar progressBar;
    }
}
