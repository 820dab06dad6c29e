package com.jaldatix.storyboardKIWI;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.ee.jaldatix.core.constants.CoreConstant;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kiosk.KioskServer;

import org.junit.rules.ExternalResource;

/** Runs the kiosk stand-in on a free port during each test, with the app's kiosk addresses pointed at it. */
public class KioskRule extends ExternalResource {
    private KioskServer kiosk;

    @Override
    protected void before() throws Exception {
        kiosk = KioskServer.start(0, new File("stubs/kiosk/data"));
        CoreConstant.API_BASE_KIOSK = "http://127.0.0.1:" + kiosk.getPort() + "/";
        CoreConstant.imageUrl = CoreConstant.API_BASE_KIOSK + "Image.ashx";
    }

    @Override
    protected void after() {
        kiosk.stop();
    }

    public KioskServer server() {
        return kiosk;
    }

    /** Waits until the kiosk requests that the app has begun so far are answered, then runs the answers. */
    public static void settle() throws InterruptedException {
        CountDownLatch answered = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
        assertTrue("timed out", answered.await(30, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the kiosk answers that the app begins from now on, until the returned latch is counted down. */
    public static CountDownLatch holdAnswers() {
        CountDownLatch release = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                release.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return release;
    }

    /** Runs the main looper until the condition holds; fails after 30 seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
