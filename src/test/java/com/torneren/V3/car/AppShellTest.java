/*
 * Drives the launcher splash, the main activity's bottom tabs, and the ways of leaving and coming
 * back, advancing main Looper time with AppTestSupport.run. Each test starts from freshApp and a
 * card holding one video. Tests that need the camera join its Wi-Fi first and wait three seconds,
 * and isOffLineMode turning false shows the connection was made. What the camera was last told
 * about the foreground state is read back by appStateOnCamera.
 */
package com.torneren.V3.car;

import static com.torneren.V3.car.AppTestSupport.CAMERA_SSID;
import static com.torneren.V3.car.AppTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.UNTool;
import com.torneren.V3.car.media.MediaMainFragment;
import com.torneren.V3.car.more.MoreMainFragment;
import com.torneren.V3.car.recorder.RecorderFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * The shell: the start from the launcher, the bottom tabs, and leaving the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    @Before
    public void setUp() throws Exception {
        // freshApp must run before any activity is built, because the singletons still hold the
        // previous test's Application.
        AppTestSupport.freshApp();
        AppTestSupport.newCard("video/20240101_120000.mp4");
    }

    @Test
    public void launcherLeadsToMainScreenOnRecorderTabAfterSplash() {
        V3InitActivity splash = Robolectric.buildActivity(V3InitActivity.class).setup().get();
        // run advances time in 100 ms steps and then idles, so the splash delay is over 2900 ms
        // and no more than 3100 ms.
        run(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        run(200);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(V3MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The main activity is built from the intent the splash started, so it gets whatever the
        // splash put in it.
        V3MainActivity main = Robolectric.buildActivity(V3MainActivity.class, next).setup().get();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.bottom_tab_container);
        assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.activity_fragments_container);
        assertTrue(shown instanceof RecorderFragment);
        assertTrue(shown.isVisible());
    }

    @Test
    public void bottomTabsShowTheirFragmentAndHideTheOthers() {
        V3MainActivity main = Robolectric.buildActivity(V3MainActivity.class).setup().get();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.bottom_tab_container);

        // Each click is followed by 500 ms so that the fragment transaction has run before
        // visibility is checked.
        tabs.getChildAt(1).performClick();
        run(500);
        assertOnlyVisible(main, MediaMainFragment.class);
        tabs.getChildAt(2).performClick();
        run(500);
        assertOnlyVisible(main, MoreMainFragment.class);
        tabs.getChildAt(0).performClick();
        run(500);
        assertOnlyVisible(main, RecorderFragment.class);
    }

    /**
     * Skips null entries, requires every visible fragment to be of the given type, and then
     * requires exactly one visible fragment, so two visible fragments of the right type also fail.
     */
    private static void assertOnlyVisible(V3MainActivity main, Class<?> type) {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        int visible = 0;
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                assertEquals(type, fragment.getClass());
                visible++;
            }
        }
        assertEquals(1, visible);
    }

    @Test
    public void backTwiceWithinAMomentLeavesTheAppOnlyOnTheSecondPress() {
        // The Wi-Fi is joined before the activity is built, so the Recorder tab finds the camera
        // within the 3000 ms wait.
        AppTestSupport.joinWifi(CAMERA_SSID);
        ActivityController<V3MainActivity> controller = Robolectric.buildActivity(V3MainActivity.class).setup();
        V3MainActivity main = controller.get();
        run(3000);
        assertFalse(CCGlobal.isOffLineMode);

        // The first press only shows the toast and starts nothing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run(100);
        assertEquals(AppTestSupport.string(R.string.toast_double_click_return_desktop),
                AppTestSupport.latestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // 1500 ms is longer than the window in which a second press counts, so the next press
        // starts a new window.
        run(1500);
        // The first press has expired: this one only shows the toast again.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(shadowOf(main).getNextStartedActivity());
        // This press comes within the window of the one before it, so the app starts the home
        // screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        run(500);
        // Leaving also reaches the camera, whose value drops to 0.
        assertEquals(0, appStateOnCamera());
    }

    @Test
    public void homeKeyTellsTheCameraTheAppLeftAndTheNextResumeThatItIsBack() {
        AppTestSupport.joinWifi(CAMERA_SSID);
        ActivityController<V3MainActivity> controller = Robolectric.buildActivity(V3MainActivity.class).setup();
        run(3000);
        assertFalse(CCGlobal.isOffLineMode);

        // While the app is in the foreground and connected, the video container holds one child.
        // Home empties it and the next resume fills it again.
        ViewGroup video = (ViewGroup) controller.get().findViewById(R.id.video_parentview);
        assertEquals(1, video.getChildCount());

        // Home as Android delivers it: the broadcast, then the leave hint, pause and stop.
        AppTestSupport.context().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                .putExtra("reason", "homekey"));
        controller.userLeaving().pause().stop();
        // After 500 ms the camera has been told 0 and the video child has been removed.
        run(500);
        assertEquals(0, appStateOnCamera());
        assertEquals(0, video.getChildCount());

        // Coming back through restart and resume tells the camera 1 within a second, puts the
        // video child back, and stays online.
        controller.restart().resume();
        run(1000);
        assertEquals(1, appStateOnCamera());
        assertEquals(1, video.getChildCount());
        assertFalse(CCGlobal.isOffLineMode);
    }

    @Test
    public void backFromHomeOnAnotherTabTheRecorderLooksForTheCameraAgain() {
        // No Wi-Fi is joined, so after 3 s the app is offline. The test then moves to the media
        // tab, so the Recorder tab is hidden when the app leaves.
        ActivityController<V3MainActivity> controller = Robolectric.buildActivity(V3MainActivity.class).setup();
        run(3000);
        assertTrue(CCGlobal.isOffLineMode);
        ((RadioGroup) controller.get().findViewById(R.id.bottom_tab_container)).getChildAt(1).performClick();
        run(500);

        AppTestSupport.context().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                .putExtra("reason", "homekey"));
        run(100);
        controller.userLeaving().pause().stop();
        AppTestSupport.joinWifi(CAMERA_SSID);
        // The camera's Wi-Fi appears only while the app is stopped. Going back online after resume
        // shows that the connection is sought again even though another tab is showing.
        controller.restart().resume();
        run(3000);
        assertFalse(CCGlobal.isOffLineMode);
    }

    @Test
    public void splashBackFromHomeEntersTheAppAfterOneSecond() {
        // Home is pressed during the splash. After coming back, the main activity starts within
        // 1100 ms, well before the full splash delay.
        ActivityController<V3InitActivity> splash = Robolectric.buildActivity(V3InitActivity.class).setup();
        AppTestSupport.context().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                .putExtra("reason", "homekey"));
        run(100);
        splash.userLeaving().pause().stop();
        splash.restart().resume();
        run(1100);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(V3MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** What the stand-in camera was last told with 41022 (1: the app is in the foreground). */
    @SuppressWarnings("unchecked")
    private static int appStateOnCamera() {
        // Reads UNTool's private settings map by reflection. Any reflective failure becomes an
        // AssertionError, so the test fails at once.
        try {
            Field field = UNTool.class.getDeclaredField("settings");
            field.setAccessible(true);
            return ((Map<Integer, Integer>) field.get(UNTool.getInstance())).get(41022);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
