/*
 * Drives CommonUtilityKIWI.cacheLoadingImage against the kiosk server and the cover folder on
 * external storage. Loading finishes in the background, so each check polls the ImageView's bitmap
 * width. Widths tell the sources apart: 60 for the server's cover and 31 for a file written by the
 * test.
 */
package com.jaldatix.storyboardKIWI.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.jaldatix.storyboardKIWI.KioskRule;
import com.jaldatix.storyboardKIWI.TestApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The cover cache: a cover fetched online is saved and shown again offline; a saved one is used online. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class CommonUtilityKIWITest {
    @Rule
    public final KioskRule kiosk = new KioskRule();
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static File savedCover(String id) {
        // Covers are saved as <id>.png in .motorCache on external storage.
        return new File(Environment.getExternalStorageDirectory(), ".motorCache/" + id + ".png");
    }

    /** The width of the bitmap the view shows once it is the expected one, or the last seen. */
    private static int shownWidth(ImageView view, int expected) throws InterruptedException {
        int width = -1;
        // Polls up to 100 times. Each round advances the main looper clock by 100 ms and sleeps 20
        // ms of real time for the loader threads, so up to about 10 s of looper time and 2 s of
        // real time. -1 means no bitmap was shown.
        for (int i = 0; i < 100 && width != expected; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            width = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
            Thread.sleep(20);
        }
        return width;
    }

    @Test
    public void aCoverFetchedOnlineIsSavedAndShownOffline() throws Exception {
        ImageView online = new ImageView(activity);
        CommonUtilityKIWI.cacheLoadingImage(activity, "1001", online);
        assertEquals(60, shownWidth(online, 60));
        assertTrue(savedCover("1001").exists());
        // With the server stopped and no network below, the second load can only come from the
        // saved file.
        kiosk.server().stop();

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ImageView offline = new ImageView(activity);
        CommonUtilityKIWI.cacheLoadingImage(activity, "1001", offline);
        assertEquals(60, shownWidth(offline, 60));
    }

    @Test
    public void aSavedCoverIsShownOnline() throws Exception {
        File file = savedCover("42");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 31-pixel width differs from the server's 60, so seeing 31 proves that the saved
            // file was used rather than a download.
            Bitmap.createBitmap(31, 19, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(activity);

        CommonUtilityKIWI.cacheLoadingImage(activity, "42", view);

        assertEquals(31, shownWidth(view, 31));
    }
}
