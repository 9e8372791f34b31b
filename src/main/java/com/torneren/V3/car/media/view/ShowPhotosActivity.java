/*
 * Shows a full-screen, swipeable gallery of photo files. The file list comes from the shared
 * CarConstants.cachedFiles list, and the launching intent supplies the start index and a
 * local/remote flag. Each pager page loads its image through the ImageLoader singleton, using a
 * copy under CCGlobal.PHOTO_DIR when one exists and the file's URL otherwise. Deleting goes
 * confirm dialog, then loading dialog, then deleteCurrentFile: local files are removed from disk
 * at once, while remote ones are deleted by sending an IOCtrl message and awaiting the device
 * reply in handleIoctrlMsg. Both paths end in onFileDeleted, which edits the list, rebuilds the
 * adapter and clamps currentIndex, the index that the page listener, delete and download actions
 * all share.
 */
package com.torneren.V3.car.media.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.torneren.V3.car.TornerenBaseActivity;
import com.torneren.V3.car.CarConstants;
import com.torneren.V3.car.ListPagerAdapter;
import com.torneren.V3.car.R;
import com.torneren.V3.car.dialog.ConfirmDialog;
import com.torneren.V3.car.dialog.ConfirmLoadingDialog;
import com.torneren.V3.car.media.MediaFileBottomView;
import com.torneren.V3.car.media.down.MediaDownloadManager;
import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.FormatUtil;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.util.text.Strings;
import com.torneren.V3.car.widget.TornerenHeadView;
import com.torneren.V3.car.widget.TornerenLoadingLayout;
import com.torneren.V3.car.widget.HackyViewPager;
import com.torneren.V3.car.widget.ToastUtils;
import com.torneren.V3.car.widget.photoview.PhotoView;
import com.torneren.V3.car.widget.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.model.X1File;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNTool;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 显示图片画廊界面
 */
public class ShowPhotosActivity extends TornerenBaseActivity implements OnClickListener {
	/**
	 * Intent extra key for whether the shown files are on this phone; when it is absent the files
	 * are treated as local.
	 */
	public static final String LOCAL_FILE_KEY = "ShowPhotosActivity.local.file";
	/**
	 * The same list object as CarConstants.cachedFiles, not a copy, so removals here are also seen
	 * by whoever filled that list.
	 */
	private List<X1File> files;
	/**
	 * Index of the page on screen; the page listener updates it only after it has used the old
	 * value for the page being left.
	 */
	private int currentIndex = 0;
	private HackyViewPager hackyPager;
	private TornerenHeadView headView;// 头部
	private MediaFileBottomView bottomView;// 底部
	private PhotoPagerAdapter adapter;
	private ConfirmDialog deleteDialog;
	private ConfirmLoadingDialog loadingDialog;
	private boolean isLocalFile = true;// 是否是本地文件
	/** 是否有图片删除动作，如果有，要告知上一个界面刷新 */
	private boolean resultChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views must exist before initPhotos, because that method sets the adapter on hackyPager
		// and fills headView and bottomView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_photo_layout);
		initViews();
		initPhotos();
	}

	private void initViews() {
		// 设置viewPager
		hackyPager = ViewUtil.findView(this, R.id.photo_pager);
		hackyPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.torneren_padding_margin_10));
		hackyPager.setLocked(false);
		// Keeps up to three pages on each side of the current one alive, so nearby photos are not
		// inflated and loaded again on every swipe.
		hackyPager.setOffscreenPageLimit(3);
		// 设置头部
		headView = ViewUtil.findView(this, R.id.head_view);
		headView.setLeftClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 设置底部布局
		bottomView = ViewUtil.findView(this, R.id.view_photo_bottom_layout);
		ImageButton deletePhotoButton = ViewUtil.findView(bottomView, R.id.bottom_right_button);
		deletePhotoButton.setImageResource(R.drawable.selector_delete_btn);
		bottomView.setButtonClickListener(this);
	}

	private void initPhotos() {
		Intent intent = getIntent();
		if (intent != null && !DataUtil.isListEmpty(CarConstants.cachedFiles)) {
			this.files = CarConstants.cachedFiles;
			// With no index extra the gallery opens at the first photo.
			this.currentIndex = intent.getIntExtra(X1File.PARAM_INDEX, 0);
			isLocalFile = intent.getBooleanExtra(LOCAL_FILE_KEY, true);
		} else {
			finish();
		}
		adapter = new PhotoPagerAdapter(this.files);
		hackyPager.setAdapter(adapter);
		// The listener is added after the first setCurrentItem, so the opening jump does not run
		// the scale reset for a page being left.
		hackyPager.setCurrentItem(currentIndex);
		hackyPager.addOnPageChangeListener(pageChangeListener);
		updateHeader(currentIndex);
		ImageButton leftButton = ViewUtil.findView(bottomView, R.id.bottom_left_button);
		// The left bottom button only queues a download, which applies to remote files, so it is
		// hidden for local ones.
		if (isLocalFile) {
			leftButton.setVisibility(View.GONE);
		} else {
			leftButton.setImageResource(R.drawable.selector_download_btn);
		}
	}

	@Override
	protected void handleIoctrlMsg(IOCtrlReturnMsg msg) {
		if (msg != null) {
			switch (msg.getIOCTRLType()) {
			case 41005:// 执行指令的回执
				// Only replies of type 41005 are handled; a value of 0 counts as success and leads
				// into onFileDeleted, while any other value closes the loading dialog and shows a
				// failure toast.
				UNIOCtrlDefs.AW_cdr_cmd_resp resp = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData());
				// 返回值为0，则表示执行成功
				if (resp.value == 0) {
					onFileDeleted();
				} else {
					dismissLoadingDialog();
					ToastUtils.showToast(R.string.toast_file_delete_fail, false);
				}
				break;

			default:
				break;
			}
		}
	}

	private void updateHeader(int position) {
		// Guards against a stale or out-of-range position; for example position 0 in a list of 5
		// gives the counter "1 / 5".
		if (DataUtil.isListEmpty(files) || position < 0 || position >= files.size()) {
			return;
		}
		X1File file = files.get(position);
		if (file != null) {
			headView.setCenterStr(file.getName());
			String text = (position + 1) + " / " + files.size();
			bottomView.setCenterText(text);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the memory cache of the shared ImageLoader singleton, which frees the bitmaps
		// decoded for this gallery but also any cached by other screens.
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public void finish() {
		// The result is set only when something was deleted, so the previous screen knows to
		// reload its list.
		if (resultChanged) {
			setResult(Activity.RESULT_OK);
		}
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_left_button:// 添加到下载列表
			addToDownloadList();
			break;
		case R.id.bottom_right_button:// 删除图片
			showDeleteDialog();
			break;
		default:
			break;
		}
	}

	/** 删除图片 */
	private void showDeleteDialog() {
		ToastUtils.cancel();
		if (deleteDialog == null) {
			deleteDialog = new ConfirmDialog(this);
		}
		deleteDialog.show();
		deleteDialog.setCancelable(false);
		deleteDialog.setContentText(R.string.file_delete_confirm_tips);
		deleteDialog.setConfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				// The loading dialog stays up until onFileDeleted or a failed reply dismisses it,
				// because a remote delete finishes asynchronously.
				showLoadingDialog(R.string.file_delete_ing);
				deleteCurrentFile();
			}
		});
		deleteDialog.setCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
	}

	private void showLoadingDialog(int message) {
		ToastUtils.cancel();
		if (loadingDialog == null) {
			loadingDialog = new ConfirmLoadingDialog(this);
		}
		loadingDialog.show();
		loadingDialog.setContentText(message);
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private X1File getCurrentFile() {
		// Resolves the file through the current adapter, which after a deletion is the rebuilt one
		// matching the shortened list.
		return adapter == null ? null : adapter.getItem(currentIndex);
	}

	/** 删除当前文件 */
	private void deleteCurrentFile() {
		X1File file = getCurrentFile();
		if (file != null) {
			// Set before the outcome is known, so even a remote delete that the device then
			// rejects makes finish report RESULT_OK.
			resultChanged = true;
			if (isLocalFile) {
				// The local path is taken from getLocation; onFileDeleted runs whether or not the
				// file was on disk, so a missing file still leaves the list.
				File currentFile = new File(file.getLocation());
				if (currentFile.exists()) {
					currentFile.delete();
				}
				onFileDeleted();
			} else {
				// 远程
				byte[] byteUrl;
				try {
					// The device receives the file location as UTF-8 bytes packed by
					// AW_cdr_handle_file; the list is not touched until the reply arrives in
					// handleIoctrlMsg.
					byteUrl = file.getLocation().getBytes("UTF-8");
					IOCtrlMessage message = new IOCtrlMessage(CCGlobal.deviceSid, 41004,
							UNIOCtrlDefs.AW_cdr_handle_file.combindContent(byteUrl), UNIOCtrlDefs.AW_cdr_handle_file.getTotalSize());
					UNTool.getInstance().sendIOCtrlMsg(message);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else {
			dismissLoadingDialog();
		}
	}

	private void onFileDeleted() {
		dismissLoadingDialog();
		// An empty list means there is nothing left to show, so the screen closes before any
		// removal is attempted.
		if (files.isEmpty()) {
			finish();
			return;
		}
		if (currentIndex >= 0 && currentIndex < files.size()) {
			// Removes from the shared list; the range check skips the removal if currentIndex has
			// drifted outside the list.
			files.remove(currentIndex);
		}
		if (!DataUtil.isListEmpty(files)) {
			ToastUtils.show(R.string.toast_file_delete_success, true);
			// A new adapter is set instead of notifying the old one, so every page is inflated
			// again for the new positions rather than keeping views built for the old ones.
			adapter = new PhotoPagerAdapter(this.files);
			hackyPager.setAdapter(adapter);
			// Clamps when the last photo was deleted; for example with 3 files and index 2, the
			// list shrinks to 2, the index becomes 1 and the counter reads "2 / 2".
			if (currentIndex >= files.size()) {
				currentIndex = files.size() - 1;
			}
			hackyPager.setCurrentItem(currentIndex);
			updateHeader(currentIndex);
		} else {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			finish();
		}
	}

	/** 添加到下载列表 */
	private void addToDownloadList() {
		X1File currentFile = getCurrentFile();
		if (currentFile != null) {
			// Remote files are queued with the download manager; for local files nothing happens.
			if (!isLocalFile) {
				MediaDownloadManager.getInstance().addFile(currentFile);
				ToastUtils.show(R.string.toast_file_add_to_download_list, true);
			}
		}
	}

	/** 当页面跳转时，处理事件 */
	private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Reads the adapter from the pager, because onFileDeleted may have replaced the
			// adapter field since the listener was created.
			PhotoPagerAdapter adapter = (PhotoPagerAdapter) hackyPager.getAdapter();
			if (adapter != null) {
				updateHeader(position);
				// currentIndex still holds the page being left at this point, so that page's zoom
				// is reset before the index moves to the new position.
				PhotoView currentView = adapter.getPhotoView(currentIndex);
				// 离开的页面如已缩放，则还原
				if (currentView != null && currentView.getScale() != 1.0F) {
					currentView.setScale(1, 0, 0);
				}
			}
			currentIndex = position;
		}
	};

	private class PhotoPagerAdapter extends ListPagerAdapter<X1File> {

		public PhotoPagerAdapter(List<X1File> list) {
			super(list);
		}

		/**
		 * Calls super.getCachedView, because this class overrides getCachedView to return the
		 * PhotoView, and calling the override here would recurse.
		 */
		public PhotoView getPhotoView(int position) {
			View v = super.getCachedView(position);
			return v != null ? (PhotoView) ViewUtil.findView(v, R.id.photo_view) : null;
		}

		@Override
		protected View createView(int position) {
			View view = View.inflate(ShowPhotosActivity.this, R.layout.item_view_pager_photo, null);
			PhotoView photoView = ViewUtil.findView(view, R.id.photo_view);
			TornerenLoadingLayout loadingLayout = ViewUtil.findView(view, R.id.loading_layout);
			photoView.setOnPhotoTapListener(photoTapListener);
			loadImage(position, photoView, loadingLayout);
			return view;
		}

		private void loadImage(int position, final PhotoView photoView, TornerenLoadingLayout loadingLayout) {
			// Reads the activity's files field, which after a deletion is the same list the
			// rebuilt adapter was built from.
			X1File file = files.get(position);
			if (file != null) {
				// A copy already saved under the photo directory with the same name is shown in
				// preference to the file's own URL.
				String localUri = getLocalPhotoPath(file.getName());
				String url;
				if (Strings.isNullOrEmpty(localUri)) {
					url = file.getUrl();
				} else {
					url = "file:///" + localUri;
				}
				ImageLoader imageLoader = ImageLoader.getInstance();
				// The error view retries with the same URL, options and loading listener as the
				// first attempt.
				loadingLayout.setErrorViewClickListener(createRetryListener(imageLoader, url, photoView, loadingLayout));
				imageLoader.displayImage(url, photoView, displayOptions, createLoadingListener(loadingLayout));
			}
		}

		private String getLocalPhotoPath(String fileName) {
			String photoPath = FormatUtil.joinPath(CCGlobal.PHOTO_DIR, fileName);
			// Returns null when nothing exists at the joined path, which loadImage takes as "no
			// local copy".
			if (!new File(photoPath).exists()) {
				photoPath = null;
			}
			return photoPath;
		}

		private OnClickListener createRetryListener(final ImageLoader imageLoader, final String url, final PhotoView photoView, final TornerenLoadingLayout loadingLayout) {
			return new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shows the loading state straight away on tap, before ImageLoader reports
					// that loading has started.
					loadingLayout.showLoading();
					imageLoader.displayImage(url, photoView, displayOptions, createLoadingListener(loadingLayout));
				}
			};
		}

		private ImageLoadingListener createLoadingListener(final TornerenLoadingLayout loadingLayout) {
			return new SimpleImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					if (loadingLayout != null) {
						loadingLayout.setVisibility(View.VISIBLE);
						loadingLayout.showLoading();
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if (loadingLayout != null) {
						loadingLayout.showError();
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadingLayout != null) {
						loadingLayout.setVisibility(View.GONE);
					}
				}
			};
		}

		@Override
		public View getCachedView(int position) {
			return getPhotoView(position);
		}
	}

	/** 点击屏幕操作 */
	private PhotoViewAttacher.OnPhotoTapListener photoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			// Uses the header's visibility as the toggle state for both bars, which are always
			// shown or hidden together, each with a matching slide animation.
			if (headView.getVisibility() == View.VISIBLE) {
				headView.setVisibility(View.GONE);
				bottomView.setVisibility(View.GONE);
				// 动画出去
				Animation topOutAnim = AnimationUtils.loadAnimation(ShowPhotosActivity.this, R.anim.push_top_out);
				headView.startAnimation(topOutAnim);
				Animation bottomOutAnim = AnimationUtils.loadAnimation(ShowPhotosActivity.this, R.anim.push_bottom_out);
				bottomView.startAnimation(bottomOutAnim);
			} else {
				headView.setVisibility(View.VISIBLE);
				bottomView.setVisibility(View.VISIBLE);
				// 动画加载进来
				Animation topInAnim = AnimationUtils.loadAnimation(ShowPhotosActivity.this, R.anim.push_top_in);
				headView.startAnimation(topInAnim);
				Animation bottomInAnim = AnimationUtils.loadAnimation(ShowPhotosActivity.this, R.anim.push_bottom_in);
				bottomView.startAnimation(bottomInAnim);
			}
		}
	};
}
