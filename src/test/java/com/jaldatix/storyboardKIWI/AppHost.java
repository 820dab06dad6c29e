/*
 * Launches CoreKIWIActivity with native graphics against KioskRule's server and lets it run for
 * about five seconds. It then draws the window into a bitmap, saves it as a PNG and walks the view
 * tree to print the texts. Each printed line starts with "APP".
 */
package com.jaldatix.storyboardKIWI;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ee.jaldatix.core.constants.CoreConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, its host here (README: "Start the app"): not part of the test run.
 * It saves a screenshot under target/ and prints the visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class, qualifiers = "w411dp-h731dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    @Rule
    public final KioskRule kiosk = new KioskRule();

    @Test
    public void start() throws Exception {
        System.out.println("APP kiosk stand-in on " + CoreConstant.API_BASE_KIOSK);
        Activity activity = Robolectric.buildActivity(CoreKIWIActivity.class).setup().get();
        // Each of the 50 rounds moves the main looper 100 ms of simulated time, then sleeps 100 ms
        // of real time. This lets network threads answer and their posted work run, for about five
        // seconds in all.
        for (int wait = 0; wait < 50; wait++) {
            // the overview loads from the kiosk, its covers come through Picasso's delayed batches
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the size of the decor view as laid out by setup(). With the configured
        // qualifiers, its size is the same on every run.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory of the test run. mkdirs creates
        // target/screenshots when it is missing.
        File file = new File("target/screenshots/launcher.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("APP screenshot " + file.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // The instanceof check also matches subclasses such as Button and EditText, so their
        // labels are printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("APP text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
