package com.torneren.V3.car.media.down;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.meltelin.un.tool.model.X1Device;
import com.meltelin.un.tool.model.X1File;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNTool;
import com.torneren.V3.car.CarConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MediaDownloadManagerTest {

    @Test
    public void downloadsAQueuedFileIntoItsFolderWithTheDeviceType() throws Exception {
        File card = Files.createTempDirectory("card").toFile();
        System.setProperty("torneren.card.dir", card.getPath());
        UNTool.getInstance().initTool(RuntimeEnvironment.getApplication());
        MediaFileLoaderTest.write(card, "video/20240101_120500_WON.mp4", 300 * 1024);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        CCGlobal.device = new X1Device("CDR-test");
        CCGlobal.device.setDev_type(2);

        X1File file = new X1File("/video/20240101_120500_WON.mp4");
        file.setUrl(CarConstants.SERVER_URL + file.getLocation());
        MediaDownloadManager.getInstance().addFile(file);

        File saved = new File(CCGlobal.WONDERFUL_DIR, "20240101_120500_WON_2.mp4");
        for (int i = 0; i < 500 && MediaDownloadManager.getInstance().hasFiles(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse("still queued", MediaDownloadManager.getInstance().hasFiles());
        assertTrue(saved.exists());
        assertArrayEquals(Files.readAllBytes(new File(card, "video/20240101_120500_WON.mp4").toPath()),
                Files.readAllBytes(saved.toPath()));
        assertFalse(new File(saved.getPath() + "_DLTMP").exists());
    }
}
