/*
 * Plays one video passed in the launching intent as an X1File, preferring a non-empty local copy
 * and otherwise streaming its URL. A handler message with what 0, re-sent every second, drives the
 * progress bar. The MediaPlayer listeners toggle the loading spinner, the play icon and the
 * completed flag, which decides whether the play button resumes or restarts. Lifecycle callbacks
 * pause and resume through the paused flag. Deleting removes a local file directly or sends a
 * device request whose reply arrives in handleIoctrlMsg; both success paths end in
 * onDeleteSuccess, which finishes the activity.
 */
package com.torneren.V3.car.media.view;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.torneren.V3.car.TornerenBaseActivity;
import com.torneren.V3.car.R;
import com.torneren.V3.car.util.FormatUtil;
import com.torneren.V3.car.util.LogUtil;
import com.torneren.V3.car.util.ScreenUtils;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.util.text.Strings;
import com.torneren.V3.car.dialog.ConfirmDialog;
import com.torneren.V3.car.dialog.ConfirmLoadingDialog;
import com.torneren.V3.car.media.down.MediaDownloadManager;
import com.torneren.V3.car.widget.VideoBottomView;
import com.torneren.V3.car.widget.VideoTopView;
import com.torneren.V3.car.widget.ToastUtils;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.model.X1File;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNTool;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class ShowVideoActivity extends TornerenBaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private VideoView videoView;
	private ProgressBar loadingProgressBar;
	private VideoTopView topView;
	private VideoBottomView bottomView;
	private X1File videoFile;
	private ConfirmDialog deleteDialog;
	private ConfirmLoadingDialog loadingDialog;
	
	/**
	 * Set true by resetPlayback after completion or an error, and cleared in onPrepared; while
	 * true, the play button and onResume restart playback through playVideo instead of calling
	 * start.
	 */
	private boolean completed = false;
	/**
	 * Set as soon as deleteFile runs, before the outcome is known; finish then returns RESULT_OK
	 * to the caller.
	 */
	private boolean deleteRequested = false;
	/**
	 * Set in onPause so that onResume only resumes playback after a real pause, not on the first
	 * resume after onCreate.
	 */
	private boolean paused = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_video_layout);
		// initViews must run first because setPlayerListeners and playVideo, called from
		// initVideo, use videoView, topView and the progress bar.
		initViews();
		initVideo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (paused) {
			if (completed) {
				playVideo();
			} else {
				videoView.requestFocus();
				videoView.start();
				// Removing pending ticks before posting keeps a single one-second tick chain
				// running.
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}
		paused = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		pausePlayback();
		paused = true;
	}
	
	@Override
	protected void onDestroy() {
		// videoView is nulled here, so the tick messages are removed below; otherwise a later tick
		// would dereference it.
		if (videoView != null) {
			videoView.stopPlayback();
			videoView = null;
		}
		handler.removeMessages(0);
		super.onDestroy();
	}
	
	private void initViews() {
		// 视频播放器控件
		videoView = ViewUtil.findView(this, R.id.play_video_videoview);
		loadingProgressBar = ViewUtil.findView(this, R.id.loading_progress_bar);
		topView = ViewUtil.findView(this, R.id.video_top_view);
		bottomView = ViewUtil.findView(this, R.id.video_bottom_view);
	
		topView.setViewsClickListener(this);
		bottomView.setSeekbarChangedListener(this);
		bottomView.setPlayClickListener(this);
		
		// 设置视频播放器为全屏
		int screenWidth = ScreenUtils.getScreenWidth(this);
		int screenHeight = ScreenUtils.getScreenHeight(this);
		// Integer division: for a 1080 by 1920 screen, 1920 / 1080 is 1, so landscape is false,
		// giving width 1920 and height 1920 * 9 / 16 = 1080. It is true only when height is at
		// least twice the width.
		boolean landscape = (screenHeight / screenWidth > 1);
		int width = landscape ? (screenWidth * 16) / 9 : screenHeight;
		int height = landscape ? screenWidth : (screenHeight * 9) / 16;
		// The cast requires the VideoView's parent in the layout to be a RelativeLayout.
		RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
		layoutparams.width = width;
		layoutparams.height = height;
		videoView.setLayoutParams(layoutparams);

		// Click Show/Hide Controls Views
		ViewUtil.setOnClickListener(this, R.id.video_show_content_layout, this);
	}

	protected void initVideo() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing intent or extra finishes the activity without playing anything.
			videoFile = (X1File) intent.getSerializableExtra(X1File.PARAM_URLS);
			if (videoFile == null) {
				finish();
			} else {
				setPlayerListeners();
				playVideo();
			}
		} else {
			finish();
		}
	}
	
	private void setPlayerListeners() {
		videoView.setOnPreparedListener(preparedListener);
		videoView.setOnCompletionListener(completionListener);
		videoView.setOnErrorListener(errorListener);
		// setOnInfoListener exists only from API 17, so older devices get no buffering spinner
		// updates.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			videoView.setOnInfoListener(infoListener);
		}
	}

	@Override
	protected void onHandlerMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// getDuration is in milliseconds; before the player is prepared it is not positive, so
			// the tick skips updating but still reschedules itself.
			int duration = videoView.getDuration() / 1000;
			if (duration > 0) {
				if (videoView.isPlaying()) {
					// Rounds to whole seconds, e.g. 61400 ms gives 61; with a 120 s duration the
					// bar is set to 61 * 100 / 120 = 50 percent.
					int curTime = (int) Math.rint(videoView.getCurrentPosition() / 1000f);
					int bufferProgress = videoView.getBufferPercentage();
					curTime = (curTime > duration ? duration : curTime);
					bottomView.setProgress(curTime * 100 / duration);
					bottomView.setSecondaryProgress(bufferProgress);
					bottomView.setCurrentTime(curTime);
				}
			}
			// The chain only stops when pausePlayback, resetPlayback, togglePlayPause or onDestroy
			// removes message 0.
			handler.sendEmptyMessageDelayed(0, 1000);
			break;
		}
	}
	
	private void pausePlayback() {
		if (videoView.isPlaying()) {
			videoView.pause();
		}
		handler.removeMessages(0);
	}
	
	/** 播放结束或出错后重置播放状态 */
	private void resetPlayback() {
		bottomView.setProgress(0);
		bottomView.setCurrentTime(0);
		bottomView.setPlayStatus(1);
		handler.removeMessages(0);
		completed = true;
		// Showing the controls after a stop lets the user reach the play button to restart.
		if (topView.getVisibility() != View.VISIBLE) {
			showControls();
		}
	}
	
	private void playVideo() {
		String fileName = videoFile.getName();
		topView.setViewTitle(fileName);
		String path = resolveLocalPath(fileName);
		// An empty path means no usable local copy, so the remote URL is streamed; download stays
		// available, only share is hidden.
		if (Strings.isNullOrEmpty(path)) {
			startPlayback(videoFile.getUrl());
			topView.hideShare();
		} else {
			startPlayback(path);
			topView.hideDownloadAndShare();
		}
	}
	
	/** 开始播放，设置播放源 */
	private void startPlayback(String url) {
		videoView.setVideoPath(url);
		videoView.requestFocus();
		videoView.start();
		handler.removeMessages(0);
		// Sends the first tick immediately rather than after one second.
		handler.sendEmptyMessage(0);
	}
	
	private String resolveLocalPath(String fileName) {
		String url = "";
		// A null or empty name skips the lookup and returns the empty string.
		if (!Strings.isNullOrEmpty(fileName)) {
			// The folder is chosen by a substring of the name: "_WON" names live in WONDERFUL_DIR,
			// "_SOS" names in SOS_DIR, everything else in VIDEO_DIR.
			if (fileName.contains("_WON")) {
				url = FormatUtil.joinPath(CCGlobal.WONDERFUL_DIR, fileName);
			} else if (fileName.contains("_SOS")) {
				url = FormatUtil.joinPath(CCGlobal.SOS_DIR, fileName);
			} else {
				url = FormatUtil.joinPath(CCGlobal.VIDEO_DIR, fileName);
			}
			File file = new File(url);
			// A zero-length file is deleted and treated as absent, then the suffixed name below is
			// tried.
			if (file.exists()) {
				if (0 < file.length()) {
					return url;
				} else {
					file.delete();
				}
			}
			
			// Second attempt uses the name with the device-type suffix added by matchFileName.
			String name = matchFileName(fileName);
			if (name.contains("_WON")) {
				url = FormatUtil.joinPath(CCGlobal.WONDERFUL_DIR, name);
			} else if (name.contains("_SOS")) {
				url = FormatUtil.joinPath(CCGlobal.SOS_DIR, name);
			} else {
				url = FormatUtil.joinPath(CCGlobal.VIDEO_DIR, name);
			}
			file = new File(url);
			if (file.exists()) {
				if (0 < file.length()) {
					return url;
				} else {
					file.delete();
				}
			}
			// Neither candidate exists with data, so the empty string signals "no local copy".
			url = "";
		}
		return url;
		
	}
	

	private String matchFileName(String fileName) {
		LogUtil.error("matchFileName----" + fileName);
		// Expects a dot in the name; "clip.mp4" splits into "clip" and "mp4", and any further
		// dot-separated parts are dropped.
		String[] nameArray = fileName.split("\\.");
		StringBuilder name = new StringBuilder();
		name.append(nameArray[0]);
		// With a device, type 0 or below is raised to 1, so "clip.mp4" becomes "clip_1.mp4";
		// without a device the name is rebuilt unchanged.
		if (CCGlobal.device != null) {
			name.append("_");
			int type = CCGlobal.device.getDev_type();
			if (type <= 0) {
				type = 1;
			}
			name.append(type);
		}
		name.append(".").append(nameArray[1]);
		return name.toString();
	}
	
	/** Touch Video View Listener */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_show_content_layout:
			// The top bar's visibility stands for both bars, since showControls and hideControls
			// always change them together.
			if (topView.getVisibility() == View.VISIBLE) {
				hideControls();
			} else {
				showControls();
			}
			break;
		case R.id.iv_video_status:
			togglePlayPause();
			break;
		case R.id.iv_back_view:
			// Stops playback and the tick chain before leaving.
			pausePlayback();
			finish();
			break;
		case R.id.iv_download_view:
			MediaDownloadManager.getInstance().addFile(videoFile);
			Toast.makeText(this, R.string.toast_file_add_to_download_list, Toast.LENGTH_SHORT).show();
			break;
		case R.id.iv_share_view:
			// Pauses only when a local copy exists.
			String url = resolveLocalPath(videoFile.getName());
			if (!Strings.isNullOrEmpty(url)) {
				videoView.pause();
				bottomView.setPlayStatus(1);
			}
			break;
		case R.id.iv_delete_view:
			// Pauses before the confirmation appears; cancelling the dialog does not resume
			// playback.
			videoView.pause();
			bottomView.setPlayStatus(1);
			showDeleteDialog();
			break;
		}
	}
	
	@Override
	public void finish() {
		if (deleteRequested) {
			setResult(Activity.RESULT_OK);
		}
		super.finish();
	}
	
	private void showControls() {
		topView.setVisibility(View.VISIBLE);
		// Visibility is set before each animation, so the views end in the new state whether or
		// not the animation runs.
		Animation topAnim = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
		topView.startAnimation(topAnim);
		bottomView.setVisibility(View.VISIBLE);
		Animation bottomAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
		bottomView.startAnimation(bottomAnim);
	}
	
	private void hideControls() {
		topView.setVisibility(View.GONE);
		Animation topAnim = AnimationUtils.loadAnimation(this, R.anim.push_top_out);
		topView.startAnimation(topAnim);
		bottomView.setVisibility(View.GONE);
		Animation bottomAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
		bottomView.startAnimation(bottomAnim);
	}
	
	private void togglePlayPause() {
		// After completion or error the player was reset, so playback must be rebuilt from the
		// path; the spinner shows until onPrepared hides it.
		if (completed) {
			loadingProgressBar.setVisibility(View.VISIBLE);
			playVideo();
		} else if (videoView.isPlaying()) {
			videoView.pause();
			bottomView.setPlayStatus(1);
			handler.removeMessages(0);
		} else {
			videoView.start();
			bottomView.setPlayStatus(0);
			handler.sendEmptyMessage(0);
		}
	}
	
	/** 删除确认对话框 */
	private void showDeleteDialog() {
		// The dialog is created once and reused; its text and listeners are set again on every
		// show.
		if (deleteDialog == null) {
			deleteDialog = new ConfirmDialog(this);
		}
		deleteDialog.show();
		deleteDialog.setCancelable(true);
		deleteDialog.setContentText(R.string.file_delete_confirm_tips);
		deleteDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				showLoadingDialog(R.string.file_delete_ing);
				deleteFile();
			}
		});
		deleteDialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
	}
	
	private void showLoadingDialog(int resId) {
		if (loadingDialog == null) {
			loadingDialog = new ConfirmLoadingDialog(this);
		}
		loadingDialog.show();
		loadingDialog.setContentText(resId);
	}
	
	private void hideLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	private void deleteFile() {
		if (videoFile != null) {
			deleteRequested = true;
			String localPath = resolveLocalPath(videoFile.getName());
			if (!Strings.isNullOrEmpty(localPath)) {
				File file = new File(localPath);
				// A local file that is missing or fails to delete reports failure at once.
				if (file.exists() && file.delete()) {
					onDeleteSuccess();
				} else {
					hideLoadingDialog();
					Toast.makeText(this, R.string.toast_file_delete_fail, Toast.LENGTH_SHORT).show();
				}
			} else {
				try {
					// The device identifies the file by its location string sent as UTF-8 bytes.
					byte[] location = videoFile.getLocation().getBytes("UTF-8");
					// 请求设备删除文件
					IOCtrlMessage deleteFileRequest = new IOCtrlMessage(
							CCGlobal.deviceSid,
							41004,
							UNIOCtrlDefs.AW_cdr_handle_file.combindContent(location),
							UNIOCtrlDefs.AW_cdr_handle_file.getTotalSize());
					// The reply comes back asynchronously through handleIoctrlMsg, which closes
					// the loading dialog.
					UNTool.getInstance().sendIOCtrlMsg(deleteFileRequest);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else {
			hideLoadingDialog();
		}
	}
	
	/** Handler IOCtrl message */
	@Override
	protected void handleIoctrlMsg(IOCtrlReturnMsg msg) {
		if (msg != null) {
			switch (msg.getIOCTRLType()) {
			case 41005:
				UNIOCtrlDefs.AW_cdr_cmd_resp result = new UNIOCtrlDefs.AW_cdr_cmd_resp(msg.getData());
				// A result value of 0 counts as success; any other value shows the failure toast
				// and keeps the activity open.
				if (result.value == 0) {
					onDeleteSuccess();
				} else {
					hideLoadingDialog();
					ToastUtils.showToast(R.string.toast_file_delete_fail, false);
				}
				break;
			}
		}
	}
	
	private void onDeleteSuccess() {
		// Both the local and the device delete paths end here; finish then reports RESULT_OK
		// because deleteRequested is already set.
		ToastUtils.showToast(R.string.toast_file_delete_success, true);
		hideLoadingDialog();
		finish();
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Progress is a percentage, so 50 on a 120000 ms video seeks to 60000 ms; dragging while
		// paused does not seek.
		int progress = seekBar.getProgress();
		if (videoView.isPlaying()) {
			videoView.seekTo(progress * videoView.getDuration() / 100);
		}
	}
	
	
	/** 监听器 */
	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			LogUtil.error("OnPreparedListener--->onPrepared");
			// Hides the controls once the video is ready, so they reappear only on a tap or when
			// playback ends.
			loadingProgressBar.setVisibility(View.GONE);
			hideControls();
            int duration = videoView.getDuration() / 1000;
            bottomView.setTotalTime(duration);
            bottomView.setPlayStatus(0);
            completed = false;
		}
	};
	
	private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// The play icon shows paused while buffering and returns to playing when buffering
			// ends; the spinner hides only if playback actually continues.
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				loadingProgressBar.setVisibility(View.VISIBLE);
				bottomView.setPlayStatus(1);
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				bottomView.setPlayStatus(0);
				if (mp.isPlaying()) {
					loadingProgressBar.setVisibility(View.GONE);
				}
			} else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
				loadingProgressBar.setVisibility(View.GONE);
			}
			// Returning false leaves info events unhandled by this listener.
			return false;
		}
	};
	
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			LogUtil.error("OnCompletionListener--->onCompletion");
			// Detaching and re-attaching the surface around reset keeps the VideoView's holder
			// bound for the next setVideoPath.
			mediaPlayer.setDisplay(null);
			mediaPlayer.reset();
			mediaPlayer.setDisplay(videoView.getHolder());
			resetPlayback();
		}
	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
			LogUtil.error("OnErrorListener--->onError--->what = "+what+"; extra = "+extra);
			mediaPlayer.setDisplay(null);
			mediaPlayer.reset();
			mediaPlayer.setDisplay(videoView.getHolder());
			bottomView.setPlayBtnEnable(true);
			loadingProgressBar.setVisibility(View.GONE);
			resetPlayback();
			// Returning true marks the error as handled, so the player does not also call
			// onCompletion.
			return true;
		}
	};

}
