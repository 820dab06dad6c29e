/*
 * Drives the magazine download path end to end against the kiosk server from KioskRule. Downloads
 * are queued through Magazine.startDownloadingMagazineContent, and DownloadService runs on a
 * worker thread. The test then checks the listener's outcomes, the files on disk, the stored
 * pending and downloaded maps, and QueueHandler's failed list. RealSleepSystemClock is started
 * before each test and stopped after it, which ends the threads that slept in it. The after step
 * also resets the shared QueueHandler's percentage to 0. The second test serves a copy of the stub
 * data with files deleted from a server of its own. The third delivers a completion broadcast with
 * no magazine.
 */
package com.ee.jaldatix.core.utility;

import static com.jaldatix.storyboardKIWI.KioskRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.magazine.Magazine;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.interfaces.OnMagazineContentDownloadListener;
import com.jaldatix.storyboardKIWI.KioskRule;
import com.jaldatix.storyboardKIWI.TestApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kiosk.KioskServer;

import org.apache.commons.io.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class, shadows = RealSleepSystemClock.class)
public class DownloadPipelineTest {
    @Rule
    public final KioskRule kiosk = new KioskRule();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void realSleep() {
        RealSleepSystemClock.start();
    }

    @After
    public void endService() throws InterruptedException {
        RealSleepSystemClock.stop();
        // QueueHandler.shared is static and lives across tests, so its percentage is set back to 0
        // for the next one.
        QueueHandler.shared.updateDownloadManagerPercentage(0);
    }

    private static MagazineDetailDto magazine(long id) {
        MagazineDetailDto dto = new MagazineDetailDto();
        dto.id = id;
        return dto;
    }

    /** Hears the outcomes, as "id:success", and the progress of the downloads. */
    private static void listen(List<String> outcomes, List<Integer> progress) {
        // The listener is set on the Core singleton. Each call replaces the previous test's
        // listener and lists.
        Core.getInstance().getCoreSetup().setOnMagazineContentDownloadListener(new OnMagazineContentDownloadListener() {
            @Override
            public void onMagazineContentDownloaded(boolean downloadSuccessful, MagazineDetailDto magazine) {
                outcomes.add(magazine.id + ":" + downloadSuccessful);
            }

            @Override
            public void onMagazineContentDownloadingProgress(int percentage) {
                progress.add(percentage);
            }
        });
    }

    /** Runs the download service that the activity started on a thread of its own. */
    private static void runService(FragmentActivity activity) {
        Intent started;
        // Pops started services in order and skips any with no component or another class, until
        // the DownloadService intent turns up.
        do {
            started = shadowOf(activity).getNextStartedService();
        } while (started.getComponent() == null || !started.getComponent().getClassName().equals(DownloadService.class.getName()));
        DownloadService service = Robolectric.buildService(DownloadService.class, started).create().get();
        Intent intent = started;
        // onHandleIntent is called directly on its own thread so the test thread can wait for
        // outcomes while it works. The daemon flag keeps a thread that never returns from holding
        // the JVM open.
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.setDaemon(true);
        worker.start();
    }

    @Test
    public void queuedDownloadsRunThroughTheServiceToTheReceiver() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Context app = activity.getApplicationContext();
        List<Integer> progress = new ArrayList<>();
        List<String> outcomes = new ArrayList<>();
        listen(outcomes, progress);
        String folder = CoreConstant.getMagazineFolder();
        assertEquals(QueueHandler.AddQueueStatus.addedToQueue, Magazine.startDownloadingMagazineContent(activity, magazine(1001), folder));
        assertEquals(QueueHandler.AddQueueStatus.addedToQueue, Magazine.startDownloadingMagazineContent(activity, magazine(4040), folder));
        // Queuing 1001 a second time gives alreadyInQueue, so the queue holds each magazine id
        // once.
        assertEquals(QueueHandler.AddQueueStatus.alreadyInQueue, Magazine.startDownloadingMagazineContent(activity, magazine(1001), folder));
        // A queued magazine is kept in the pending map under "magazine_" plus its id.
        assertTrue(FileUtility.getDownloadMagazineHashmap(app).containsKey("magazine_1001"));

        runService(activity);
        // waitFor polls until both the success and the failure have been reported.
        waitFor(() -> outcomes.size() >= 2);

        // The outcomes come in queue order: 1001 succeeds and 4040 fails.
        assertEquals(List.of("1001:true", "4040:false"), outcomes);
        File edition = new File(folder, "1001");
        for (String name : new String[]{"index.xml", "1001.pdf", "thumb_1.png", "thumb_2.png", "modules/1/photo_1.png", "articles.json"}) {
            // length() is 0 for a missing file as well as an empty one, so this one check covers
            // both cases for each listed file.
            assertTrue(name, new File(edition, name).length() > 0);
        }
        // A successful edition gets a version.txt holding "2". The second test checks that failed
        // editions get none.
        assertEquals("2", FileUtility.readFromFile(new File(edition, "version.txt")).trim());
        assertTrue(FileUtility.getDownloadedMagazine(app).containsKey("1001"));
        assertFalse(FileUtility.getDownloadedMagazine(app).containsKey("4040"));
        // The first "download" call the server recorded carries id 1001.
        assertEquals("1001", kiosk.server().recorded("download").get(0).get("id"));
        // Both ids leave the pending map, the successful one and the failed one alike.
        assertFalse(FileUtility.getDownloadMagazineHashmap(app).containsKey("magazine_1001"));
        assertFalse(FileUtility.getDownloadMagazineHashmap(app).containsKey("magazine_4040"));
        // Only the failed id is in QueueHandler's failed list.
        assertTrue(QueueHandler.shared.checkIfFailedDoownloadListAlreadyContainsSystem(4040));
        assertFalse(QueueHandler.shared.checkIfFailedDoownloadListAlreadyContainsSystem(1001));
        // containsAll is used, not equality, so other percentages reported along the way don't
        // break the check. 1, 30, 70 and 100 must each appear at least once.
        assertTrue(progress.toString(), progress.containsAll(List.of(1, 30, 70, 100)));
    }

    @Test
    public void aDownloadWhosePdfOrArticlesFailIsReportedFailed() throws Exception {
        // Copies the stub data into a temporary folder so deleting files does not touch the stubs.
        // 1002 loses its PDF and 1003 its articles.json.
        File data = folder.newFolder();
        FileUtils.copyDirectory(new File("stubs/kiosk/data"), data);
        assertTrue(new File(data, "editions/1002/1002.pdf").delete());
        assertTrue(new File(data, "editions/1003/articles.json").delete());
        // Port 0 lets the server pick a free port. The kiosk base URL is then pointed at that
        // port.
        KioskServer partial = KioskServer.start(0, data);
        CoreConstant.API_BASE_KIOSK = "http://127.0.0.1:" + partial.getPort() + "/";
        try {
            FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
            List<String> outcomes = new ArrayList<>();
            listen(outcomes, new ArrayList<>());
            Magazine.startDownloadingMagazineContent(activity, magazine(1002), CoreConstant.getMagazineFolder());
            Magazine.startDownloadingMagazineContent(activity, magazine(1003), CoreConstant.getMagazineFolder());
            runService(activity);
            waitFor(() -> outcomes.size() >= 2);

            // A missing PDF and a missing articles.json each make their edition fail.
            assertEquals(List.of("1002:false", "1003:false"), outcomes);
            assertFalse(new File(CoreConstant.getMagazineFolder(), "1002/version.txt").exists());
            assertFalse(new File(CoreConstant.getMagazineFolder(), "1003/version.txt").exists());
        } finally {
            // The partial server is stopped even when an assertion above fails.
            partial.stop();
        }
    }

    @Test
    public void aCompletionWithoutItsMagazineIsNoCrash() {
        Context app = RuntimeEnvironment.getApplication();
        // With no listener and a completion intent that carries only the package name, onReceive
        // must not throw.
        Core.getInstance().getCoreSetup().setOnMagazineContentDownloadListener(null);
        new DownloadReceiver().onReceive(app, new Intent(DownloadReceiver.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(CoreConstant.TAG_CURRENT_PACKAGE, app.getPackageName()));
        // No notification is posted for a completion that has no magazine.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
