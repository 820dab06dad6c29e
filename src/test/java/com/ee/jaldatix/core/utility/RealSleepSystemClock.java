package com.ee.jaldatix.core.utility;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's SystemClock.sleep only moves its clock on, which turns DownloadService's two
 * endless loops into busy ones: here it really sleeps, and once stop() is called it ends the
 * thread that calls it, so a test can end the service's loops.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepSystemClock extends ShadowPausedSystemClock {
    private static volatile boolean stopped;

    public static void start() {
        stopped = false;
    }

    public static void stop() {
        stopped = true;
    }

    @Implementation
    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            stopped = true;
        }
        if (stopped) {
            throw new ThreadDeath();
        }
    }
}
