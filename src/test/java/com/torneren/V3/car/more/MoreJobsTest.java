/*
 * Drives the More tab's screens end to end under Robolectric: the firmware version list and its
 * stored records, the hidden debug screen, the About page and the in-app web viewer. setUp starts
 * from a fresh app and card, joins the camera's Wi-Fi, builds the main activity, gives it three
 * seconds through run and switches to the third bottom tab. Each test then clicks through the
 * screens. next follows the intent the previous screen started and builds the activity it names,
 * so extras travel as they would in the app.
 */
package com.torneren.V3.car.more;

import static com.torneren.V3.car.AppTestSupport.CAMERA_SSID;
import static com.torneren.V3.car.AppTestSupport.freshApp;
import static com.torneren.V3.car.AppTestSupport.joinWifi;
import static com.torneren.V3.car.AppTestSupport.latestToast;
import static com.torneren.V3.car.AppTestSupport.newCard;
import static com.torneren.V3.car.AppTestSupport.run;
import static com.torneren.V3.car.AppTestSupport.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meltelin.un.tool.util.CCGlobal;
import com.torneren.V3.car.R;
import com.torneren.V3.car.TornerenWebActivity;
import com.torneren.V3.car.V3MainActivity;
import com.torneren.V3.car.model.FacturerVersionEntity;
import com.torneren.V3.car.model.UpdateInfoEntity;
import com.torneren.V3.car.provider.dao.FacturerVersionDao;
import com.torneren.V3.car.recorder.FacturerVersionHelper;
import com.torneren.V3.car.widget.TornerenLoadingLayout;
import com.torneren.V3.car.widget.TornerenSettingItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

/** Version list, debug screen, About page and web viewer. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    private V3MainActivity main;

    @Before
    public void setUp() throws Exception {
        freshApp();
        newCard();
        joinWifi(CAMERA_SSID);
        main = Robolectric.buildActivity(V3MainActivity.class).setup().get();
        // Three seconds of run give the app time to connect to the camera before the More tab, the
        // third child of the tab group, is selected.
        run(3000);
        ((RadioGroup) main.findViewById(R.id.bottom_tab_container)).getChildAt(2).performClick();
        run(100);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // If the click started no activity this throws a NullPointerException, and if it started a
        // different one the assertion fails. The target is built from that same intent so that its
        // extras arrive.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String value(Activity activity, int id) {
        return ((TornerenSettingItemView) activity.findViewById(id)).getSettingItemValue();
    }

    private static void click(Activity activity, int id) {
        // Each click is followed by run(300), so that replies from the camera can land before the
        // next check.
        activity.findViewById(id).performClick();
        run(300);
    }

    @Test
    public void versionList_showsFirmwareAndDeletesOnLongPress() {
        main.findViewById(R.id.id_more_version).performClick();
        SettingVersionActivity versions = next(main, SettingVersionActivity.class);
        // The screen shows the app's own version and exactly one stored record for the connected
        // camera, with its firmware and OBD versions.
        assertEquals("1.0.1", ((TextView) versions.findViewById(R.id.about_app_version)).getText().toString());
        ListView list = (ListView) versions.findViewById(R.id.setting_devices_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Stand-in CDRV3", ((TextView) row.findViewById(R.id.device_facturer)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.current_version)).getText().toString().contains("1.0.2-"));
        assertEquals(string(R.string.setting_update_obd_version, "1.0"),
                ((TextView) row.findViewById(R.id.current_obd_version)).getText().toString());

        // A long press on the only row asks for confirmation. Confirming removes the record from
        // the database, and the screen falls back to its empty layout.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button_confirm).performClick();
        assertEquals(0, new FacturerVersionDao(versions).getAll().size());
        assertEquals(View.VISIBLE, versions.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void versionRecordIsReplacedWhenTheCameraReportsTheSameTwoPartVersion() {
        FacturerVersionDao dao = new FacturerVersionDao(main);
        // The stored record is rewritten with a two-part version and put back. It is deleted first
        // so that the database still holds a single record.
        FacturerVersionEntity stored = dao.getAll().get(0);
        UpdateInfoEntity update = new UpdateInfoEntity();
        update.setVersion_name("CDRV3-v1.2");
        stored.setUpdateInfo(update);
        stored.setVersion("v1.2");
        dao.deleteMatching(stored);
        dao.add(stored);

        // Saving the same manufacturer and version name again must replace that record: the count
        // stays at 1 and the OBD version becomes 1.1.
        FacturerVersionHelper.saveFacturerVersion(main, stored.getManufacturer(), "CDRV3-v1.2", "2024", 1, "1.1");
        List<FacturerVersionEntity> records = dao.getAll();
        assertEquals(1, records.size());
        assertEquals("1.1", records.get(0).getObdVersion());
    }

    @Test
    public void debugScreen_showsStatesAndSendsCommands() {
        main.findViewById(R.id.id_more_version).performClick();
        SettingVersionActivity versions = next(main, SettingVersionActivity.class);
        // Seven taps on the app version open the debug screen.
        for (int i = 0; i < 7; i++) {
            versions.findViewById(R.id.about_app_version).performClick();
        }
        SettingDebugActivity debug = next(versions, SettingDebugActivity.class);
        run(300);
        assertEquals("SN20240001", value(debug, R.id.debug_SN_code));
        assertEquals("1.0", value(debug, R.id.debug_OBD_version));
        assertEquals("V_1", value(debug, R.id.debug_support_gps));
        // The power-on state shows as two digits, a colon and two digits.
        assertTrue(value(debug, R.id.debug_power_on_state).matches("\\d\\d:\\d\\d"));
        assertFalse(value(debug, R.id.debug_device_rtctime).isEmpty());
        EditText wakeUp = (EditText) debug.findViewById(R.id.sensitivity_value);
        assertEquals("3", wakeUp.getText().toString());

        // The wake-up value is sent, and a refresh reads it back.
        wakeUp.setText("5");
        click(debug, R.id.sensitivity_value_send);
        assertEquals(string(R.string.toast_set_success), latestToast());
        click(debug, R.id.head_right_tv);
        assertEquals(string(R.string.toast_refresh_success), latestToast());
        assertEquals("5", wakeUp.getText().toString());

        // Any command through the dialog: an empty one is refused.
        click(debug, R.id.head_title_tv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with both fields empty must be refused with a toast.
        dialog.findViewById(R.id.dialog_button_confirm).performClick();
        run(100);
        assertEquals(string(R.string.setting_debug_order_empty), latestToast());
        ((EditText) dialog.findViewById(R.id.custom_oder)).setText("41100");
        ((EditText) dialog.findViewById(R.id.custom_value)).setText("8");
        // Command 41100 with value 8 changes the same camera value the wake-up field shows, so the
        // next refresh reads 8.
        dialog.findViewById(R.id.dialog_button_confirm).performClick();
        run(300);
        click(debug, R.id.head_right_tv);
        assertEquals("8", wakeUp.getText().toString());

        // Power-off: the camera says it powers off and the app goes off line.
        click(debug, R.id.debug_power_off_state);
        assertEquals(string(R.string.toast_device_power_off_soon), latestToast());
        assertTrue(CCGlobal.isOffLineMode);
    }

    @Test
    public void aboutPage_dialsHotlineAndOpensAgreement() throws Exception {
        main.findViewById(R.id.id_more_about_us).performClick();
        MoreAboutActivity about = next(main, MoreAboutActivity.class);
        // The dial intent carries the number displayed in the hotline item.
        about.findViewById(R.id.about_ServiceTel).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + value(about, R.id.about_ServiceTel), dial.getDataString());

        about.findViewById(R.id.about_user_agreement).performClick();
        TornerenWebActivity web = next(about, TornerenWebActivity.class);
        String url = shadowOf((WebView) web.findViewById(R.id.torneren_web_view)).getLastLoadedUrl();
        assertEquals("file:///android_asset/service_term.html", url);
        assertEquals(string(R.string.more_about_user_agreement),
                ((TextView) web.findViewById(R.id.head_title_tv)).getText().toString());
        // open throws an IOException when an asset is absent, so these calls check that both pages
        // the app links to are bundled with it.
        web.getAssets().open("service_term.html").close();
        web.getAssets().open("torneren_obd_unsupported.html").close();
    }

    @Test
    public void webViewer_errorRetryAndBackThroughHistory() {
        String url = "file:///android_asset/torneren_obd_unsupported.html";
        Intent intent = new Intent(main, TornerenWebActivity.class)
                .putExtra(TornerenWebActivity.TITLE_EXTRA, "OBD").putExtra(TornerenWebActivity.URL_EXTRA, url);
        TornerenWebActivity web = Robolectric.buildActivity(TornerenWebActivity.class, intent).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.torneren_web_view);
        ShadowWebView shadow = shadowOf(webView);
        TornerenLoadingLayout loading = (TornerenLoadingLayout) web.findViewById(R.id.loading_layout);

        // Reports a load error through the viewer's own client. The loading layout must then show
        // its error and the web view must be hidden.
        shadow.getWebViewClient().onReceivedError(webView, -2, "offline", url);
        assertTrue(loading.isErrorShowing());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        webView.loadUrl("about:blank"); // so that the retry's own load shows
        // Tapping the error view retries: the error is hidden and the original URL is loaded
        // again, replacing about:blank as the last load.
        web.findViewById(R.id.layout_empty).performClick();
        assertFalse(loading.isErrorShowing());
        assertEquals(url, shadow.getLastLoadedUrl());

        // Two history entries let the web view go back, so the back key is spent on one goBack
        // call and the activity stays open.
        shadow.pushEntryToHistory(url);
        shadow.pushEntryToHistory("file:///android_asset/service_term.html");
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
    }
}
