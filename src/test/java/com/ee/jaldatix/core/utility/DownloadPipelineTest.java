package com.ee.jaldatix.core.utility;

import static com.jaldatix.storyboardKIWI.KioskRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class, shadows = RealSleepSystemClock.class)
public class DownloadPipelineTest {
    @Rule
    public final KioskRule kiosk = new KioskRule();

    @Before
    public void realSleep() {
        RealSleepSystemClock.start();
    }

    @After
    public void endService() throws InterruptedException {
        RealSleepSystemClock.stop();
        QueueHandler.shared.updateDownloadManagerPercentage(0);
    }

    private static MagazineDetailDto magazine(long id) {
        MagazineDetailDto dto = new MagazineDetailDto();
        dto.id = id;
        return dto;
    }

    @Test
    public void queuedDownloadsRunThroughTheServiceToTheReceiver() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Context app = activity.getApplicationContext();
        List<Integer> progress = new ArrayList<>();
        List<String> outcomes = new ArrayList<>();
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
        String folder = CoreConstant.getMagazineFolder();
        assertEquals(QueueHandler.AddQueueStatus.addedToQueue, Magazine.startDownloadingMagazineContent(activity, magazine(1001), folder));
        assertEquals(QueueHandler.AddQueueStatus.addedToQueue, Magazine.startDownloadingMagazineContent(activity, magazine(4040), folder));
        assertEquals(QueueHandler.AddQueueStatus.alreadyInQueue, Magazine.startDownloadingMagazineContent(activity, magazine(1001), folder));
        assertTrue(FileUtility.getDownloadMagazineHashmap(app).containsKey("magazine_1001"));

        Intent started;
        do {
            started = shadowOf(activity).getNextStartedService();
        } while (started.getComponent() == null || !started.getComponent().getClassName().equals(DownloadService.class.getName()));
        DownloadService service = Robolectric.buildService(DownloadService.class, started).create().get();
        Intent intent = started;
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.setDaemon(true);
        worker.start();
        waitFor(() -> outcomes.size() >= 2);

        assertEquals(List.of("1001:true", "4040:false"), outcomes);
        File edition = new File(folder, "1001");
        for (String name : new String[]{"index.xml", "1001.pdf", "thumb_1.png", "thumb_2.png", "modules/1/photo_1.png", "articles.json"}) {
            assertTrue(name, new File(edition, name).length() > 0);
        }
        assertEquals("2", FileUtility.readFromFile(new File(edition, "version.txt")).trim());
        assertTrue(FileUtility.getDownloadedMagazine(app).containsKey("1001"));
        assertFalse(FileUtility.getDownloadedMagazine(app).containsKey("4040"));
        assertEquals("1001", kiosk.server().recorded("download").get(0).get("id"));
        assertFalse(FileUtility.getDownloadMagazineHashmap(app).containsKey("magazine_1001"));
        assertFalse(FileUtility.getDownloadMagazineHashmap(app).containsKey("magazine_4040"));
        assertTrue(QueueHandler.shared.checkIfFailedDoownloadListAlreadyContainsSystem(4040));
        assertFalse(QueueHandler.shared.checkIfFailedDoownloadListAlreadyContainsSystem(1001));
        assertTrue(progress.toString(), progress.containsAll(List.of(1, 30, 70, 100)));
    }
}
