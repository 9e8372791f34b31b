/*
 * Opens the full-screen, reversing and HUD screens from a V3MainActivity that is already
 * connected, and checks how they show video, react to controls and close. setUp runs in a fixed
 * order each time: a fresh app and an empty card, the camera Wi-Fi, the activity, a CameraTap,
 * then 3000 ms for connecting. open clicks a button, takes the intent it started, pauses the main
 * activity and builds the target screen from that intent, so the tab's pause effects come before
 * the new screen starts. Results are read from views, dialogs, the card's files and the text
 * answers recorded by the tap.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltelin.un.tool.util.UNIOCtrlDefs.AW_cdr_state_notify;
import com.meltelin.un.tool.util.UNTool;
import com.torneren.V3.car.R;
import com.torneren.V3.car.V3MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** Full screen, reversing view and HUD, opened from the connected app. */
@RunWith(RobolectricTestRunner.class)
public class RecorderScreensTest {

    private ActivityController<V3MainActivity> main;
    private CameraTap tap;
    /**
     * The card starts with no files. The snapshot test without a card checks that it is still
     * empty at the end.
     */
    private File card;

    @Before
    public void setUp() throws Exception {
        freshApp();
        card = newCard();
        joinWifi(CAMERA_SSID);
        main = Robolectric.buildActivity(V3MainActivity.class).setup();
        tap = CameraTap.install();
        run(3000);
    }

    /** Clicks a live-view button and starts the screen it opens, as Android would (the tab pauses). */
    private <T extends Activity> ActivityController<T> open(int buttonId, Class<T> type) {
        main.get().findViewById(buttonId).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The main activity is paused before the new screen is built, so the request it sends on
        // pause comes before the new screen's own requests.
        main.pause();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Returns the resource id the dialog's ImageView drawable was created from.
     */
    private static int icon(Dialog dialog, int id) {
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the newest of the recorded answers. It throws if none were recorded.
     */
    private static String last(List<String> texts) {
        return texts.get(texts.size() - 1);
    }

    @Test
    @Config(qualifiers = "w960dp-h500dp-land-mdpi")
    public void fullScreenVideoBoxFitsAScreenWiderThanSixteenByNine() {
        RecorderFullScreenActivity a = open(R.id.video_full_screen, RecorderFullScreenActivity.class).get();
        ViewGroup.LayoutParams box = a.findViewById(R.id.video_parentview).getLayoutParams();
        int height = a.getResources().getDisplayMetrics().heightPixels;
        assertEquals(height, box.height);
        assertEquals(height * 16 / 9, box.width);
    }

    @Test
    public void fullScreenStreamsAndItsControlsFollowTheCamera() {
        ActivityController<RecorderFullScreenActivity> c = open(R.id.video_full_screen,
                RecorderFullScreenActivity.class);
        RecorderFullScreenActivity a = c.get();
        ViewGroup video = (ViewGroup) a.findViewById(R.id.video_parentview);
        // The loading view shows until the stream starts. After 1000 ms it is gone, and the video
        // box holds one child view.
        assertEquals(View.VISIBLE, a.findViewById(R.id.loading_layout).getVisibility());
        run(1000);
        assertEquals(View.GONE, a.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(1, video.getChildCount());
        // Starting the stream also opens the control dialog, and its buttons are checked below.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VideoLanOptDialog && dialog.isShowing());

        assertEquals(R.mipmap.icon_lan_video_stop, icon(dialog, R.id.video_lan_opt_record));
        dialog.findViewById(R.id.video_lan_opt_record).performClick();
        run(300);
        assertEquals(R.mipmap.icon_lan_video_start, icon(dialog, R.id.video_lan_opt_record));
        assertEquals(View.GONE, a.findViewById(R.id.recoding_view).getVisibility());

        assertEquals(R.drawable.selector_lan_video_sound_on, icon(dialog, R.id.video_lan_opt_record_sound));
        dialog.findViewById(R.id.video_lan_opt_record_sound).performClick();
        run(300);
        assertEquals(R.drawable.selector_lan_video_sound_off, icon(dialog, R.id.video_lan_opt_record_sound));

        dialog.findViewById(R.id.video_lan_opt_capture).performClick();
        run(300);
        // One snapshot from the dialog gives exactly one 41058 answer.
        assertEquals(1, tap.texts(41058).size());

        a.findViewById(R.id.video_change_camera).performClick();
        run(800);
        assertEquals(360f, a.findViewById(R.id.video_change_camera).getRotationY(), 0f);

        // Tapping the video area hides the control dialog, and a second tap shows it again.
        a.findViewById(R.id.video_opt_view).performClick();
        assertFalse(dialog.isShowing());
        a.findViewById(R.id.video_opt_view).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The full-screen button closes this screen. Its pause removes the video child and tells
        // the camera "0,0" on 41075.
        a.findViewById(R.id.video_full_screen).performClick();
        assertTrue(a.isFinishing());
        c.pause();
        run(300);
        assertEquals(0, video.getChildCount());
        assertEquals("0,0", last(tap.texts(41075)));
    }

    @Test
    public void reverseGearOpensAndClosesTheReversingView() {
        // Engaging reverse gear starts the full-screen activity in BACK_CAR mode with no click,
        // which is why this test builds it by hand rather than with open.
        UNTool.getInstance().reverseGear(true);
        run(300);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(RecorderFullScreenActivity.RECORDER_TYPE.BACK_CAR,
                intent.getSerializableExtra(RecorderFullScreenActivity.EXTRA_RECORDER_TYPE));
        main.pause();
        RecorderFullScreenActivity a = Robolectric.buildActivity(RecorderFullScreenActivity.class, intent)
                .setup().get();
        run(1000);
        assertEquals(View.GONE, a.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.car_back_view).getVisibility());
        // Releasing reverse gear finishes the reversing view.
        UNTool.getInstance().reverseGear(false);
        run(300);
        assertTrue(a.isFinishing());
    }

    @Test
    public void hudShowsTheCarDataAndTurnsOver() {
        ActivityController<HUDShowActivity> c = open(R.id.video_hud_enter, HUDShowActivity.class);
        HUDShowActivity a = c.get();
        run(1700);
        assertEquals("0,2", last(tap.texts(41075)));
        assertEquals(View.GONE, a.findViewById(R.id.loading_layout).getVisibility());
        // Fields of the newest 41116 answer split on commas. The HUD texts start with fields 3, 2,
        // 6, 7 and 9.
        String[] data = last(tap.texts(41116)).split(",");
        assertTrue(text(a, R.id.hud_car_speed).startsWith(data[3]));
        assertTrue(text(a, R.id.hud_rotate_speed).startsWith(data[2]));
        assertTrue(text(a, R.id.hud_temperature).startsWith(data[6]));
        assertTrue(text(a, R.id.hud_oil_wear).startsWith(data[7]));
        assertTrue(text(a, R.id.hud_drive_kilo).startsWith(data[9]));
        assertFalse(text(a, R.id.hud_average_speed).isEmpty());
        assertFalse(text(a, R.id.hud_drive_length).isEmpty());
        // The indicator level is field 3 divided by 10 in integer arithmetic, so a value of 85
        // gives level 8.
        assertEquals(Integer.parseInt(data[3]) / 10,
                ((ImageView) a.findViewById(R.id.id_speed_indicate)).getDrawable().getLevel());

        // The header hides on its own by 3500 ms after the HUD opens. A tap shows it again, and it
        // hides once more within 3100 ms.
        run(3500);
        View head = a.findViewById(R.id.head_view);
        assertEquals(View.INVISIBLE, head.getVisibility());
        a.findViewById(R.id.hud_content_layout).performClick();
        assertEquals(View.VISIBLE, head.getVisibility());
        run(3100);
        assertEquals(View.INVISIBLE, head.getVisibility());

        // The turn button flips the content layout over its X axis to -180°, which is reached
        // within 700 ms.
        a.findViewById(R.id.head_right_tv).performClick();
        run(700);
        assertEquals(-180f, a.findViewById(R.id.hud_content_layout).getRotationX(), 0f);

        c.pause();
        run(300);
        assertEquals("0,0", last(tap.texts(41075)));
    }

    @Test
    public void hudClosesWhenNoObdIsFitted() {
        // Reporting OBD state 0 before the HUD opens makes its 41075 answer "-1,2". The HUD then
        // shows the disconnect toast, finishes, and never gets a 41116 answer.
        UNTool.getInstance().stateChanged(AW_cdr_state_notify.Type.STATE_NOTIFY_OBD, 0);
        run(300);
        HUDShowActivity a = open(R.id.video_hud_enter, HUDShowActivity.class).get();
        run(1000);
        assertEquals("-1,2", last(tap.texts(41075)));
        assertEquals(string(R.string.obd_check_result_disconnnect), latestToast());
        assertTrue(a.isFinishing());
        assertTrue(tap.texts(41116).isEmpty());
    }

    @Test
    public void fullScreenSnapshotWithoutCardLeavesTheCardAsItIs() {
        // Even with the card removed, the capture request 41056 is still sent. No file lands on
        // the card and no 41058 answer arrives.
        UNTool.getInstance().cardInserted(false);
        run(300);
        open(R.id.video_full_screen, RecorderFullScreenActivity.class);
        run(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.video_lan_opt_capture).performClick();
        run(300);
        assertTrue(CameraTap.requests().contains(41056));
        assertEquals(0, card.list().length);
        assertTrue(tap.texts(41058).isEmpty());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
