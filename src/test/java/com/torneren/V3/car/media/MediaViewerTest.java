/*
 * Runs the photo viewer and video player from the Media lists under Robolectric, using the same
 * card and phone setup as the list tests. openPhoto peeks the for-result intent so it stays
 * queued, and the delete test later hands the viewer's result back to the list with it. openVideo
 * takes the next started intent instead. Both then build the screen from that intent. tap, pinch
 * and touch build raw MotionEvents for the photo gestures, and seek moves the seek bar and fires
 * its stop-tracking callback as a user release would.
 */
package com.torneren.V3.car.media;

import static com.torneren.V3.car.AppTestSupport.latestToast;
import static com.torneren.V3.car.AppTestSupport.run;
import static com.torneren.V3.car.AppTestSupport.string;
import static com.torneren.V3.car.media.MediaScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.meltelin.un.tool.util.CCGlobal;
import com.torneren.V3.car.CarConstants;
import com.torneren.V3.car.R;
import com.torneren.V3.car.V3MainActivity;
import com.torneren.V3.car.media.down.MediaDownloadManager;
import com.torneren.V3.car.media.view.ShowPhotosActivity;
import com.torneren.V3.car.media.view.ShowVideoActivity;
import com.torneren.V3.car.widget.HackyViewPager;
import com.torneren.V3.car.widget.photoview.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;

/**
 * The photo viewer and the video player, opened from the Media tab's lists.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaViewerTest {

    /**
     * Card folder from freshAppAndCard; delete tests move or remove files on it to make the camera
     * fail.
     */
    private File card;
    /**
     * Main activity built by each test through startApp before any list is opened.
     */
    private V3MainActivity main;

    @Before
    public void setUp() throws IOException {
        card = freshAppAndCard();
    }

    @Test
    public void photoViewerPagesShowsPositionTogglesBarsAndResetsTheZoomOfThePageLeft() throws IOException {
        // Two phone photos; newest first, the one with the later time opens as page 1.
        phoneFile(CCGlobal.PHOTO_DIR, "20240101_130000_1.jpg");
        phoneFile(CCGlobal.PHOTO_DIR, "20240101_140000_1.jpg");
        main = startApp(false);
        MediaFileListActivity list = openList(main, R.id.media_photo_layout);
        // openPhoto taps position 0, the newest photo.
        ShowPhotosActivity viewer = openPhoto(list, fragment(list, MediaLocalFileFragment.class));
        View head = viewer.findViewById(R.id.head_view);
        // Phone photos are already on the phone, so the download button is hidden.
        assertEquals(View.GONE, viewer.findViewById(R.id.bottom_left_button).getVisibility());
        // Bottom text is the current page over the total count.
        assertEquals("1 / 2", text(viewer, R.id.bottom_center_text));
        assertEquals("20240101_140000_1.jpg", text(viewer, R.id.head_title_tv));

        final PhotoView first = photo(viewer, 0);
        // Waits until the first page's loading bar hides, so touches reach a loaded image.
        runUntil(() -> !((View) first.getParent()).findViewById(R.id.loading_progress_bar).isShown());
        // A tap hides both the head and the bottom bar; a second tap shows them again.
        tap(first);
        assertEquals(View.GONE, head.getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.view_photo_bottom_layout).getVisibility());
        tap(first);
        assertEquals(View.VISIBLE, head.getVisibility());

        // The pinch spreads the fingers from 200 px apart to 600 px apart, so the scale grows past
        // 1.5.
        pinch(first);
        assertTrue(first.getScale() > 1.5F);
        ((HackyViewPager) viewer.findViewById(R.id.photo_pager)).setCurrentItem(1);
        // Paging changes the position text and the title to the second photo.
        assertEquals("2 / 2", text(viewer, R.id.bottom_center_text));
        assertEquals("20240101_130000_1.jpg", text(viewer, R.id.head_title_tv));
        // The page that was left returns to a scale of 1.
        assertEquals(1F, first.getScale(), 0.001F);
    }

    @Test
    public void downloadingAndDeletingTheCameraPhotoShownTheLastClosesTheViewerAndTheListFollows() {
        main = startApp(true);
        MediaFileListActivity list = openList(main, R.id.media_photo_layout);
        MediaDevFileFragment camera = showCameraTab(list);
        // The card holds a single photo, so the viewer opens it at position 0.
        ShowPhotosActivity viewer = openPhoto(list, camera);

        // Download queues the shown photo; when the queue empties, the phone holds it under the _1
        // name.
        viewer.findViewById(R.id.bottom_left_button).performClick();
        run(100);
        assertEquals(string(R.string.toast_file_add_to_download_list), latestToast());
        runUntil(() -> !MediaDownloadManager.getInstance().hasFiles());
        assertTrue(new File(CCGlobal.PHOTO_DIR, "20240101_130000_1.jpg").exists());

        // The camera no longer holds it: it says so and the viewer stays.
        File onCard = new File(card, "photo/20240101_130000.jpg");
        // Moving the file aside on the card makes the camera's delete fail, while the viewer keeps
        // showing the photo.
        File away = new File(card, "away.bin");
        onCard.renameTo(away);
        deletePhotoShown(viewer);
        assertEquals(string(R.string.toast_file_delete_fail), latestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(viewer.isFinishing());

        // Restored, the same delete now succeeds; as the last photo, the viewer finishes with
        // RESULT_OK.
        away.renameTo(onCard);
        deletePhotoShown(viewer);
        runUntil(() -> viewer.isFinishing());
        assertFalse(new File(card, "photo/20240101_130000.jpg").exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // Hands that result to the list through the intent peeked in openPhoto; the list reloads
        // and its camera adapter is empty.
        shadowOf(list).receiveResult(shadowOf(list).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(0, camera.adapter.getCount());
    }

    @Test
    public void videoPlayerPlaysThePhoneCopyPausesSeeksWhilePlayingAndTogglesItsBars() throws IOException {
        File copy = phoneFile(CCGlobal.VIDEO_DIR, "20240101_120000_1.mp4");
        main = startApp(false);
        MediaFileListActivity list = openList(main, R.id.media_video_layout);
        ShowVideoActivity player = openVideo(list, fragment(list, MediaLocalFileFragment.class), 0);
        VideoView view = (VideoView) player.findViewById(R.id.play_video_videoview);
        ShadowVideoView video = shadowOf(view);
        // A phone video plays from its file path and starts playing at once.
        assertEquals(copy.getPath(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The download button is hidden for a file already on the phone.
        assertEquals(View.GONE, player.findViewById(R.id.iv_download_view).getVisibility());

        // 200000 ms duration, then onPrepared as the video view would call it.
        video.setDuration(200000);
        video.getOnPreparedListener().onPrepared(null);
        View bars = player.findViewById(R.id.video_top_view);
        // Bars start hidden once prepared; tapping the content area shows the top and bottom bars.
        assertEquals(View.GONE, bars.getVisibility());
        player.findViewById(R.id.video_show_content_layout).performClick();
        assertEquals(View.VISIBLE, bars.getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_bottom_view).getVisibility());

        player.findViewById(R.id.iv_video_status).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        // Seeking while paused leaves the position at 0.
        seek(player, 50);
        assertEquals(0, view.getCurrentPosition());
        player.findViewById(R.id.iv_video_status).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Playing, 25 percent of 200000 ms seeks to 50000 ms.
        seek(player, 25);
        assertEquals(50000, view.getCurrentPosition());
    }

    @Test
    public void videoPlayerStreamsACameraFileAndItsDownloadButtonQueuesIt() {
        main = startApp(true);
        MediaFileListActivity list = openList(main, R.id.media_video_layout);
        // Position 3 is the oldest camera video, which has no phone copy, so it streams from the
        // server URL plus its location.
        ShowVideoActivity player = openVideo(list, showCameraTab(list), 3);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.play_video_videoview));
        assertEquals(CarConstants.SERVER_URL + "/video/20240101_120000.mp4", video.getVideoPath());

        // The download button queues the video; when the queue empties, the phone copy exists
        // under the _1 name.
        player.findViewById(R.id.iv_download_view).performClick();
        assertEquals(string(R.string.toast_file_add_to_download_list), latestToast());
        runUntil(() -> !MediaDownloadManager.getInstance().hasFiles());
        assertTrue(new File(CCGlobal.VIDEO_DIR, "20240101_120000_1.mp4").exists());
    }

    @Test
    public void deletingTheVideoShownDeletesThePhoneCopyOrAsksTheCamera() throws IOException {
        File copy = phoneFile(CCGlobal.VIDEO_DIR, "20240101_120000_1.mp4");
        main = startApp(true);
        MediaFileListActivity list = openList(main, R.id.media_video_layout);
        MediaDevFileFragment camera = showCameraTab(list);

        // A camera file with a phone copy: the copy goes, the card keeps its file.
        ShowVideoActivity player = openVideo(list, camera, 3);
        deleteVideoShown(player);
        assertFalse(copy.exists());
        assertTrue(new File(card, "video/20240101_120000.mp4").exists());
        assertEquals(string(R.string.toast_file_delete_success), latestToast());
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());

        // Without a copy the camera deletes its file.
        player = openVideo(list, camera, 2);
        deleteVideoShown(player);
        runUntil(player::isFinishing);
        assertFalse(new File(card, "video/20240101_120500_WON.mp4").exists());
        assertEquals(string(R.string.toast_file_delete_success), latestToast());

        // A file the camera no longer holds: it says so.
        new File(card, "video/20240102_080000_SOS.mp4").delete();
        player = openVideo(list, camera, 1);
        deleteVideoShown(player);
        run(500);
        assertEquals(string(R.string.toast_file_delete_fail), latestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(player.isFinishing());
    }

    // --- helpers ---

    private static ShowPhotosActivity openPhoto(MediaFileListActivity list, AbsMediaFileFragment page) {
        // Taps the item and peeks the for-result intent, leaving it queued so a result can be
        // handed back to the list later.
        click(page, 0);
        Intent intent = shadowOf(list).peekNextStartedActivityForResult().intent;
        assertEquals(ShowPhotosActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShowPhotosActivity.class, intent).setup().get();
    }

    private static ShowVideoActivity openVideo(MediaFileListActivity list, AbsMediaFileFragment page, int position) {
        // Takes the next started intent and builds the player from it.
        click(page, position);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ShowVideoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShowVideoActivity.class, intent).setup().get();
    }

    private static void deletePhotoShown(ShowPhotosActivity viewer) {
        // Delete, then confirm in the latest dialog, then 500 ms for the camera or disk work.
        viewer.findViewById(R.id.bottom_right_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        run(500);
    }

    private static void deleteVideoShown(ShowVideoActivity player) {
        // Delete, then confirm, then 100 ms; callers that need more time wait on their own.
        player.findViewById(R.id.iv_delete_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        run(100);
    }

    private static void seek(ShowVideoActivity player, int percent) {
        // The bar's value is a percent of the duration; onStopTrackingTouch is called as if the
        // user let go.
        SeekBar bar = (SeekBar) player.findViewById(R.id.seebar_video_progress);
        bar.setProgress(percent);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static String text(Activity activity, int id) {
        // Reads the text of a TextView in the given activity.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static PhotoView photo(ShowPhotosActivity viewer, int page) {
        // Takes the pager's child at the page index, which relies on children being in page order.
        HackyViewPager pager = (HackyViewPager) viewer.findViewById(R.id.photo_pager);
        return (PhotoView) pager.getChildAt(page).findViewById(R.id.photo_view);
    }

    private static void tap(View view) {
        // Down and up 50 ms apart at the same point, then 500 ms of app time before the caller
        // checks the bars.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 200));
        view.dispatchTouchEvent(touch(t + 50, MotionEvent.ACTION_UP, 200));
        run(500);
    }

    /** Two fingers moving apart over the view. */
    private static void pinch(View view) {
        // second puts pointer index 1 into the action bits for POINTER_DOWN and POINTER_UP.
        long t = SystemClock.uptimeMillis();
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 300));
        view.dispatchTouchEvent(touch(t + 10, MotionEvent.ACTION_POINTER_DOWN | second, 300, 500));
        // Each of 5 moves shifts one finger 40 px left and the other 40 px right: from 300 and 500
        // to 100 and 700.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(touch(t + 10 + i * 20, MotionEvent.ACTION_MOVE, 300 - i * 40, 500 + i * 40));
        }
        // The second finger lifts first, then the first finger ends the gesture.
        view.dispatchTouchEvent(touch(t + 200, MotionEvent.ACTION_POINTER_UP | second, 100, 700));
        view.dispatchTouchEvent(touch(t + 210, MotionEvent.ACTION_UP, 100));
    }

    /** A touch event at this time with one finger at each of these x (same y), down since the first. */
    private static MotionEvent touch(long time, int action, float... xs) {
        // Each finger gets an id equal to its index and a fixed y of 400.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 400;
        }
        // Down time equals the event time; the trailing values are meta state, button state, x and
        // y precision 1, device id, edge flags, source and flags.
        return MotionEvent.obtain(time, time, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
