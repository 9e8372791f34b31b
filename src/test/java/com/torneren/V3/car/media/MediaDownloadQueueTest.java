/*
 * Exercises the download queue screen: rows with progress, speed and a waiting state, deleting in
 * edit mode, select-all with one row unticked again, and a failed row that is retried by a tap.
 * Setup makes a card through the MediaScreens helpers, adds a 4 MiB video, slows the card through
 * a system property and starts the app. The tests pick camera files on the list screen, start the
 * download and open the queue from the intent the main screen starts. runUntil waits on conditions
 * set by worker threads, while fixed run calls cover UI work.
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
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltelin.un.tool.model.X1File;
import com.meltelin.un.tool.util.CCGlobal;
import com.torneren.V3.car.CarConstants;
import com.torneren.V3.car.R;
import com.torneren.V3.car.V3MainActivity;
import com.torneren.V3.car.media.down.MediaDownloadActivity;
import com.torneren.V3.car.media.down.MediaDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The download queue screen while files download from the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaDownloadQueueTest {

    private File card;
    private V3MainActivity main;

    /**
     * The rate is a JVM-wide system property, so it is cleared after each test, or later tests in
     * the same JVM would download slowly.
     */
    @After
    public void tearDown() {
        System.clearProperty("torneren.card.rate");
    }

    @Before
    public void setUp() throws IOException {
        card = freshAppAndCard();
        // 4 × 1024 × 1024 bytes, which the row later shows as 4.0M.
        FileOutputStream out = new FileOutputStream(new File(card, "video/20240103_100000.mp4"));
        out.write(new byte[4 * 1024 * 1024]);
        out.close();
        // A camera's Wi-Fi: the large file takes four seconds, long enough to see it running on a busy machine.
        System.setProperty("torneren.card.rate", "1024");
        main = startApp(true);
    }

    @Test
    public void rowsShowProgressAndSpeedAndDeletingTheRunningFileAsksFirst() {
        MediaDownloadActivity queue = queueTheTwoNewestCameraFiles();
        final ListView rows = (ListView) queue.findViewById(R.id.download_listview);
        // getView with a null convertView builds a fresh row each time, so the row shows the
        // current state rather than a recycled view.
        runUntil(() -> progress(rows.getAdapter().getView(0, null, rows)) > 0);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(View.VISIBLE, rows.getVisibility());
        // The second row has not started yet, so its speed field holds the waiting text instead of
        // a rate.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("20240103_100000.mp4", text(row, R.id.media_file_name));
        assertEquals("4.0M", text(row, R.id.media_file_size));
        assertTrue(text(row, R.id.media_file_speed), text(row, R.id.media_file_speed).endsWith("/s"));
        assertTrue(progress(row) > 0);
        assertEquals(string(R.string.file_download_waiting),
                text(rows.getAdapter().getView(1, null, rows), R.id.media_file_speed));

        // Enters edit mode, selects all rows including the running one, and asks to delete them.
        // Because the running file is selected, a confirmation dialog appears.
        queue.findViewById(R.id.head_right_tv).performClick();
        queue.findViewById(R.id.file_select_button).performClick();
        queue.findViewById(R.id.file_delete_button).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.file_download_cancel_tips),
                ((TextView) ask.findViewById(R.id.dialog_content_text)).getText().toString());
        ask.findViewById(R.id.dialog_button_confirm).performClick();
        run(500);
        assertFalse(MediaDownloadManager.getInstance().hasFiles());
        // Confirming cancels the download: the manager is emptied and no partial file with the _1
        // name is left. The list is hidden and the empty-state layout takes its place.
        assertFalse(new File(CCGlobal.VIDEO_DIR, "20240103_100000_1.mp4").exists());
        assertEquals(View.GONE, rows.getVisibility());
        assertEquals(View.VISIBLE, queue.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(string(R.string.file_downloading_list_empty), text(queue.findViewById(R.id.loading_layout), R.id.loading_error_tips));
    }

    @Test
    public void aFileUntickedAfterSelectAllIsNotDeleted() {
        MediaDownloadActivity queue = queueTheTwoNewestCameraFiles();
        run(300);
        ListView rows = (ListView) queue.findViewById(R.id.download_listview);
        View waiting = rows.getAdapter().getView(1, null, rows);
        queue.findViewById(R.id.head_right_tv).performClick();
        // Ticks the waiting row before select-all. The second click on the same row after
        // select-all unticks it, so only the running file is deleted.
        rows.performItemClick(waiting, 1, 0);
        queue.findViewById(R.id.file_select_button).performClick();
        rows.performItemClick(waiting, 1, 0);
        queue.findViewById(R.id.file_delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        // Waits until the kept file has downloaded. It exists under its _1 name, and the deleted
        // one does not.
        runUntil(() -> !MediaDownloadManager.getInstance().hasFiles());
        assertTrue(new File(CCGlobal.VIDEO_DIR, "20240102_090000_B_1.mp4").exists());
        assertFalse(new File(CCGlobal.VIDEO_DIR, "20240103_100000_1.mp4").exists());
    }

    @Test
    public void failedRowRetriesOnATapAndEmptyChecks() {
        showMediaTab(main);
        MediaDownloadActivity queue = openQueue();
        // With an empty queue, the edit button only shows a toast.
        queue.findViewById(R.id.head_right_tv).performClick();
        run(100);
        assertEquals(string(R.string.file_downloading_list_empty), latestToast());

        // The camera's file is gone by the time it downloads: the row fails.
        File onCard = new File(card, "video/20240103_100000.mp4");
        File away = new File(card, "away.bin");
        // Moving the file away on the card makes the download fail. The file is queued straight
        // into the manager with the server URL plus its location.
        onCard.renameTo(away);
        final X1File file = new X1File("/video/20240103_100000.mp4");
        file.setUrl(CarConstants.SERVER_URL + file.getLocation());
        MediaDownloadManager.getInstance().addFile(file);
        runUntil(() -> file.getDownType() == X1File.DownLoadType.ERROR);
        ListView rows = (ListView) queue.findViewById(R.id.download_listview);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(string(R.string.file_download_error), text(row, R.id.media_file_speed));

        // Delete with nothing selected shows a toast. The left header button then leaves edit mode
        // and hides the bottom bar.
        queue.findViewById(R.id.head_right_tv).performClick();
        queue.findViewById(R.id.file_delete_button).performClick();
        run(100);
        assertEquals(string(R.string.toast_file_delete_list_empty), latestToast());
        queue.findViewById(R.id.head_left_button).performClick();
        assertEquals(View.GONE, queue.findViewById(R.id.download_bottom_layout).getVisibility());

        away.renameTo(onCard);
        // With the file restored, a tap on the failed row outside edit mode downloads it again.
        // The queue stays open after it empties.
        rows.performItemClick(row, 0, 0);
        runUntil(() -> !MediaDownloadManager.getInstance().hasFiles());
        assertTrue(new File(CCGlobal.VIDEO_DIR, "20240103_100000_1.mp4").exists());
        assertFalse(queue.isFinishing());
    }

    /** Selects the large newest camera file and the next one, downloads them and opens the queue. */
    private MediaDownloadActivity queueTheTwoNewestCameraFiles() {
        // Positions 0 and 1 are the first two cells of the camera grid, and the bottom left button
        // starts their download.
        MediaFileListActivity list = openList(main, R.id.media_video_layout);
        MediaDevFileFragment camera = showCameraTab(list);
        list.findViewById(R.id.head_right_tv).performClick();
        click(camera, 0);
        click(camera, 1);
        list.findViewById(R.id.bottom_left_button).performClick();
        return openQueue();
    }

    private MediaDownloadActivity openQueue() {
        // getNextStartedActivity removes the intent it returns, so every call needs a new click on
        // the main screen's download entry.
        main.findViewById(R.id.media_dowanload_layout).performClick();
        return Robolectric.buildActivity(MediaDownloadActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads the row's ProgressBar, which the first test polls until it moves above zero.
     */
    private static int progress(View row) {
        return ((ProgressBar) row.findViewById(R.id.media_file_progress)).getProgress();
    }
}
