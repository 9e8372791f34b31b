package com.torneren.V3.car.media;

import static com.torneren.V3.car.AppTestSupport.CAMERA_SSID;
import static com.torneren.V3.car.AppTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.meltelin.un.tool.model.X1File;
import com.meltelin.un.tool.util.CCGlobal;
import com.torneren.V3.car.AppTestSupport;
import com.torneren.V3.car.R;
import com.torneren.V3.car.V3MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the Media tests share: a camera card with videos (front, rear, _WON, _SOS) and a photo, an
 * empty phone, the app started and its Media tab's screens opened the way a user opens them.
 */
final class MediaScreens {

    private MediaScreens() {
    }

    /** Call in @Before: a fresh app, no files on the phone, room on it, and a new card. */
    static File freshAppAndCard() throws IOException {
        AppTestSupport.freshApp();
        for (String dir : new String[]{CCGlobal.VIDEO_DIR, CCGlobal.SOS_DIR, CCGlobal.WONDERFUL_DIR,
                CCGlobal.PHOTO_DIR, CCGlobal.THUMB_DIR}) {
            File[] files = new File(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
        String[] videos = {"video/20240101_120000.mp4", "video/20240101_120500_WON.mp4",
                "video/20240102_080000_SOS.mp4", "video/20240102_090000_B.mp4"};
        File card = AppTestSupport.newCard(videos[0], videos[1], videos[2], videos[3], "photo/20240101_130000.jpg");
        // The camera lists its card newest first by time: give each file its own.
        for (int i = 0; i < videos.length; i++) {
            new File(card, videos[i]).setLastModified(1704067200000L + i * 60000L);
        }
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        return card;
    }

    static V3MainActivity startApp(boolean online) {
        if (online) {
            AppTestSupport.joinWifi(CAMERA_SSID);
        }
        V3MainActivity main = Robolectric.buildActivity(V3MainActivity.class).setup().get();
        run(3000);
        assertEquals(online, !CCGlobal.isOffLineMode);
        return main;
    }

    static void showMediaTab(V3MainActivity main) {
        ((RadioGroup) main.findViewById(R.id.bottom_tab_container)).getChildAt(1).performClick();
        run(500);
    }

    /** Taps this entry of the Media tab and opens the screen it starts. */
    static MediaFileListActivity openList(V3MainActivity main, int entry) {
        showMediaTab(main);
        main.findViewById(entry).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MediaFileListActivity list = Robolectric.buildActivity(MediaFileListActivity.class, intent).setup().get();
        MediaLocalFileFragment phone = fragment(list, MediaLocalFileFragment.class);
        runUntil(() -> loaded(phone));
        return list;
    }

    static MediaDevFileFragment showCameraTab(MediaFileListActivity list) {
        ((RadioGroup) list.findViewById(R.id.tab_group)).getChildAt(1).performClick();
        MediaDevFileFragment camera = fragment(list, MediaDevFileFragment.class);
        runUntil(() -> loaded(camera));
        return camera;
    }

    /** Whether the page shows its list or its empty view, not the loading one. */
    static boolean loaded(AbsMediaFileFragment fragment) {
        return !fragment.getView().findViewById(R.id.loading_progress_bar).isShown();
    }

    /** Lets the app run until this holds: the camera's card and the downloads take real time. */
    static void runUntil(Callable<Boolean> done) {
        try {
            for (int i = 0; i < 100 && !done.call(); i++) {
                run(100);
                Thread.sleep(50);
            }
            assertTrue("timed out", done.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Fragment> T fragment(MediaFileListActivity list, Class<T> type) {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    static List<String> names(AbsMediaFileFragment fragment) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            names.add(fragment.adapter.getItem(i).getName());
        }
        return names;
    }

    /** Taps the item at this adapter position, where the grid shows it. */
    static void click(AbsMediaFileFragment fragment, int position) {
        fragment.gridView.performItemClick(null, gridPosition(fragment, position), 0);
    }

    static void longClick(AbsMediaFileFragment fragment, int position) {
        fragment.gridView.getOnItemLongClickListener()
                .onItemLongClick(fragment.gridView, null, gridPosition(fragment, position), 0);
    }

    private static int gridPosition(AbsMediaFileFragment fragment, int position) {
        X1File item = fragment.adapter.getItem(position);
        for (int p = 0; p < fragment.gridView.getAdapter().getCount(); p++) {
            if (fragment.gridView.getAdapter().getItem(p) == item) {
                return p;
            }
        }
        throw new AssertionError("not in the grid: " + position);
    }

    static File phoneFile(String dir, String name) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[1024]);
        out.close();
        return file;
    }
}
