package com.torneren.V3.car;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;

import com.meltelin.un.tool.download.UNDLTool;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNTool;
import com.torneren.V3.car.dialog.TipsWithCheckDialog;
import com.torneren.V3.car.media.down.MediaDownloadManager;
import com.torneren.V3.car.media.down.MediaFileLoader;
import com.torneren.V3.car.obd.ObdCheckManager;
import com.torneren.V3.car.provider.TornerenSQliteOpenHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of a run: what a phone and its user give the app (the phone on the camera's
 * Wi-Fi, the provider Android starts with the app, a camera card with files), and a fresh start
 * of the app's singletons, since Robolectric gives each test a new Application in the same JVM.
 */
public final class AppTestSupport {

    public static final String CAMERA_SSID = "CDR-STANDIN01";

    private AppTestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Call first in @Before: the singletons of the previous test hold its Application. */
    public static void freshApp() {
        clear(WifiHelper.class, "instance");
        clear(UNTool.class, "instance");
        clear(UNDLTool.class, "instance");
        clear(MediaDownloadManager.class, "instance");
        clear(MediaFileLoader.class, "instance");
        clear(ObdCheckManager.class, "instance");
        clear(TornerenSQliteOpenHelper.class, "instance");
        clear(DevicePrefs.class, "cachedPrefs");
        clear(RecorderPrefs.class, "cachedPrefs");
        clear(LocalBroadcastManager.class, "mInstance");
        CCGlobal.isOffLineMode = true;
        CCGlobal.isInitDevice = false;
        CCGlobal.device = null;
        CCGlobal.deviceSid = 0;
        UNTool.getInstance().cardInserted(true);
        TipsWithCheckDialog.shown = false;
        context().getContentResolver()
                .acquireContentProviderClient("com.torneren.V3.car.provider").release();
    }

    private static void clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The phone joins a Wi-Fi network with this name (null: no Wi-Fi). */
    public static void joinWifi(String ssid) {
        WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
        }
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** A new camera card holding these files (paths under the card, e.g. video/20240101_120000.mp4). */
    public static File newCard(String... paths) throws IOException {
        File card = Files.createTempDirectory("card").toFile();
        System.setProperty("torneren.card.dir", card.getPath());
        for (String path : paths) {
            File file = new File(card, path);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(new byte[1024]);
            out.close();
        }
        return card;
    }

    /** Lets the app and the camera run for this long (main Looper time), and their worker threads too. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String string(int resId, Object... args) {
        return context().getString(resId, args);
    }
}
