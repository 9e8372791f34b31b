/*
 * Media home screen with entries for the video list, the photo list and the download list, plus a
 * badge that counts the files in MediaDownloadManager's list. The badge is filled when the view is
 * created, whenever the fragment becomes visible, and on each onListChanged while it is visible.
 * The download listener is registered under TAG in onCreateView and removed in onDestroyView.
 */
package com.torneren.V3.car.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torneren.V3.car.BaseFragment;
import com.torneren.V3.car.R;
import com.torneren.V3.car.media.down.MediaDownloadActivity;
import com.torneren.V3.car.media.down.MediaDownloadManager;
import com.torneren.V3.car.util.ViewUtil;
import com.meltelin.un.tool.model.X1File;

import java.util.List;

/**
 * 媒体主页。
 */
public class MediaMainFragment extends BaseFragment
        implements View.OnClickListener, MediaDownloadManager.DownloadListener {

    private static final String TAG = "MediaMainFragment";

    private TextView countView;

    public static MediaMainFragment newInstance() {
        return new MediaMainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_main, container, false);
        ViewUtil.setOnClickListener(view, R.id.media_video_layout, this);
        ViewUtil.setOnClickListener(view, R.id.media_photo_layout, this);
        ViewUtil.setOnClickListener(view, R.id.media_dowanload_layout, this);
        countView = ViewUtil.findView(view, R.id.item_file_down_count);
        MediaDownloadManager.getInstance().addListener(TAG, this);
        refreshDownloadCount();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MediaDownloadManager.getInstance().removeListener(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible) {
            // Replays the visibility hint so the badge refreshes on each resume while the page is
            // visible.
            setUserVisibleHint(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Ignored before the fragment is attached; once visible, the count is read again from the
        // download manager.
        if (isAdded() && isVisibleToUser) {
            refreshDownloadCount();
        }
    }

    private void refreshDownloadCount() {
        List<X1File> items = MediaDownloadManager.getInstance().getFileList();
        updateCountBadge(items);
    }

    private void updateCountBadge(List<X1File> items) {
        int size = items == null ? 0 : items.size();
        // A null or empty list hides the badge; a list of 3 items shows "3".
        if (size <= 0) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setVisibility(View.VISIBLE);
            countView.setText(String.valueOf(size));
        }
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.media_video_layout:// 本地视频
                openFileList(AbsMediaFileFragment.TYPE_VIDEO);
                break;
            case R.id.media_photo_layout:// 本地图片
                openFileList(AbsMediaFileFragment.TYPE_PHOTO);
                break;
            case R.id.media_dowanload_layout:// 下载列表。
                openActivity(MediaDownloadActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Opens MediaFileListActivity with TYPE_VIDEO or TYPE_PHOTO in FILE_TYPE_EXTRA; CLEAR_TOP
     * clears any activities above an existing instance in the task.
     */
    private void openFileList(int fileType) {
        Intent intent = new Intent(getContext(), MediaFileListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra(MediaFileListActivity.FILE_TYPE_EXTRA, fileType);
        startActivity(intent);
    }

    @Override
    public void onListChanged(List<X1File> fileList) {
        // Updates only while visible; setUserVisibleHint rereads the count when the page becomes
        // visible again.
        if (userVisible) {
            updateCountBadge(fileList);
        }
    }

    @Override
    public void onProgress(String saveName, float progress, float speed) {

    }

    @Override
    public void onStorageLow() {

    }
}
