/*
 * Exercises the settings screen and its pages against the camera that UNTool talks to.
 * openSettings joins the camera's Wi-Fi, starts the main activity, waits for the connection and
 * follows the live view's settings button into MoreSettingActivity, which is kept in the settings
 * field. backToLiveView and openSettingsFromLiveView move between the two screens. Tests click
 * items and pick rows in the option dialog, then read back three places: the item text on screen,
 * the value the camera stored under its request type through cameraSettings, and prefs or files on
 * the phone. Failures are forced with reply, which hands a page a return message carrying a chosen
 * result.
 */
package com.torneren.V3.car.more.setting;

import static com.torneren.V3.car.AppTestSupport.CAMERA_SSID;
import static com.torneren.V3.car.AppTestSupport.latestToast;
import static com.torneren.V3.car.AppTestSupport.run;
import static com.torneren.V3.car.AppTestSupport.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.model.X1File;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNIOCtrlDefs.AW_cdr_cmd_resp;
import com.meltelin.un.tool.util.UNTool;
import com.torneren.V3.car.AppTestSupport;
import com.torneren.V3.car.R;
import com.torneren.V3.car.RecorderPrefs;
import com.torneren.V3.car.TornerenWebActivity;
import com.torneren.V3.car.V3MainActivity;
import com.torneren.V3.car.media.down.MediaDownloadManager;
import com.torneren.V3.car.more.CheckListAdapter;
import com.torneren.V3.car.more.PortraitSettingDialog;
import com.torneren.V3.car.widget.TornerenSettingItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The settings screen and its five pages, opened from the app as it joins the stand-in
 * camera; each job is checked on the screen, on the camera and in the phone's prefs and files.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Kept as a controller so the main activity can be paused while settings is open and resumed
     * on the way back.
     */
    private ActivityController<V3MainActivity> main;
    /**
     * The open settings activity. openSettings, openSettingsFromLiveView and the off-line test
     * each replace it.
     */
    private MoreSettingActivity settings;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        // Each test starts with a card holding one video. Tests that need other contents make a
        // new card themselves.
        AppTestSupport.newCard("video/20240101_120000.mp4");
    }

    @Test
    public void mainPageShowsTheCameraConfigAndRefreshesOn41013() {
        openSettings();
        assertEquals(CAMERA_SSID, value(R.id.setting_wifi_ssid_item));
        assertEquals("12345678", value(R.id.setting_wifi_pwd_item));
        assertEquals("Wake on a normal bump", value(R.id.setting_power_on_sens_item));
        assertEquals("Vibration", value(R.id.setting_power_off_mode_item));
        assertEquals("-2", value(R.id.setting_frames_exposure_item));
        assertEquals("Auto", value(R.id.setting_frames_white_balance_item));
        assertEquals("On", value(R.id.setting_frames_watermark_item));
        assertEquals("Low", value(R.id.setting_os_volume_item));
        assertEquals("Beep", value(R.id.setting_gps_tips_mode));
        assertFalse(item(R.id.setting_os_debug_mode_item).isToggleChecked());

        // These values change only in the camera's map, and request 41012 makes the app ask again.
        // After 300 ms the screen must show them: volume index 3 reads High, and exposure index 5
        // reads +2, where index 1 read -2 before.
        cameraSettings().put(41092, 3);
        cameraSettings().put(40969, 5);
        UNTool.getInstance().sendIOCtrlMsg(new IOCtrlMessage(CCGlobal.deviceSid, 41012, null, 0));
        run(300);
        assertEquals("High", value(R.id.setting_os_volume_item));
        assertEquals("+2", value(R.id.setting_frames_exposure_item));
    }

    @Test
    public void offLineTheValuesAreBlankAndCameraSettingsOnlyToast() {
        // There is no joinWifi here, so the app never connects and stays off line.
        V3MainActivity shell = Robolectric.buildActivity(V3MainActivity.class).setup().get();
        // After a second, the third bottom tab opens the More page, and its setting item starts
        // the settings activity.
        run(1000);
        ((ViewGroup) shell.findViewById(R.id.bottom_tab_container)).getChildAt(2).performClick();
        run(300);
        shell.findViewById(R.id.id_more_setting).performClick();
        settings = Robolectric.buildActivity(MoreSettingActivity.class,
                shadowOf(shell).getNextStartedActivity()).setup().get();
        run(300);
        int[] cameraItems = {R.id.setting_wifi_pwd_item, R.id.setting_power_on_sens_item,
                R.id.setting_frames_exposure_item, R.id.setting_frames_white_balance_item,
                R.id.setting_frames_watermark_item, R.id.setting_os_volume_item, R.id.setting_gps_tips_mode,
                R.id.setting_os_debug_mode_item, R.id.setting_os_reboot_item, R.id.setting_os_factory_item};
        // Each camera-backed item must be blank, and a click must only toast. Resetting the
        // dialogs before each click lets the null check prove that the click opened none.
        for (int id : cameraItems) {
            assertEquals("", value(id));
            ShadowDialog.reset();
            click(id);
            run(100);
            assertEquals(string(R.string.toast_device_offline), latestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
        assertEquals("", value(R.id.setting_wifi_ssid_item));
        assertFalse(item(R.id.setting_os_debug_mode_item).isToggleChecked());
        // The main page stays in front, so no click moved to another page.
        assertTrue(page(SettingMainFragment.class).isVisible());
    }

    @Test
    public void optionListsSendTheChoiceAndToastTheReply() {
        openSettings();
        // Each row holds: item, request type, initially checked position, option count. Picking
        // the last option stores its index; for exposure, 7 options give index 6 under 40969. The
        // item shows that option's text at once, before the reply brings the toast.
        int[][] rows = {{R.id.setting_frames_exposure_item, 40969, 1, 7},
                {R.id.setting_frames_white_balance_item, 40967, 0, 5},
                {R.id.setting_frames_watermark_item, 40989, 1, 2},
                {R.id.setting_os_volume_item, 41092, 1, 4}};
        for (int[] row : rows) {
            click(row[0]);
            ListView list = optionList();
            assertEquals(row[3], list.getCount());
            assertEquals(row[2], ((CheckListAdapter) list.getAdapter()).getCheckedPosition());
            choose(list, row[3] - 1);
            assertEquals(row[3] - 1, (int) cameraSettings().get(row[1]));
            assertEquals(optionText(list, row[3] - 1), value(row[0]));
            run(300);
            assertEquals(string(R.string.toast_set_success), latestToast());
        }
        // A reply carrying 1 to the volume request must show the failure toast.
        page(SettingMainFragment.class).onDeviceMessage(reply(41093, 1));
        run(100);
        assertEquals(string(R.string.toast_set_fail), latestToast());
    }

    @Test
    public void wakeUpSensitivityUsesTheListOfTheWakeUpTypeAndMapsIndexToMode() {
        openSettings();
        click(R.id.setting_power_on_sens_item);
        ListView list = optionList();
        assertEquals("Wake on a normal bump", optionText(list, 1));
        // With the default wake-up type, list index 0 is sent as mode 2 and shows the light-bump
        // text.
        choose(list, 0);
        assertEquals(2, (int) cameraSettings().get(41094));
        assertEquals("Wake on a light bump", value(R.id.setting_power_on_sens_item));
        run(300);
        assertEquals(string(R.string.toast_set_success), latestToast());

        // After setOnly_gsensor_warkup(1), the item offers a different list starting at High. In
        // that list, index 2 (Low) is sent as 1.
        CCGlobal.device.setOnly_gsensor_warkup(1);
        click(R.id.setting_power_on_sens_item);
        list = optionList();
        assertEquals("High", optionText(list, 0));
        choose(list, 2);
        assertEquals(1, (int) cameraSettings().get(41094));
        assertEquals("Low", value(R.id.setting_power_on_sens_item));
    }

    @Test
    public void gpsTipsModeIsSentKeptAndUsedWhenTheCameraReportsNone() {
        openSettings();
        click(R.id.setting_gps_tips_mode);
        // Index 1 is sent as 2 and shows Voice.
        choose(optionList(), 1);
        assertEquals(2, (int) cameraSettings().get(41120));
        assertEquals("Voice", value(R.id.setting_gps_tips_mode));
        run(300);
        assertEquals(string(R.string.toast_set_success), latestToast());
        UNTool.getInstance().goOffLine();
        run(500);
        assertTrue(CCGlobal.isOffLineMode);
        // While the app is off line, the camera's value is set to -1. After reconnecting, the
        // device model must still hold the 2 chosen earlier.
        cameraSettings().put(41120, -1);
        backToLiveView();
        run(3000);
        assertFalse(CCGlobal.isOffLineMode);
        assertEquals(2, CCGlobal.device.getGps_tips_mode());
        openSettingsFromLiveView();
        assertEquals("Voice", value(R.id.setting_gps_tips_mode));
    }

    @Test
    public void debugSwitchSendsAndAFailedReplyTurnsItBack() {
        openSettings();
        click(R.id.setting_os_debug_mode_item);
        assertTrue(item(R.id.setting_os_debug_mode_item).isToggleChecked());
        // The switch flips and sends 1 at once, but the device model takes debug mode 1 only after
        // the reply.
        assertEquals(1, (int) cameraSettings().get(41090));
        run(300);
        assertEquals(1, CCGlobal.device.getDebugMode());
        assertEquals(string(R.string.toast_set_success), latestToast());

        click(R.id.setting_os_debug_mode_item);
        assertEquals(0, (int) cameraSettings().get(41090));
        // A failed reply to the 0 just sent turns the switch back on.
        page(SettingMainFragment.class).onDeviceMessage(reply(41091, 1));
        assertTrue(item(R.id.setting_os_debug_mode_item).isToggleChecked());
        // Turning the switch back sends nothing.
        assertEquals(0, (int) cameraSettings().get(41090));
    }

    @Test
    public void phoneOnlySwitchesAreKeptInPrefsAndUsedByTheLiveView() throws Exception {
        openSettings();
        Context context = AppTestSupport.context();
        assertEquals(View.VISIBLE, item(R.id.setting_frames_mirror_item).getVisibility());
        // Each click flips a phone-only pref from its default: mirror on, speed watermark off,
        // Wi-Fi auto download off.
        click(R.id.setting_frames_mirror_item);
        click(R.id.setting_frames_show_speed_item);
        click(R.id.setting_os_auto_load_item);
        assertTrue(RecorderPrefs.isBackOffMirrorOpen(context));
        assertFalse(RecorderPrefs.isSpeedWaterMarkShown(context));
        assertFalse(RecorderPrefs.isWifiAutoDownload(context));

        backToLiveView();
        // Back on the live view, the mirror pref reaches UNTool's private rotation field, read
        // here by reflection, which must hold 4.
        Field rotation = UNTool.class.getDeclaredField("rotation");
        rotation.setAccessible(true);
        assertEquals(4, rotation.getInt(UNTool.getInstance()));
    }

    @Test
    public void factoryResetAsksFirstThenWaitsAndToasts() {
        openSettings();
        // The value is set to 6 first, so the reset's write of 1 under 40969 can be seen.
        cameraSettings().put(40969, 6);
        click(R.id.setting_os_factory_item);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button_confirm).performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertEquals(1, (int) cameraSettings().get(40969));
        // The waiting dialog is still up at 4.8 s and gone by 5.1 s; the restart toast follows.
        run(4800);
        assertTrue(waiting.isShowing());
        run(300);
        assertFalse(waiting.isShowing());
        assertEquals(string(R.string.toast_reseting_success_restart_app), latestToast());
    }

    @Test
    public void rebootAsksFirstAndToastsTheReply() {
        openSettings();
        click(R.id.setting_os_reboot_item);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancelling sends nothing, so the app is still on line.
        confirm.findViewById(R.id.dialog_button_cancel).performClick();
        run(300);
        assertFalse(CCGlobal.isOffLineMode);
        click(R.id.setting_os_reboot_item);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        run(300);
        assertEquals(string(R.string.toast_setting_device_reboot), latestToast());
        // Within a further 1.5 s after the reboot reply, the app has gone off line.
        run(1500);
        assertTrue(CCGlobal.isOffLineMode);
    }

    @Test
    public void wifiPasswordPageChecksInOrderThenChangesThePassword() throws Exception {
        WifiManager wifi = (WifiManager) AppTestSupport.context().getSystemService(Context.WIFI_SERVICE);
        // A saved network is added with the camera's SSID in quotes, the form WifiConfiguration
        // uses. This lets the test check that a successful change removes it.
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"" + CAMERA_SSID + "\"";
        wifi.addNetwork(saved);
        openSettings();
        click(R.id.setting_wifi_pwd_item);
        run(300);
        SettingWifiPwdFragment page = page(SettingWifiPwdFragment.class);
        assertTrue(page.isVisible());

        // Cases run in the page's check order: wrong old password, empty new one, too short, a
        // disallowed character, then a mismatched confirmation. Each must toast its own message.
        String[][] cases = {
                {"wrong", "abcdefgh", "abcdefgh", string(R.string.toast_wifi_oldwifi_error)},
                {"12345678", "", "", string(R.string.wifi_new_password) + string(R.string.wifi_not_null)},
                {"12345678", "abc", "abc", string(R.string.wifi_new_password) + string(R.string.toast_wifi_wrong_regx)},
                {"12345678", "abcdefg!", "abcdefg!", string(R.string.wifi_new_password) + string(R.string.toast_wifi_wrong_regx)},
                {"12345678", "abcdefgh", "abcdefgX", string(R.string.toast_wifi_not_equal)}};
        for (String[] c : cases) {
            submitPassword(c[0], c[1], c[2]);
            assertEquals(c[3], latestToast());
        }
        // None of the failed attempts changed the camera's password.
        assertEquals("12345678", field(UNTool.getInstance(), "wifiPassword"));

        // Underscore and hyphen are accepted. After 1.2 s the camera has the new password, the
        // saved network is gone and the main page is back.
        submitPassword("12345678", "new_pass-1", "new_pass-1");
        run(1200);
        assertEquals("new_pass-1", field(UNTool.getInstance(), "wifiPassword"));
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        assertTrue(page(SettingMainFragment.class).isVisible());
        assertEquals(string(R.string.setting_wifi_password_success), latestToast());
    }

    @Test
    public void safetyPageSendsEachItemAndOpensTheAdasVideo() throws Exception {
        openSettings();
        click(R.id.setting_os_safety_item);
        run(300);
        assertTrue(page(SafetySettingFragment.class).isVisible());
        // The ADAS layout is hidden for this device, while the crash switch starts on with a speed
        // of 60.
        assertEquals(View.GONE, settings.findViewById(R.id.adas_setting_layout).getVisibility());
        assertTrue(item(R.id.setting_safety_crash_item).isToggleChecked());
        assertEquals("60", value(R.id.setting_safety_crash_speed_item));
        // Each row holds: item, request type, chosen index, value sent. The value is not always
        // the index: crash speed index 1 is sent as 40.
        int[][] rows = {{R.id.setting_safety_crash_speed_item, 41108, 1, 40},
                {R.id.setting_safety_crash_sens_item, 41106, 2, 2},
                {R.id.setting_safety_lane_deviate_sens_item, 41112, 0, 0},
                {R.id.setting_safety_lane_deviate_warn_item, 41114, 2, 2}};
        for (int[] row : rows) {
            click(row[0]);
            ListView list = optionList();
            choose(list, row[2]);
            assertEquals(row[3], (int) cameraSettings().get(row[1]));
            assertEquals(optionText(list, row[2]), value(row[0]));
            run(300);
            assertEquals(string(R.string.toast_set_success), latestToast());
        }

        // Turning the crash switch off sends 0 and hides its speed row. The device model follows
        // after the reply.
        click(R.id.setting_safety_crash_item);
        assertEquals(0, (int) cameraSettings().get(41104));
        assertEquals(View.GONE, item(R.id.setting_safety_crash_speed_item).getVisibility());
        run(300);
        assertEquals(0, CCGlobal.device.getAdas_fcw_switch());
        // A failed reply turns the switch back and sends nothing again.
        click(R.id.setting_safety_lane_deviate_item);
        assertEquals(0, (int) cameraSettings().get(41110));
        page(SafetySettingFragment.class).onDeviceMessage(reply(41111, 1));
        assertTrue(item(R.id.setting_safety_lane_deviate_item).isToggleChecked());
        assertEquals(View.VISIBLE, item(R.id.setting_safety_lane_deviate_sens_item).getVisibility());
        assertEquals(0, (int) cameraSettings().get(41110));

        click(R.id.setting_safety_video_play_item);
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals(TornerenWebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra(TornerenWebActivity.URL_EXTRA);
        assertTrue(url.startsWith(System.getProperty("torneren.server.url") + "/"));
        // The video page is fetched over HTTP from the served URL and must come back as HTML.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
        page.disconnect();
    }

    @Test
    public void safetyPageBeforeConfigVersion2SetsSmartDetect() {
        openSettings();
        // Config version 1 hides the detailed items. The ADAS item's list index 1 is sent
        // unchanged under 40981 and switches the tips text.
        CCGlobal.device.setConfig_version(1);
        click(R.id.setting_os_safety_item);
        run(300);
        assertEquals(View.GONE, settings.findViewById(R.id.detail_setting_layout).getVisibility());
        click(R.id.setting_safety_adas_item);
        choose(optionList(), 1);
        assertEquals(1, (int) cameraSettings().get(40981));
        assertEquals(string(R.string.setting_safety_condensed_tips),
                ((TextView) settings.findViewById(R.id.adas_open_tips)).getText().toString());
        run(300);
        assertEquals(string(R.string.toast_set_success), latestToast());
    }

    @Test
    public void storagePageShowsCardAndPhoneAndFollowsTheCard() throws Exception {
        // A new card with a 3 MB SOS video and a 2 MB WON video gives the two file-size items
        // something to show.
        File card = AppTestSupport.newCard();
        sized(new File(card, "video/20240101_120000_SOS.mp4"), 3);
        sized(new File(card, "video/20240101_130000_WON.mp4"), 2);
        // Phone storage is registered as 1,000,000 blocks with 250,000 free and available. The
        // check below assumes 4096-byte blocks, so available shows 250000 × 4096 bytes, formatted
        // without the space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 250000, 250000);
        openSettings();
        click(R.id.setting_os_storage_item);
        run(500);
        assertEquals(string(R.string.setting_storage_sd_total, "29.72GB"), text(R.id.sd_storage_total_text));
        assertEquals(string(R.string.setting_storage_avail, "29.72GB"), text(R.id.sd_storage_avail_text));
        assertEquals(5, ((ProgressBar) settings.findViewById(R.id.sd_storage_progressBar)).getProgress());
        assertEquals("3MB", value(R.id.warn_file_size));
        assertEquals("2MB", value(R.id.won_file_size));
        assertFalse(text(R.id.phone_storage_total_text).isEmpty());
        assertEquals(string(R.string.setting_storage_avail, Formatter.formatFileSize(settings, 250000L * 4096)
                .replace(" ", "")), text(R.id.phone_storage_avail_text));
        assertFalse(value(R.id.cache_item_view).isEmpty());

        // Removing the card drops the total to 0MB, and putting it back restores both figures.
        UNTool.getInstance().cardInserted(false);
        run(300);
        assertEquals(string(R.string.setting_storage_sd_total, "0MB"), text(R.id.sd_storage_total_text));
        UNTool.getInstance().cardInserted(true);
        run(500);
        assertEquals(string(R.string.setting_storage_sd_total, "29.72GB"), text(R.id.sd_storage_total_text));
        assertEquals(string(R.string.setting_storage_avail, "29.72GB"), text(R.id.sd_storage_avail_text));
    }

    @Test
    public void formatAsksFirstCancelsTheQueueAndWaitsForTheCamera() throws Exception {
        File card = AppTestSupport.newCard();
        sized(new File(card, "video/20240101_120000.mp4"), 4);
        openSettings();
        click(R.id.setting_os_storage_item);
        run(500);
        // A queued download of the card's video makes the format prompt warn about downloading.
        MediaDownloadManager.getInstance().resetList();
        MediaDownloadManager.getInstance().getFileList().add(new X1File("/video/20240101_120000.mp4"));
        click(R.id.setting_storage_format_item);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.setting_sure_format_by_downloading), dialogText(confirm, R.id.dialog_content_text));
        confirm.findViewById(R.id.dialog_button_confirm).performClick();
        // Confirming empties the download queue before the format runs.
        assertFalse(MediaDownloadManager.getInstance().hasFiles());
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.formating_device), dialogText(waiting, R.id.dialog_loading_text));
        // After 300 ms the card is empty and the bar is at 0 while the waiting dialog stays. The
        // dialog closes within another second.
        run(300);
        assertEquals(0, card.listFiles().length);
        assertEquals(0, ((ProgressBar) settings.findViewById(R.id.sd_storage_progressBar)).getProgress());
        assertTrue(waiting.isShowing());
        run(1000);
        assertFalse(waiting.isShowing());

        // With the queue now empty, the plain format prompt is used.
        click(R.id.setting_storage_format_item);
        assertEquals(string(R.string.setting_sure_format_card),
                dialogText(ShadowDialog.getLatestDialog(), R.id.dialog_content_text));
    }

    @Test
    public void formatWithoutCardLeavesTheFilesAndClosesTheWaitingWithTheFailure() throws Exception {
        File card = AppTestSupport.newCard("video/20240101_120000.mp4");
        openSettings();
        click(R.id.setting_os_storage_item);
        run(500);
        // With the card removed, the format fails: the waiting dialog closes within 500 ms with a
        // failure toast, and the file stays.
        UNTool.getInstance().cardInserted(false);
        run(300);
        click(R.id.setting_storage_format_item);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        run(500);
        assertFalse(waiting.isShowing());
        assertEquals(string(R.string.toast_set_fail), latestToast());
        assertTrue(new File(card, "video/20240101_120000.mp4").isFile());
    }

    @Test
    public void clearCacheDeletesCacheDeviceDatabaseAndPartialDownloads() throws Exception {
        openSettings();
        // One MB each goes into the cache dir, the device database, a partial download and a
        // finished copy. The cache reads 3MB, so the finished copy is not counted.
        File cached = sized(new File(AppTestSupport.context().getCacheDir(), "img.tmp"), 1);
        File deviceDb = sized(new File(CCGlobal.DATABASE_DIR, "sunxi.db"), 1);
        File partial = sized(new File(CCGlobal.VIDEO_DIR, "20240101_120000.mp4_DLTMP"), 1);
        File kept = sized(new File(CCGlobal.VIDEO_DIR, "20240101_120000_1.mp4"), 1);
        click(R.id.setting_os_storage_item);
        run(500);
        assertEquals("3MB", value(R.id.cache_item_view));

        // A queued download keeps its partial file.
        MediaDownloadManager.getInstance().resetList();
        MediaDownloadManager.getInstance().getFileList().add(new X1File("/video/20240101_120000.mp4"));
        // Clearing removes the cache file and the database even while the partial file is kept.
        click(R.id.cache_item_view);
        run(500);
        assertFalse(cached.exists());
        assertFalse(deviceDb.exists());
        assertTrue(partial.exists());
        assertEquals(string(R.string.setting_storage_clear_cache_success), latestToast());

        MediaDownloadManager.getInstance().resetList();
        // With the queue emptied, the partial file goes too, the finished copy stays and the cache
        // reads 0B.
        click(R.id.cache_item_view);
        run(500);
        assertFalse(partial.exists());
        assertTrue(kept.exists());
        assertEquals("0B", value(R.id.cache_item_view));
    }

    @Test
    public void shutdownModeFollowsTheReplyAndObdNeedsSupport() {
        openSettings();
        click(R.id.setting_power_off_mode_item);
        run(300);
        assertTrue(page(ShutdownSettingFragment.class).isVisible());
        TextView vibrate = (TextView) settings.findViewById(R.id.mode_of_vibrate);
        TextView obd = (TextView) settings.findViewById(R.id.mode_of_obd);
        // The selected mode is marked by its right-hand compound drawable, index 2 in left, top,
        // right, bottom order.
        assertTrue(vibrate.getCompoundDrawables()[2] != null);
        // Choosing OBD sends 1 under 41086. After the reply, the mark moves from vibrate to OBD.
        obd.performClick();
        assertEquals(1, (int) cameraSettings().get(41086));
        run(300);
        assertEquals(string(R.string.toast_set_success), latestToast());
        assertTrue(obd.getCompoundDrawables()[2] != null);
        assertNull(vibrate.getCompoundDrawables()[2]);

        vibrate.performClick();
        run(300);
        assertTrue(vibrate.getCompoundDrawables()[2] != null);
        // With OBD support cleared, the OBD choice only toasts, and the camera keeps the 0 sent by
        // the vibrate choice.
        CCGlobal.device.setSupport_obd(0);
        obd.performClick();
        run(100);
        assertEquals(string(R.string.setting_unsupport_obd), latestToast());
        assertEquals(0, (int) cameraSettings().get(41086));

        // The incompatibility link opens the bundled OBD help page.
        click(R.id.obd_uncompatible);
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals("file:///android_asset/torneren_obd_unsupported.html",
                web.getStringExtra(TornerenWebActivity.URL_EXTRA));
    }

    /**
     * Sets the length in MiB without writing any data. The long factors keep the product from
     * overflowing int, so 3 gives 3,145,728 bytes.
     */
    private static File sized(File file, int mb) throws Exception {
        file.getParentFile().mkdirs();
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.setLength(mb * 1024L * 1024L);
        raf.close();
        return file;
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void submitPassword(String oldPwd, String newPwd, String confirm) {
        ((EditText) settings.findViewById(R.id.wifi_old_pwd)).setText(oldPwd);
        ((EditText) settings.findViewById(R.id.wifi_new_pwd)).setText(newPwd);
        ((EditText) settings.findViewById(R.id.wifi_confirm_pwd)).setText(confirm);
        // The save button is looked up inside the page's own view, so the page's header button is
        // the one clicked. run(100) then lets the toast appear.
        page(SettingWifiPwdFragment.class).getView().findViewById(R.id.head_right_tv).performClick();
        run(100);
    }

    // ---- the app as it joins the stand-in camera ----

    private void openSettings() {
        // Three seconds after joining the camera's Wi-Fi, the app must be on line before settings
        // is opened.
        AppTestSupport.joinWifi(CAMERA_SSID);
        main = Robolectric.buildActivity(V3MainActivity.class).setup();
        run(3000);
        assertFalse(CCGlobal.isOffLineMode);
        openSettingsFromLiveView();
    }

    private void openSettingsFromLiveView() {
        main.get().findViewById(R.id.head_right_button).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MoreSettingActivity.class.getName(), next.getComponent().getClassName());
        // The main activity is paused as it would be behind the new screen, so that backToLiveView
        // can resume it.
        main.pause();
        settings = Robolectric.buildActivity(MoreSettingActivity.class, next).setup().get();
        run(300);
    }

    private void backToLiveView() {
        // Finishing settings and resuming main lets the live view take up the new state, with one
        // second of run to settle.
        settings.finish();
        main.resume();
        run(1000);
    }

    private TornerenSettingItemView item(int id) {
        return (TornerenSettingItemView) settings.findViewById(id);
    }

    private String value(int id) {
        return item(id).getSettingItemValue();
    }

    private void click(int id) {
        settings.findViewById(id).performClick();
    }

    private <T extends Fragment> T page(Class<T> type) {
        // Returns the first added fragment of the given type. An absent page fails the test with
        // an AssertionError naming it.
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not added");
    }

    private static ListView optionList() {
        // Every option list appears in a PortraitSettingDialog, which must be the latest dialog
        // and showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PortraitSettingDialog);
        assertTrue(dialog.isShowing());
        return (ListView) dialog.findViewById(R.id.por_set_list);
    }

    private static String optionText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.por_set_item_tip)).getText().toString();
    }

    private static void choose(ListView list, int position) {
        // Clicks a freshly built row at position, firing the list's item listener as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    private static IOCtrlReturnMsg reply(int type, int value) {
        // Builds a return message of the given type whose body is the result value. In these tests
        // a value of 1 is treated as a failure.
        return new IOCtrlReturnMsg(CCGlobal.deviceSid, type, new AW_cdr_cmd_resp(value).toBytes());
    }

    /** The stand-in camera's settings: request type to value. */
    @SuppressWarnings("unchecked")
    private static Map<Integer, Integer> cameraSettings() {
        // Reads the camera's private settings map by reflection. Writing to the map changes what
        // the camera reports next, as the refresh and reconnect tests rely on.
        return (Map<Integer, Integer>) field(UNTool.getInstance(), "settings");
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the owner's own class, so an inherited field is not
            // found. Any reflection failure becomes an AssertionError.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
