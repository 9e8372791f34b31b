/*
 * Checks that MediaFileLoader sorts a card's files by mode and builds each file's URL and size
 * from the card. setUp fills a new temporary card with four videos and one photo, each of a
 * different size, and initialises UNTool. loadFiles registers a listener on the loader singleton,
 * starts a load and blocks on a latch until the listener hands back the list. load and names turn
 * lists into sorted name sets, so the assertions ignore order.
 */
package com.torneren.V3.car.media.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meltelin.un.tool.model.X1File;
import com.meltelin.un.tool.util.UNTool;
import com.torneren.V3.car.CarConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Loads the stand-in camera's card list over HTTP (torneren.card.dir, served at
 * torneren.server.url) for each mode.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaFileLoaderTest {

    @Before
    public void setUp() throws IOException {
        // A new temporary directory each run keeps earlier card contents out. Its path goes into
        // the system property before UNTool is initialised.
        File card = Files.createTempDirectory("card").toFile();
        System.setProperty("torneren.card.dir", card.getPath());
        UNTool.getInstance().initTool(RuntimeEnvironment.getApplication());
        // Sizes 10 to 50 all differ, so a size check can tell the files apart. Every mode must
        // leave out the undated clip, and the photo sits in its own folder.
        write(card, "video/20240101_120000.mp4", 10);
        write(card, "video/20240101_120500_WON.mp4", 20);
        write(card, "video/20240101_121000_SOS.mp4", 30);
        write(card, "video/clip_without_date.mp4", 40);
        write(card, "photo/20240101_130000.jpg", 50);
    }

    static void write(File card, String path, int size) throws IOException {
        // Creates any missing folders, then writes size zero bytes, so the file's length equals
        // size.
        File file = new File(card, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
    }

    @Test
    public void loadsEachModeAndKeepsOnlyNamesStartingWithADate() throws Exception {
        // Normal mode keeps all three dated videos, suffixed or not, and drops the undated clip
        // and the photo.
        assertEquals(names("20240101_120000.mp4", "20240101_120500_WON.mp4", "20240101_121000_SOS.mp4"),
                load(MediaFileLoader.MODE_NORMAL));
        assertEquals(names("20240101_120500_WON.mp4"), load(MediaFileLoader.MODE_WONDERFUL));
        assertEquals(names("20240101_121000_SOS.mp4"), load(MediaFileLoader.MODE_LOCK));
        assertEquals(names("20240101_130000.jpg"), load(MediaFileLoader.MODE_PHOTO));
    }

    @Test
    public void fileUrlAndSizeComeFromTheCard() throws Exception {
        // Photo mode yields exactly one file here, so the first entry is the 50-byte photo written
        // in setUp.
        X1File file = loadFiles(MediaFileLoader.MODE_PHOTO).get(0);
        assertEquals(CarConstants.SERVER_URL + "/photo/20240101_130000.jpg", file.getUrl());
        assertEquals(50, file.getSize());
    }

    private static Set<String> names(String... names) {
        // A TreeSet makes the comparison independent of both order and duplicates.
        Set<String> set = new TreeSet<String>();
        for (String name : names) {
            set.add(name);
        }
        return set;
    }

    private static Set<String> load(int mode) throws InterruptedException {
        Set<String> names = new TreeSet<String>();
        for (X1File file : loadFiles(mode)) {
            names.add(file.getName());
        }
        return names;
    }

    private static List<X1File> loadFiles(int mode) throws InterruptedException {
        // The list leaves the anonymous listener through a one-slot array, and the latch releases
        // the waiting test once the callback has stored it.
        final CountDownLatch latch = new CountDownLatch(1);
        final Object[] result = new Object[1];
        MediaFileLoader.getInstance().addListener("test", new MediaFileLoader.LoadListener() {
            @Override
            public void onLoaded(int mode, List<X1File> fileList) {
                result[0] = fileList;
                latch.countDown();
            }
        });
        MediaFileLoader.getInstance().startLoad(mode);
        // await returns false after 10 seconds without a callback, which fails the test instead of
        // hanging it. A null list means the load reported failure.
        assertTrue("no answer from the card", latch.await(10, TimeUnit.SECONDS));
        assertTrue("load failed", result[0] != null);
        @SuppressWarnings("unchecked")
        List<X1File> files = (List<X1File>) result[0];
        return files;
    }
}
