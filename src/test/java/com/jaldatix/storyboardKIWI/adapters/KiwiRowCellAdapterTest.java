/*
 * Tests the status label that KiwiRowCellAdapter puts on each edition cell. Editions are written
 * to disk as downloads, with a version.txt, and registered through FileUtility. The label is
 * expected to follow this order of precedence: downloading first, then read or update for a
 * download depending on its version, then a label chosen by price. The second test reuses one
 * holder for two editions while a price request for the first is still running.
 */
package com.jaldatix.storyboardKIWI.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.FrameLayout;

import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.FileUtility;
import com.example.KIWI.R;
import com.jaldatix.storyboardKIWI.KioskRule;
import com.jaldatix.storyboardKIWI.TestApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class KiwiRowCellAdapterTest {
    @Rule
    public final KioskRule kiosk = new KioskRule();

    /**
     * Version 3 is the catalogue version; a download whose version.txt holds a lower number counts
     * as out of date.
     */
    private static MagazineDetailDto magazine(long id, String price) {
        MagazineDetailDto dto = new MagazineDetailDto();
        dto.id = id;
        dto.title = "Edition " + id;
        dto.price = price;
        dto.version = 3;
        return dto;
    }

    /**
     * Creates the files of a downloaded edition in its magazine folder: index.xml, <id>.pdf and
     * version.txt holding the given version on one line.
     */
    private static void saveDownload(MagazineDetailDto dto, String version) throws Exception {
        File folder = new File(CoreConstant.getMagazineFolder(dto.id));
        folder.mkdirs();
        new File(folder, "index.xml").createNewFile();
        new File(folder, dto.id + ".pdf").createNewFile();
        try (FileWriter out = new FileWriter(new File(folder, "version.txt"))) {
            out.write(version + "\n");
        }
    }

    @Test
    public void labelsFollowDownloadingThenReadOrUpdateThenPrice() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The labels are computed with no active network.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        List<MagazineDetailDto> row = new ArrayList<>();
        row.add(magazine(1, "2.99"));
        row.add(magazine(2, "2.99"));
        row.add(magazine(3, "2.99"));
        row.add(magazine(4, "-1"));
        row.add(magazine(5, "2.99"));
        row.add(magazine(6, "0"));
        HashMap<String, MagazineDetailDto> downloaded = new HashMap<>();
        // Editions 1 to 3 become downloads. Edition 3 gets version "2", below its catalogue
        // version 3, so it should read Update, while 1 and 2 get "3".
        for (int i = 0; i < 3; i++) {
            downloaded.put(String.valueOf(row.get(i).id), row.get(i));
            saveDownload(row.get(i), i == 2 ? "2" : "3");
        }
        FileUtility.addDownloadedMagazine(activity, downloaded);
        HashMap<String, Integer> downloading = new HashMap<>();
        // The key "magazine_1" with progress 40 marks edition 1 as downloading, which must win
        // over its Read state.
        downloading.put("magazine_1", 40);
        FileUtility.addDownloadMagazine(activity, downloading);

        KiwiRowCellAdapter adapter = new KiwiRowCellAdapter(activity, row, 0, null);
        String[] labels = new String[row.size()];
        for (int i = 0; i < row.size(); i++) {
            // Each position gets a new holder, so no label carries over from an earlier bind.
            KiwiRowCellAdapter.KiwiRowCellAdapterViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
            adapter.onBindViewHolder(holder, i);
            labels[i] = holder.hlv_item_text_type.getText().toString();
        }

        assertEquals(activity.getString(R.string.downloading), labels[0]);
        assertEquals(activity.getString(R.string.read), labels[1]);
        assertEquals(activity.getString(R.string.update), labels[2]);
        // Price "-1" gives the login label, "2.99" gives the buy text with the currency-formatted
        // price, and "0" gives the plain download label.
        assertEquals(activity.getString(R.string.download_login), labels[3]);
        assertEquals(activity.getString(R.string.kiwi_home_buy) + " " + CommonUtility.getPriceWithCurrency("2.99"), labels[4]);
        assertEquals(activity.getString(R.string.download), labels[5]);
    }

    @Test
    public void aRecycledHolderKeepsTheLabelOfTheEditionItShowsNow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<MagazineDetailDto> row = new ArrayList<>();
        row.add(magazine(1002, "2.99"));
        row.add(magazine(7, "0"));
        // Edition 7 already has a new price, so only edition 1002 waits for the kiosk.
        row.get(1).newPrice = "0";
        // a download whose version.txt was cut off
        HashMap<String, MagazineDetailDto> downloaded = new HashMap<>();
        downloaded.put("7", row.get(1));
        // An empty version leaves only a newline in version.txt.
        saveDownload(row.get(1), "");
        FileUtility.addDownloadedMagazine(activity, downloaded);

        KiwiRowCellAdapter adapter = new KiwiRowCellAdapter(activity, row, 0, null);
        KiwiRowCellAdapter.KiwiRowCellAdapterViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        // the price of edition 1002 is asked of the kiosk; the holder moves on before it comes
        adapter.onBindViewHolder(holder, 1);
        KioskRule.waitFor(() -> row.get(0).newPrice != null);
        // The holder now shows edition 7, and the late price reply for 1002 must not replace its
        // label. A version.txt that cannot be read is expected to count as out of date, giving
        // Update.
        assertEquals(activity.getString(R.string.update), holder.hlv_item_text_type.getText().toString());
    }
}
