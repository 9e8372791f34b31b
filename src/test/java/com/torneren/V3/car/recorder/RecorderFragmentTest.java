/*
 * Drives the recorder tab of V3MainActivity under Robolectric against the camera, and checks
 * views, toasts, saved prefs, saved files and the request types that reached the camera. Each test
 * starts from freshApp with a card holding one event video named for today, and registers external
 * storage with 1,000,000 blocks free so that space checks pass. start joins a Wi-Fi, builds the
 * activity and only then installs a CameraTap. connect adds 3000 ms of run for the handshake.
 * Tests then use the tap to drop, rewrite or inject camera messages, and read the request types
 * that UNTool logged.
 */
package com.torneren.V3.car.recorder;

import static com.torneren.V3.car.AppTestSupport.CAMERA_SSID;
import static com.torneren.V3.car.AppTestSupport.freshApp;
import static com.torneren.V3.car.AppTestSupport.joinWifi;
import static com.torneren.V3.car.AppTestSupport.latestToast;
import static com.torneren.V3.car.AppTestSupport.newCard;
import static com.torneren.V3.car.AppTestSupport.run;
import static com.torneren.V3.car.AppTestSupport.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltelin.un.tool.model.X1File;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs.AW_cdr_cmd_resp;
import com.meltelin.un.tool.util.UNTool;
import com.torneren.V3.car.AppTestSupport;
import com.torneren.V3.car.DevicePrefs;
import com.torneren.V3.car.R;
import com.torneren.V3.car.V3MainActivity;
import com.torneren.V3.car.media.down.MediaDownloadManager;
import com.torneren.V3.car.more.setting.MoreSettingActivity;
import com.torneren.V3.car.provider.dao.FacturerVersionDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The Recorder tab of V3MainActivity against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class RecorderFragmentTest {

    /**
     * Today's date in yyyyMMdd form, then _080000_WON.mp4. The download test expects this file to
     * be fetched and saved under the same name with _1 before .mp4.
     */
    private static final String TODAY_WON = new SimpleDateFormat("yyyyMMdd").format(new Date())
            + "_080000_WON.mp4";

    /**
     * Kept so that tests can pause the activity and check what the app tells the camera when its
     * view goes away.
     */
    private ActivityController<V3MainActivity> controller;
    private V3MainActivity main;
    /**
     * Set only by start, so it stays null in a test until start has run.
     */
    private CameraTap tap;

    @Before
    public void setUp() throws Exception {
        freshApp();
        // The path is relative to the card, so the camera lists one video under video/.
        newCard("video/" + TODAY_WON);
        // The three counts are total, free and available blocks for the external storage path.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
    }

    /**
     * The Wi-Fi must be joined before setup so the activity sees the SSID when it starts.
     * CameraTap.install must come after setup, because it wraps the listener the activity has just
     * registered.
     */
    private void start(String ssid) throws Exception {
        joinWifi(ssid);
        controller = Robolectric.buildActivity(V3MainActivity.class).setup();
        main = controller.get();
        tap = CameraTap.install();
    }

    private void connect() throws Exception {
        start(CAMERA_SSID);
        // 3000 ms is enough for the requests checked in connectsReadsTheConfigAndShowsLiveView to
        // be sent and answered.
        run(3000);
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    /**
     * Every click is followed by 500 ms of run, so the camera's answer to it has arrived before
     * the next assertion.
     */
    private void click(int id) {
        view(id).performClick();
        run(500);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Returns the resource id that the ImageView's drawable was created from. This only works when
     * the drawable was set from a resource.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private void assertDisconnectedView() {
        assertEquals(View.VISIBLE, view(R.id.recorder_connect_view).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.wifi_connect_btn).getVisibility());
        assertEquals(string(R.string.torneren_device_connect_tips), text(R.id.wifi_connect_tips));
    }

    @Test
    public void connectsReadsTheConfigAndShowsLiveView() throws Exception {
        connect();
        assertEquals(View.GONE, view(R.id.recorder_connect_view).getVisibility());
        assertEquals(string(R.string.torneren_tab_recorder), text(R.id.head_title_tv));
        assertEquals(View.VISIBLE, view(R.id.head_right_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.video_opt_view).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.video_change_camera).getVisibility());
        assertEquals("SN20240001", DevicePrefs.getSnCode(main));
        assertEquals("02:00:00:00:00:01", DevicePrefs.getMacAddress(main));
        assertEquals("12345678", DevicePrefs.getWifiPassword(main));
        assertEquals("CDRV3", DevicePrefs.getProductIdVcode(main));
        assertEquals("CDRV3", new FacturerVersionDao(main).getAll().get(0).getModel());
        // containsAll ignores order and repeats, so this only proves that each of the four types
        // was sent at least once.
        assertTrue(CameraTap.requests().containsAll(Arrays.asList(41012, 41002, 41102, 40977)));
        assertTrue(CCGlobal.device.getTotal() > 0);
    }

    @Test
    public void aWifiNotOfACameraShowsTheDisconnectedView() throws Exception {
        // This SSID is not the camera's, so the app never contacts the camera and UNTool logs no
        // request.
        start("HomeNet");
        run(3000);
        assertDisconnectedView();
        assertTrue(CameraTap.requests().isEmpty());
    }

    @Test
    public void refusedConnectionsAndUnansweredSearchesShowTheirToasts() throws Exception {
        start(CAMERA_SSID);
        // Dropping type 12322 hides those answers from the app before the connection starts. After
        // 9000 ms the app gives up and shows the overtime toast.
        tap.dropped.add(12322);
        run(9000);
        assertDisconnectedView();
        assertEquals(string(R.string.toast_device_connect_overtime), latestToast());
        // These two arrays run in parallel: delivering types[i] must raise toasts[i], for example
        // 12292 with the mismatch toast.
        int[] types = {12291, 12292, 12293};
        int[] toasts = {R.string.toast_device_has_connet_phone, R.string.toast_app_device_mismatch,
                R.string.toast_app_device_low_version};
        for (int i = 0; i < types.length; i++) {
            click(R.id.wifi_connect_btn);
            // The connect button hides while an attempt is running, which shows that the click
            // started one.
            assertEquals(View.INVISIBLE, view(R.id.wifi_connect_btn).getVisibility());
            // deliver goes straight to the app, bypassing the drop set and the record of heard
            // messages. The null payload shows that these three types are judged by type alone.
            tap.deliver(types[i], null);
            run(200);
            assertDisconnectedView();
            assertEquals(string(toasts[i]), latestToast());
        }
    }

    @Test
    public void connectByHandRetriesOnTheCameraWifiAndOpensWifiSettingsOtherwise() throws Exception {
        start("HomeNet");
        run(1000);
        click(R.id.wifi_connect_btn);
        assertEquals(string(R.string.toast_wifi_unavailable), latestToast());
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // intent started by the following click.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        click(R.id.current_connect_wifi);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // Once on the camera's Wi-Fi, the same button connects instead of opening settings.
        joinWifi(CAMERA_SSID);
        click(R.id.wifi_connect_btn);
        run(2500);
        assertEquals(View.GONE, view(R.id.recorder_connect_view).getVisibility());
        assertFalse(CCGlobal.isOffLineMode);
    }

    @Test
    public void snapshotIsDownloadedAndNeedsTheCameraAndItsCard() throws Exception {
        start(CAMERA_SSID);
        // This click comes before any run, so the app is still offline and refuses the snapshot.
        click(R.id.video_por_capture);
        assertEquals(string(R.string.toast_device_offline), latestToast());
        run(3000);
        click(R.id.video_por_capture);
        assertEquals(string(R.string.toast_short_begin_resp), latestToast());
        run(1500);
        // After one snapshot, exactly one photo is saved, and its name ends in _1.jpg.
        String[] photos = new File(CCGlobal.PHOTO_DIR).list();
        assertEquals(1, photos.length);
        assertTrue(photos[0].endsWith("_1.jpg"));

        // With the device's remain value set to 10, the app refuses the snapshot and shows the
        // storage toast instead.
        CCGlobal.device.setRemain(10);
        click(R.id.video_por_capture);
        assertEquals(string(R.string.toast_dev_storage_limit), latestToast());

        // Removing the card also resets the device total to 0. Reinserting it makes the total
        // positive again.
        UNTool.getInstance().cardInserted(false);
        run(200);
        assertEquals(string(R.string.toast_tfcard_removed), latestToast());
        assertEquals(0, CCGlobal.device.getTotal());
        click(R.id.video_por_capture);
        assertEquals(string(R.string.toast_dev_has_no_card), latestToast());
        UNTool.getInstance().cardInserted(true);
        run(300);
        assertEquals(string(R.string.toast_tfcard_inserted), latestToast());
        assertTrue(CCGlobal.device.getTotal() > 0);
    }

    @Test
    public void recordSoundAndCameraButtonsFollowTheCamera() throws Exception {
        connect();
        assertEquals(R.mipmap.icon_video_stop, icon(R.id.video_por_record));
        assertEquals(View.VISIBLE, view(R.id.recoding_view).getVisibility());
        // The count of 41002 requests is taken before the click, because connecting has already
        // sent some. Stopping the recording must send exactly one more.
        int capacityAsked = count(CameraTap.requests(), 41002);
        click(R.id.video_por_record);
        assertEquals(R.mipmap.icon_video_start, icon(R.id.video_por_record));
        assertEquals(View.GONE, view(R.id.recoding_view).getVisibility());
        assertEquals(capacityAsked + 1, count(CameraTap.requests(), 41002));
        click(R.id.video_por_record);
        assertEquals(R.mipmap.icon_video_stop, icon(R.id.video_por_record));
        assertEquals(View.VISIBLE, view(R.id.recoding_view).getVisibility());

        assertEquals(R.drawable.selector_video_sound_on, icon(R.id.video_sound_switch));
        click(R.id.video_sound_switch);
        assertEquals(R.drawable.selector_video_sound_off, icon(R.id.video_sound_switch));
        // The sound-off icon goes with a record_sound value of 1 on the device.
        assertEquals(1, CCGlobal.device.getRecord_sound());

        click(R.id.video_change_camera);
        assertEquals(360f, view(R.id.video_change_camera).getRotationY(), 0f);
        // A command response built with -1 stands for a failed camera switch. The app must report
        // the failure with a toast even after the button has turned.
        tap.deliver(41015, new AW_cdr_cmd_resp(-1).toBytes());
        run(200);
        assertEquals(string(R.string.toast_tips_device_change_cam_fail), latestToast());
    }

    @Test
    public void cameraSwitchIsHiddenWithoutARearCamera() throws Exception {
        start(CAMERA_SSID);
        // Set before the connection runs, so the config message of type 41013 reaches the app with
        // support_backcamera set to 0.
        tap.noRearCamera = true;
        run(3000);
        assertEquals(View.INVISIBLE, view(R.id.video_change_camera).getVisibility());
    }

    @Test
    public void adasLineShowsWithItsDialogAndHidesAgain() throws Exception {
        connect();
        assertEquals(View.VISIBLE, view(R.id.head_left_tv).getVisibility());
        click(R.id.head_left_tv);
        assertEquals(View.VISIBLE, view(R.id.video_base_line).getVisibility());
        assertEquals(string(R.string.adas_regulate_cancel), text(R.id.head_left_tv));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RecorderAdasDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.head_left_tv);
        assertEquals(View.INVISIBLE, view(R.id.video_base_line).getVisibility());
        assertEquals(string(R.string.adas_regulate_title), text(R.id.head_left_tv));
    }

    @Test
    public void speedGaugesFollowTheCameraWhileVideoShows() throws Exception {
        connect();
        // The extra 1500 ms lets the gauges move away from zero. The first 41075 answer is checked
        // as "0,1".
        run(1500);
        assertEquals("0,1", tap.texts(41075).get(0));
        assertEquals(View.VISIBLE, view(R.id.car_speed_view).getVisibility());
        assertTrue(((DigitalProbeView) view(R.id.car_speed_view)).getCurrentProgress() >= 40);
        assertTrue(((DigitalProbeView) view(R.id.rotate_speed_view)).getCurrentProgress() >= 1500);
        // Pausing the activity makes the app send a new 41075 request, whose last answer is "0,0".
        controller.pause();
        run(500);
        List<String> answers = tap.texts(41075);
        assertEquals("0,0", answers.get(answers.size() - 1));
    }

    @Test
    public void speedGaugeMadeInCodeDrawsItsCaptionBelowTheArcFromItsFirstMeasure() {
        DigitalProbeView gauge = new DigitalProbeView(AppTestSupport.context());
        // Measuring with two zero specs leaves the gauge free to pick its own default size. The
        // test lays it out as a square of that size.
        gauge.measure(0, 0);
        int size = gauge.getMeasuredWidth();
        gauge.layout(0, 0, size, size);
        final List<Float> baselines = new ArrayList<>();
        // This Canvas only records the y baseline of each drawText call. The first recorded call
        // is the caption.
        gauge.draw(new Canvas(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                baselines.add(y);
            }
        });
        // For a size of 200: radius 100, arc radius 100 - 17.2 = 82.8, arc lower end 100 + 82.8 ×
        // cos 30° ≈ 171.7, plus 4.1 and 5, giving an expected baseline of about 180.8.
        float radius = size / 2f;
        float arcRadius = radius - size * 0.086f;
        // The caption is drawn first, 5 px under the arc's lower ends.
        assertEquals(radius + arcRadius * (float) Math.cos(Math.PI / 6) + size * 0.041f / 2 + 5,
                baselines.get(0), 0.5f);
    }

    @Test
    public void settingsHudAndFullScreenOpenFromTheLiveView() throws Exception {
        connect();
        click(R.id.head_right_button);
        // Each button starts one activity. The started intents are read back in the order of the
        // clicks.
        assertEquals(MoreSettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(R.id.video_hud_enter);
        assertEquals(HUDShowActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(R.id.video_full_screen);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RecorderFullScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(RecorderFullScreenActivity.RECORDER_TYPE.SHOW_RECORDER,
                intent.getSerializableExtra(RecorderFullScreenActivity.EXTRA_RECORDER_TYPE));
    }

    @Test
    public void todaysEventVideosAreDownloadedThirtySecondsAfterConnecting() throws Exception {
        connect();
        // The saved copy has the camera's file name with _1 added before the extension.
        File saved = new File(CCGlobal.WONDERFUL_DIR, TODAY_WON.replace(".mp4", "_1.mp4"));
        // At 25 s after connecting nothing has been saved yet. Another 8 s carries the clock past
        // 30 s.
        run(25000);
        assertFalse(saved.exists());
        run(8000);
        // The download itself runs in real time, which a busy machine stretches.
        for (int i = 0; i < 100 && !saved.exists(); i++) {
            run(100);
            Thread.sleep(50);
        }
        assertTrue(saved.exists());
    }

    @Test
    public void powerOffAndOffLineDisconnectAndCancelDownloads() throws Exception {
        connect();
        // This queues a download so the test can check that powering off empties the download
        // list.
        MediaDownloadManager.getInstance().getFileList().add(new X1File("/video/x_WON.mp4"));
        UNTool.getInstance().powerOffSoon();
        run(500);
        assertEquals(string(R.string.toast_device_power_off_soon), latestToast());
        assertDisconnectedView();
        assertTrue(CCGlobal.isOffLineMode);
        assertTrue(MediaDownloadManager.getInstance().getFileList().isEmpty());

        // Reconnecting by hand clears offline mode again before the second way of disconnecting is
        // tried.
        click(R.id.wifi_connect_btn);
        run(2500);
        assertFalse(CCGlobal.isOffLineMode);
        // Going offline must also drop the file that is being downloaded, not only the queued
        // ones.
        UNTool.getInstance().goOffLine();
        run(500);
        assertEquals(string(R.string.toast_device_disconnect), latestToast());
        assertDisconnectedView();
        assertTrue(CCGlobal.isOffLineMode);
        assertNull(MediaDownloadManager.getInstance().getCurrentFile());
    }

    /**
     * Counts how many times value occurs in list, comparing unboxed ints. It returns 0 on an empty
     * list.
     */
    private static int count(List<Integer> list, int value) {
        int n = 0;
        for (int v : list) {
            if (v == value) {
                n++;
            }
        }
        return n;
    }
}
