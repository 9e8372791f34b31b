/*
 * Runs the whole app once, with no assertions. It makes a card with three videos and a photo and
 * joins the camera's Wi-Fi, then starts whichever activity the package's launch intent names. Then
 * it clicks each bottom tab in turn, printing the visible text and saving a PNG for each tab. The
 * Config qualifiers fix a 360×640 dp xhdpi screen, and NATIVE graphics mode makes drawing produce
 * real pixels for the screenshots.
 */
package com.torneren.V3.car;

import static com.torneren.V3.car.AppTestSupport.run;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start of the app (README), not a test: `mvn -B test -Dtest=StartApp`. As the host, it puts the
 * phone on the stand-in camera's Wi-Fi with a few files on the camera's card, starts the launcher
 * activity the manifest declares, lets the splash pass and the Recorder tab connect, then shows each
 * tab: what it prints, and a screenshot in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        AppTestSupport.freshApp();
        File card = AppTestSupport.newCard("video/20240101_120000.mp4", "video/20240101_120500_WON.mp4",
                "video/20240101_121000_SOS.mp4", "photo/20240101_130000.jpg");
        AppTestSupport.joinWifi(AppTestSupport.CAMERA_SSID);
        System.out.println("Phone on Wi-Fi " + AppTestSupport.CAMERA_SSID + "; camera card " + card);

        Intent launch = AppTestSupport.context().getPackageManager()
                .getLaunchIntentForPackage(AppTestSupport.context().getPackageName());
        TornerenBaseActivity splash = (TornerenBaseActivity) Robolectric
                .buildActivity(launchClass(launch), launch).setup().get();
        // 3100 ms outlasts the splash delay. A shorter wait leaves next null, and building the
        // main activity from it fails.
        run(3100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        V3MainActivity main = Robolectric.buildActivity(V3MainActivity.class, next).setup().get();
        // Five seconds for the Recorder tab to connect to the camera before the tabs are shown.
        run(5000);

        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.bottom_tab_container);
        String[] names = {"recorder", "media", "more"};
        for (int i = 0; i < names.length; i++) {
            tabs.getChildAt(i).performClick();
            run(1500);
            View root = main.getWindow().getDecorView();
            System.out.println("== Tab " + names[i] + " ==");
            print(root);
            // Files are named by their 1-based tab index and tab name, for example 2-media.png.
            screenshot(root, new File("target/screens/" + (i + 1) + "-" + names[i] + ".png"));
        }
    }

    /**
     * Takes the class named by the launch intent's component. The cast is unchecked, and a missing
     * class becomes an AssertionError.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends TornerenBaseActivity> launchClass(Intent launch) {
        try {
            return (Class<? extends TornerenBaseActivity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped with its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses are printed too, but only when their text is
        // non-empty.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    /**
     * The decor view is measured and laid out exactly at display size before drawing, since draw
     * uses the current layout. mkdirs creates target/screens when it is missing.
     */
    private static void screenshot(View root, File file) throws IOException {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("  screenshot: " + file);
    }
}
