/*
 * Runs the Media tab's list screens end to end under Robolectric and checks what the user would
 * see. Before each test, setUp clears the phone folders and writes a new card. Each test then
 * calls startApp with online true or false, which decides whether the camera tab can reach that
 * card. Tests act through clicks on view ids and use runUntil to wait for loads, downloads and
 * deletes. They then check adapters, view visibility, toasts, dialogs and files on disk. The
 * download queue is reached through MediaDownloadManager.getInstance(), so the badge, select-mode
 * downloads and the delete dialog all see the same queue.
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

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltelin.un.tool.model.X1File;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNTool;
import com.torneren.V3.car.AppTestSupport;
import com.torneren.V3.car.CarConstants;
import com.torneren.V3.car.R;
import com.torneren.V3.car.V3MainActivity;
import com.torneren.V3.car.media.down.MediaDownloadActivity;
import com.torneren.V3.car.media.down.MediaDownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The Media tab as the app joins itself: the lists of phone and camera files, the filter, select
 * mode, and downloading and deleting the selection.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaFileListTest {

    /**
     * Card folder returned by freshAppAndCard; the delete test lists its video folder to check
     * which files the camera removed.
     */
    private File card;
    /**
     * Main activity built by each test through startApp; the open helper reads it, so it must be
     * set before open is called.
     */
    private V3MainActivity main;

    /**
     * Runs before every test so that files and card contents from one test never carry into the
     * next.
     */
    @Before
    public void setUp() throws IOException {
        card = freshAppAndCard();
    }

    @Test
    public void mediaTabOpensTheListsAndTheQueueAndItsBadgeFollowsTheQueue() {
        // Offline is enough here, since the badge only follows the download queue and not the
        // camera.
        main = startApp(false);
        showMediaTab(main);
        // The badge starts hidden because setUp leaves the queue empty.
        TextView badge = (TextView) main.findViewById(R.id.item_file_down_count);
        assertEquals(View.GONE, badge.getVisibility());

        // The video and photo entries both start MediaFileListActivity; only the FILE_TYPE_EXTRA
        // value tells the two lists apart.
        assertEquals(AbsMediaFileFragment.TYPE_VIDEO, open(R.id.media_video_layout, MediaFileListActivity.class)
                .getIntExtra(MediaFileListActivity.FILE_TYPE_EXTRA, 0));
        assertEquals(AbsMediaFileFragment.TYPE_PHOTO, open(R.id.media_photo_layout, MediaFileListActivity.class)
                .getIntExtra(MediaFileListActivity.FILE_TYPE_EXTRA, 0));
        // The queue entry starts the download screen; the returned intent is not needed beyond the
        // class check inside open.
        open(R.id.media_dowanload_layout, MediaDownloadActivity.class);

        // A file the camera does not hold fails and stays queued.
        final X1File file = new X1File("/video/20240103_100000.mp4");
        // The URL is the server address followed by the file's location, which is the path the
        // downloader fetches.
        file.setUrl(CarConstants.SERVER_URL + file.getLocation());
        MediaDownloadManager.getInstance().addFile(file);
        // runUntil polls up to 100 rounds of 100 ms app time plus a short real sleep, then fails
        // with "timed out".
        runUntil(() -> file.getDownType() == X1File.DownLoadType.ERROR);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The failed file stays in the queue, so the badge shows a count of one.
        assertEquals("1", badge.getText().toString());
        // Removing the only queued file empties the queue, and the badge hides again.
        MediaDownloadManager.getInstance().removeFiles(new ArrayList<X1File>(Arrays.asList(file)));
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void phoneTabListsDownloadedVideosNewestFirstUnderDateHeadersAndRefreshes() throws IOException {
        // Kept so the refresh step below can delete it.
        File newest = phoneFile(CCGlobal.SOS_DIR, "20240102_080000_SOS_1.mp4");
        phoneFile(CCGlobal.WONDERFUL_DIR, "20240101_120500_WON_1.mp4");
        phoneFile(CCGlobal.VIDEO_DIR, "20240101_120000_1.mp4");
        // A name ending in _DLTMP marks an unfinished download and must not appear in the list.
        phoneFile(CCGlobal.VIDEO_DIR, "20240101_110000_1.mp4_DLTMP");
        // A photo in the photo folder must not appear in the video list.
        phoneFile(CCGlobal.PHOTO_DIR, "20240101_130000_1.jpg");
        main = startApp(false);
        MediaFileListActivity list = openList(main, R.id.media_video_layout);
        MediaLocalFileFragment phone = fragment(list, MediaLocalFileFragment.class);

        // The list merges the SOS, wonderful and plain video folders, newest first by the time in
        // the name; the _DLTMP file and the photo are left out.
        assertEquals(Arrays.asList("20240102_080000_SOS_1.mp4", "20240101_120500_WON_1.mp4", "20240101_120000_1.mp4"),
                names(phone));
        assertEquals("file:///" + CCGlobal.THUMB_DIR + "/20240102_080000_SOS_1.mp4_thumb.jpg",
                phone.adapter.getItem(0).getThumbUrl());
        // Header 0 belongs to the newest file; its text is the year, month and day digits from
        // that name, each followed by its localized unit string.
        TextView header = (TextView) phone.adapter.getHeaderView(0, null, phone.gridView)
                .findViewById(R.id.item_header_text);
        assertEquals("2024" + string(R.string.year) + "01" + string(R.string.month) + "02" + string(R.string.day),
                header.getText().toString());

        // Pull to refresh: a file deleted meanwhile is gone from the list.
        newest.delete();
        // onRefresh reloads from disk asynchronously, so the check waits until the list has shrunk
        // from three files to two.
        phone.onRefresh();
        runUntil(() -> names(phone).size() == 2);
        // With the SOS file gone, the wonderful file is now the newest.
        assertEquals("20240101_120500_WON_1.mp4", names(phone).get(0));
    }

    @Test
    public void cameraTabListsTheCardWithDownloadedMarkCameraTagAndEventIcons() throws IOException {
        // A phone copy carries the _1 suffix; it marks the camera's plain video as already
        // downloaded.
        phoneFile(CCGlobal.VIDEO_DIR, "20240101_120000_1.mp4");
        main = startApp(true);
        MediaFileListActivity list = openList(main, R.id.media_video_layout);
        MediaDevFileFragment camera = showCameraTab(list);

        // The camera lists newest first; freshAppAndCard gives the videos increasing modification
        // times in array order, so the _B file, set last, comes first.
        assertEquals(Arrays.asList("20240102_090000_B.mp4", "20240102_080000_SOS.mp4", "20240101_120500_WON.mp4",
                "20240101_120000.mp4"), names(camera));
        // row builds a fresh view from the adapter with no convertView, so each row reflects only
        // its own item.
        View rear = row(camera, 0);
        // The _B suffix gives the rear tag icon, while the SOS file in row 1 gets the front tag.
        assertEquals(R.mipmap.icon_video_file_tag_b, background(rear, R.id.media_video_type));
        // The rear video has no phone copy, so its download mark stays hidden.
        assertEquals(View.GONE, rear.findViewById(R.id.icon_file_download).getVisibility());
        View sos = row(camera, 1);
        assertEquals(R.mipmap.icon_video_file_tag_a, background(sos, R.id.media_video_type));
        // _SOS gives the warning event icon, and _WON in row 2 gives the wonderful icon.
        assertEquals(R.mipmap.icon_file_warn, background(sos, R.id.icon_file_type));
        assertEquals(R.mipmap.icon_file_won, background(row(camera, 2), R.id.icon_file_type));
        View saved = row(camera, 3);
        // Row 3 matches the phone copy, so the download mark shows; a plain video has no event, so
        // its event icon is gone.
        assertEquals(View.VISIBLE, saved.findViewById(R.id.icon_file_download).getVisibility());
        assertEquals(View.GONE, saved.findViewById(R.id.icon_file_type).getVisibility());
    }

    /**
     * A video name too short to hold a time is still listed; its start-time view is INVISIBLE,
     * which keeps its space, rather than GONE.
     */
    @Test
    public void cameraTabShowsAVideoWhoseNameIsTooShortForATimeWithoutOne() throws IOException {
        AppTestSupport.newCard("video/20240103_12.mp4");
        main = startApp(true);
        MediaDevFileFragment camera = showCameraTab(openList(main, R.id.media_video_layout));
        assertEquals(Arrays.asList("20240103_12.mp4"), names(camera));
        assertEquals(View.INVISIBLE, row(camera, 0).findViewById(R.id.media_video_start_time).getVisibility());
    }

    @Test
    public void cameraTabEmptiesWhenTheCardIsTakenOut() {
        main = startApp(true);
        MediaFileListActivity list = openList(main, R.id.media_video_layout);
        MediaDevFileFragment camera = showCameraTab(list);
        // The four videos written by setUp are listed before the card goes away.
        assertEquals(4, names(camera).size());
        // The card is reported removed and, 500 ms later, inserted again; the list is expected to
        // stay on the empty recorder view.
        UNTool.getInstance().cardInserted(false);
        run(500);
        UNTool.getInstance().cardInserted(true);
        assertEmptyView(camera, R.string.media_list_empty_recorder);
    }

    @Test
    public void offLineBothTabsShowTheEmptyView() {
        main = startApp(false);
        MediaFileListActivity list = openList(main, R.id.media_photo_layout);
        // Offline, the phone tab is empty because setUp cleared its folders, and the camera tab
        // cannot reach the card.
        assertEmptyView(fragment(list, MediaLocalFileFragment.class), R.string.media_list_empty_local);
        assertEmptyView(showCameraTab(list), R.string.media_list_empty_recorder);
    }

    @Test
    public void downloadingTheSelectedCameraFilesQueuesThemWhenThereIsRoom() {
        main = startApp(true);
        MediaFileListActivity list = openList(main, R.id.media_video_layout);
        MediaDevFileFragment camera = showCameraTab(list);
        // head_right_tv enters select mode; bottom_left_button is download, and with nothing
        // selected it only shows the empty-list toast.
        list.findViewById(R.id.head_right_tv).performClick();
        list.findViewById(R.id.bottom_left_button).performClick();
        run(100);
        assertEquals(string(R.string.toast_file_download_list_empty), latestToast());

        // Positions 0 and 3 are the rear video and the plain video in the newest-first order.
        click(camera, 0);
        click(camera, 3);
        // Only 100 free blocks of storage: the download is refused with the storage toast, and
        // nothing is queued.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        list.findViewById(R.id.bottom_left_button).performClick();
        run(100);
        assertEquals(string(R.string.toast_file_download_fail_storage_unenough), latestToast());
        assertFalse(MediaDownloadManager.getInstance().hasFiles());

        // A million blocks is enough room, so the same two files are queued, select mode ends and
        // the bottom bar hides.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        list.findViewById(R.id.bottom_left_button).performClick();
        run(100);
        assertEquals(string(R.string.toast_file_add_to_download_list), latestToast());
        assertEquals(View.GONE, list.findViewById(R.id.file_bottom_view).getVisibility());
        runUntil(() -> !MediaDownloadManager.getInstance().hasFiles());
        // Downloaded copies are saved under the camera name with _1 added before the extension.
        assertTrue(new File(CCGlobal.VIDEO_DIR, "20240102_090000_B_1.mp4").exists());
        assertTrue(new File(CCGlobal.VIDEO_DIR, "20240101_120000_1.mp4").exists());
    }

    @Test
    public void deletingSelectedCameraFilesAsksAboutTheQueuedOneAndDeletesEachInTurn() {
        main = startApp(true);
        MediaFileListActivity list = openList(main, R.id.media_video_layout);
        MediaDevFileFragment camera = showCameraTab(list);
        // Same location as the card's plain video at position 3; ERROR keeps it in the queue
        // without a running download.
        X1File queued = new X1File("/video/20240101_120000.mp4");
        queued.setDownType(X1File.DownLoadType.ERROR);
        MediaDownloadManager.getInstance().getFileList().add(queued);
        // In select mode with nothing chosen, delete only shows the empty-list toast.
        list.findViewById(R.id.head_right_tv).performClick();
        list.findViewById(R.id.bottom_right_button).performClick();
        run(100);
        assertEquals(string(R.string.toast_file_delete_list_empty), latestToast());

        // Selects the rear, wonderful and plain videos, leaving only the SOS file on the card.
        click(camera, 0);
        click(camera, 2);
        click(camera, 3);
        list.findViewById(R.id.bottom_right_button).performClick();
        // Because one selected file is in the queue, the confirm dialog uses the with-download
        // wording.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.file_delete_with_download),
                ((TextView) confirm.findViewById(R.id.dialog_content_text)).getText().toString());
        confirm.findViewById(R.id.dialog_button_confirm).performClick();
        // Confirming first drops the queued file from the download queue.
        assertFalse(MediaDownloadManager.getInstance().hasFiles());
        // A progress dialog then stays up while the camera deletes each file in turn; the test
        // waits until it closes.
        final Dialog deleting = ShadowDialog.getLatestDialog();
        assertTrue(deleting.isShowing());
        runUntil(() -> !deleting.isShowing());

        assertEquals(string(R.string.toast_file_delete_success), latestToast());
        assertEquals(Arrays.asList("20240102_080000_SOS.mp4"), names(camera));
        // Both the list and the card's video folder end with only the SOS file.
        assertEquals(Arrays.asList("20240102_080000_SOS.mp4"), Arrays.asList(new File(card, "video").list()));
    }

    @Test
    public void filterReloadsBothTabsWithWonderfulOrWarnFiles() throws IOException {
        phoneFile(CCGlobal.SOS_DIR, "20240102_080000_SOS_1.mp4");
        phoneFile(CCGlobal.WONDERFUL_DIR, "20240101_120500_WON_1.mp4");
        phoneFile(CCGlobal.VIDEO_DIR, "20240101_120000_1.mp4");
        main = startApp(true);
        MediaFileListActivity list = openList(main, R.id.media_video_layout);
        MediaDevFileFragment camera = showCameraTab(list);
        MediaLocalFileFragment phone = fragment(list, MediaLocalFileFragment.class);

        // chooseFilter picks an entry and waits until both tabs have finished loading; the same
        // filter applies to phone and camera.
        chooseFilter(list, R.id.item_file_wonderful);
        assertEquals(Arrays.asList("20240101_120500_WON_1.mp4"), names(phone));
        assertEquals(Arrays.asList("20240101_120500_WON.mp4"), names(camera));
        // The screen title changes to the chosen filter's name.
        assertEquals(string(R.string.torneren_media_wonderful),
                ((TextView) list.findViewById(R.id.head_title_tv)).getText().toString());
        chooseFilter(list, R.id.item_file_warn);
        assertEquals(Arrays.asList("20240102_080000_SOS_1.mp4"), names(phone));
        assertEquals(Arrays.asList("20240102_080000_SOS.mp4"), names(camera));
        // The "all" entry restores three phone files and four camera files.
        chooseFilter(list, R.id.item_file_all);
        assertEquals(3, names(phone).size());
        assertEquals(4, names(camera).size());

        // A second choice made while the first one still loads: the list follows the second.
        pickFilter(list, R.id.item_file_wonderful);
        pickFilter(list, R.id.item_file_warn);
        runUntil(() -> loaded(phone) && loaded(camera));
        // The extra 500 ms lets any late result from the first choice arrive before the list is
        // checked.
        run(500);
        assertEquals(Arrays.asList("20240102_080000_SOS_1.mp4"), names(phone));
    }

    @Test
    public void selectModeCountsSelectsAllOrNoneBackLeavesItAndDeleteRemovesPhoneFilesAndThumbnails()
            throws IOException {
        // Sorted newest first, kept is item 0 and video is item 1; thumb belongs to video.
        File kept = phoneFile(CCGlobal.VIDEO_DIR, "20240101_120500_1.mp4");
        File video = phoneFile(CCGlobal.VIDEO_DIR, "20240101_120000_1.mp4");
        File thumb = phoneFile(CCGlobal.THUMB_DIR, "20240101_120000_1.mp4_thumb.jpg");
        main = startApp(false);
        MediaFileListActivity list = openList(main, R.id.media_video_layout);
        MediaLocalFileFragment phone = fragment(list, MediaLocalFileFragment.class);
        View bottom = list.findViewById(R.id.file_bottom_view);
        TextView count = (TextView) list.findViewById(R.id.bottom_center_text);

        // Entering select mode shows the bottom bar with a count of 0.
        list.findViewById(R.id.head_right_tv).performClick();
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(string(R.string.media_has_select_count, 0), count.getText().toString());
        click(phone, 1);
        assertEquals(string(R.string.media_has_select_count, 1), count.getText().toString());
        // head_left_tv selects all items (count 2) and, pressed again, selects none (count 0).
        list.findViewById(R.id.head_left_tv).performClick();
        assertEquals(string(R.string.media_has_select_count, 2), count.getText().toString());
        list.findViewById(R.id.head_left_tv).performClick();
        assertEquals(string(R.string.media_has_select_count, 0), count.getText().toString());

        // Back in select mode only leaves select mode; the activity keeps running.
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, bottom.getVisibility());
        assertFalse(list.isFinishing());
        assertFalse(phone.adapter.isEditMode());

        // The long press re-enters select mode; the later checks show that only the tap on item 1
        // gets deleted.
        longClick(phone, 0);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        click(phone, 1);
        list.findViewById(R.id.bottom_right_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        // Deleting phone files runs in the background, so the test waits 500 ms before checking
        // the disk.
        run(500);
        assertFalse(video.exists());
        // The video's thumbnail is deleted along with it, while the unselected file stays.
        assertFalse(thumb.exists());
        assertTrue(kept.exists());
        assertEquals(Arrays.asList("20240101_120500_1.mp4"), names(phone));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The last file deleted: the grid is told its list is empty.
        longClick(phone, 0);
        click(phone, 0);
        list.findViewById(R.id.bottom_right_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        run(500);
        assertFalse(kept.exists());
        // After the last file goes, the grid itself reports zero items, not only the adapter.
        assertEquals(0, phone.gridView.getCount());
    }

    // --- helpers ---

    private Intent open(int entry, Class<?> screen) {
        // Clicks an entry in the main activity and takes the intent it started; the target screen
        // is not built, only its class is checked.
        main.findViewById(entry).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * pickFilter followed by a wait until both the phone and camera tabs have loaded.
     */
    private static void chooseFilter(MediaFileListActivity list, int item) {
        pickFilter(list, item);
        final MediaLocalFileFragment phone = fragment(list, MediaLocalFileFragment.class);
        final MediaDevFileFragment camera = fragment(list, MediaDevFileFragment.class);
        runUntil(() -> loaded(phone) && loaded(camera));
    }

    private static void pickFilter(MediaFileListActivity list, int item) {
        // Tapping the title opens the filter popup, found as the application's latest popup
        // window; choosing an item must close it.
        list.findViewById(R.id.head_title_tv).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
        assertFalse(popup.isShowing());
    }

    private static View row(AbsMediaFileFragment fragment, int position) {
        // Builds a new row view for this adapter position without reusing a view.
        return fragment.adapter.getView(position, null, fragment.gridView);
    }

    private static int background(View row, int id) {
        // Returns the resource id the background drawable was created from, as recorded by its
        // shadow.
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void assertEmptyView(AbsMediaFileFragment fragment, int tips) {
        View view = fragment.getView();
        // Empty state means the grid is hidden, while the loading container stays visible showing
        // the empty layout and its tip.
        assertEquals(View.GONE, view.findViewById(R.id.file_gird_view).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.file_loading_view).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(string(tips),
                ((TextView) view.findViewById(R.id.loading_error_tips)).getText().toString());
    }
}
