package com.ee.jaldatix.core.utility;

import android.os.SystemClock;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's SystemClock.sleep only moves its clock on, which turns DownloadService's two
 * endless loops into busy ones: here it really sleeps, and once stop() is called it ends the
 * thread that calls it, so a test can end the service's loops before the next test queues downloads.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepSystemClock extends ShadowPausedSystemClock {
    private static volatile boolean stopped;
    private static final Set<Thread> SLEEPERS = ConcurrentHashMap.newKeySet();

    public static void start() {
        stopped = false;
    }

    /** Ends every thread that has slept here, and waits until they have ended. */
    public static void stop() throws InterruptedException {
        stopped = true;
        SLEEPERS.remove(Thread.currentThread());
        for (Thread sleeper : SLEEPERS) {
            sleeper.interrupt();
            sleeper.join(30000);
        }
        SLEEPERS.clear();
    }

    @Implementation
    protected static void sleep(long ms) {
        SLEEPERS.add(Thread.currentThread());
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
