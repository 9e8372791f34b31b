/*
 * Drives the OBD screens end to end under Robolectric. Each test starts from a fresh app with a
 * new card, joins the camera's Wi-Fi, builds the main activity and opens the result screen from
 * the third bottom tab. Helpers chain screens by taking the intent the previous screen started and
 * building that activity from it. check() runs a full check and passes the checking screen's
 * result code and intent back to the result screen by hand through receiveResult. UNTool's
 * instance is scripted with fault codes, OBD state changes and going offline, and run(ms) advances
 * time so scheduled work completes.
 */
package com.torneren.V3.car.obd;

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

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meltelin.un.tool.util.UNIOCtrlDefs.AW_cdr_state_notify;
import com.meltelin.un.tool.util.UNTool;
import com.torneren.V3.car.R;
import com.torneren.V3.car.V3MainActivity;
import com.torneren.V3.car.provider.dao.OBDResultDao;
import com.torneren.V3.car.widget.TornerenSettingItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The last OBD result, running a check, one subsystem's results, one item. */
@RunWith(RobolectricTestRunner.class)
public class ObdJobsTest {

    /**
     * Built in setUp and shared by the helpers that open the result screen from it.
     */
    private V3MainActivity main;

    @Before
    public void setUp() throws Exception {
        freshApp();
        newCard();
        joinWifi(CAMERA_SSID);
        main = Robolectric.buildActivity(V3MainActivity.class).setup().get();
        // Lets three seconds of scheduled work run, so the main screen has settled before a test
        // clicks it.
        run(3000);
    }

    /**
     * Takes the next activity started from 'from', asserts its class and builds it with that same
     * intent. The started-activity queue is consumed, so each started screen can be taken only
     * once. If nothing was started, the intent is null and the call throws.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Clicks the third tab (index 2), then the car-check entry, and returns the result screen
     * after 500 ms.
     */
    private OBDCheckResultActivity openResults() {
        ((RadioGroup) main.findViewById(R.id.bottom_tab_container)).getChildAt(2).performClick();
        run(100);
        main.findViewById(R.id.id_more_car_check).performClick();
        OBDCheckResultActivity results = next(main, OBDCheckResultActivity.class);
        run(500);
        return results;
    }

    /** Runs a check to its end and hands its result back to the result screen. */
    private OBDCheckResultActivity check() {
        OBDCheckResultActivity results = openResults();
        results.findViewById(R.id.check_start_btn).performClick();
        OBDCheckingActivity checking = next(results, OBDCheckingActivity.class);
        // 4000 ms lets the whole check run, and the checking screen is expected to finish on its
        // own.
        run(4000);
        assertTrue(checking.isFinishing());
        // The result is delivered by hand, so the result screen shows the new check before the
        // test reads it.
        shadowOf(results).receiveResult(new Intent(results, OBDCheckingActivity.class),
                shadowOf(checking).getResultCode(), shadowOf(checking).getResultIntent());
        return results;
    }

    /**
     * Asks the adapter for a fresh row view instead of reading a child of the list, so a row can
     * be read without depending on which children the ListView has attached.
     */
    private static View row(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T clickRow(Activity activity, int listId, int position, Class<T> type) {
        ListView list = (ListView) activity.findViewById(listId);
        // Position is passed as both position and id, matching an adapter whose item ids equal
        // their positions.
        list.performItemClick(row(activity, listId, position), position, position);
        return next(activity, type);
    }

    @Test
    public void healthyCar_checkIsSavedAndShown() {
        OBDCheckResultActivity results = openResults();
        // Five rows: the fault-code row at 0 and four subsystems after it. Row 1 is the cooling
        // subsystem used below.
        assertEquals(5, ((ListView) results.findViewById(R.id.check_result_list)).getAdapter().getCount());
        assertEquals(string(R.string.obd_check_item_empty), text(row(results, R.id.check_result_list, 1), R.id.item_result));

        results = check();
        // A completed check stores 14 results, one per item.
        assertEquals(14, new OBDResultDao(results).countAll());
        assertEquals(string(R.string.obd_check_result_fine), text(results.getWindow().getDecorView(), R.id.check_text_result));
        View cooling = row(results, R.id.check_result_list, 1);
        assertEquals(string(R.string.obd_check_result_ok_item, "Engine coolant temperature"), text(cooling, R.id.item_result));
        assertEquals(results.getResources().getColor(R.color.torneren_obd_green),
                ((TextView) cooling.findViewById(R.id.item_name)).getCurrentTextColor());
        // A healthy run has no fault codes, so row 0 shows the empty-count text.
        assertEquals(string(R.string.obd_check_error_count_empty), text(row(results, R.id.check_result_list, 0), R.id.item_result));
    }

    @Test
    public void faultyCar_levelCodesAndWarningShown_thenKeptForTheNextVisit() {
        // Two fault codes are scripted before the check. The result is saved, so a later visit
        // shows it without checking again.
        UNTool.getInstance().carFaults("P0101|P0300");
        check();

        OBDCheckResultActivity again = openResults();
        assertEquals(string(R.string.obd_check_result_fault), text(again.getWindow().getDecorView(), R.id.check_text_result));
        View cooling = row(again, R.id.check_result_list, 1);
        assertEquals(string(R.string.obd_check_result_error_item, "Engine coolant temperature"),
                text(cooling, R.id.item_result));
        assertEquals(again.getResources().getColor(R.color.torneren_obd_yellow),
                ((TextView) cooling.findViewById(R.id.item_name)).getCurrentTextColor());
        // The count 2 matches the two scripted codes.
        assertEquals(string(R.string.obd_check_error_count, 2), text(row(again, R.id.check_result_list, 0), R.id.item_result));
    }

    @Test
    public void checkChecks_offlineAndNoObdAndLeavingEarly() {
        OBDCheckResultActivity results = openResults();
        // No OBD in the car: the camera counts 0 items and the check closes.
        UNTool.getInstance().stateChanged(AW_cdr_state_notify.Type.STATE_NOTIFY_OBD, 0);
        run(200);
        results.findViewById(R.id.check_start_btn).performClick();
        OBDCheckingActivity checking = next(results, OBDCheckingActivity.class);
        run(500);
        assertTrue(checking.isFinishing());
        // With no OBD present, the checking screen closes at once and leaves the disconnect toast.
        assertEquals(string(R.string.obd_check_result_disconnnect), latestToast());

        // Leaving early: the camera is told to stop, so no more items reach the list.
        UNTool.getInstance().stateChanged(AW_cdr_state_notify.Type.STATE_NOTIFY_OBD, 1);
        run(200);
        results.findViewById(R.id.check_start_btn).performClick();
        checking = next(results, OBDCheckingActivity.class);
        run(700);
        // Leaves 700 ms into the check, before all items have arrived.
        checking.findViewById(R.id.head_left_button).performClick();
        ListView list = (ListView) checking.findViewById(R.id.car_check_list);
        int shown = list.getAdapter().getCount();
        // Partway through, so some but not all of the 14 items are listed.
        assertTrue(shown > 0 && shown < 14);
        run(3000);
        // Three more seconds add no rows, so nothing arrives after leaving.
        assertEquals(shown, list.getAdapter().getCount());
        // Leaving the checking screen does not close the result screen under it.
        assertFalse(results.isFinishing());

        // Off line: only the toast.
        UNTool.getInstance().goOffLine();
        run(500);
        results.findViewById(R.id.check_start_btn).performClick();
        run(100);
        // No checking screen is started while offline.
        assertNull(shadowOf(results).getNextStartedActivity());
        assertEquals(string(R.string.toast_device_offline), latestToast());
    }

    @Test
    public void subsystemAndItem_showResultsSummaryAndDetail() {
        UNTool.getInstance().carFaults("P0101|P0300");
        OBDCheckResultActivity results = check();

        OBDSubSysListActivity cooling = clickRow(results, R.id.check_result_list, 1, OBDSubSysListActivity.class);
        // The cooling subsystem lists two items.
        assertEquals(2, ((ListView) cooling.findViewById(R.id.system_contain_list)).getAdapter().getCount());
        assertTrue(text(cooling.getWindow().getDecorView(), R.id.system_abs_tv).startsWith("The cooling system"));
        View first = row(cooling, R.id.system_contain_list, 0);
        assertEquals(string(R.string.obd_check_reuslt_error), text(first, R.id.tv_check_result));

        OBDItemDetailActivity detail = clickRow(cooling, R.id.system_contain_list, 0, OBDItemDetailActivity.class);
        // The first cooling item's range is 75.0 to 105.0 °C. Its measured 115.0 °C lies above
        // that range, and the result reads as an error.
        assertEquals("75.0~105.0°C", ((TornerenSettingItemView) detail.findViewById(R.id.normal_range)).getSettingItemValue());
        assertEquals("115.0°C", ((TornerenSettingItemView) detail.findViewById(R.id.check_value)).getSettingItemValue());
        assertEquals(string(R.string.obd_check_reuslt_error),
                ((TornerenSettingItemView) detail.findViewById(R.id.check_result)).getSettingItemValue());
        assertFalse(text(detail.getWindow().getDecorView(), R.id.check_item_abs).isEmpty());

        OBDSubSysListActivity codes = clickRow(results, R.id.check_result_list, 0, OBDSubSysListActivity.class);
        // Row 1 of the fault-code list is P0300, the second scripted code, so the scripted order
        // is kept.
        assertEquals("P0300", text(row(codes, R.id.system_contain_list, 1), R.id.tv_check_mean));
    }

    @Test
    public void checkPausedAndResumed_startsAgainAndKeepsOneResultPerItem() {
        UNTool.getInstance().carFaults("P0101|P0300");
        OBDCheckResultActivity results = openResults();
        results.findViewById(R.id.check_start_btn).performClick();
        // The controller is kept so the checking activity can be paused and resumed partway
        // through the check.
        ActivityController<OBDCheckingActivity> c = Robolectric.buildActivity(OBDCheckingActivity.class,
                shadowOf(results).getNextStartedActivity()).setup();
        run(700);
        c.pause().resume();
        run(4000);
        Intent result = shadowOf(c.get()).getResultIntent();
        // After the restart the result holds 14 entries, one per item, not extra copies from
        // before the pause.
        assertEquals(14, result.getParcelableArrayListExtra("checkResult").size());
        // The default of -1 makes a missing extra fail the assertion.
        assertEquals(1, result.getIntExtra("riskCount", -1));
    }

    @Test
    public void subsystemBeforeAnyCheck_onlyToasts_andNoFaultCodesShowTheEmptyText() {
        OBDCheckResultActivity results = openResults();
        ListView list = (ListView) results.findViewById(R.id.check_result_list);
        // Before any check has run, clicking a subsystem only shows a toast.
        list.performItemClick(row(results, R.id.check_result_list, 1), 1, 1);
        run(100);
        assertEquals(string(R.string.obd_uncheck_toast), latestToast());
        assertNull(shadowOf(results).getNextStartedActivity());

        results = check();
        OBDSubSysListActivity codes = clickRow(results, R.id.check_result_list, 0, OBDSubSysListActivity.class);
        // A check with no fault codes shows the empty tip on the fault-code list.
        assertEquals(string(R.string.obd_check_errorcode_empty), text(codes.getWindow().getDecorView(), R.id.loading_error_tips));
    }
}
