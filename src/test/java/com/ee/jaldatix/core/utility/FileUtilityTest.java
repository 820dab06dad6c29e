/*
 * Checks that FileUtility's favourite and download stores give back what was written. It runs with
 * a plain Application so none of the app's own setup runs. Favourites are kept once per magazine
 * id, and removal goes by id alone.
 */
package com.ee.jaldatix.core.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static MagazineDetailDto magazine(long id, String title) {
        MagazineDetailDto dto = new MagazineDetailDto();
        dto.id = id;
        dto.title = title;
        return dto;
    }

    @Test
    public void favouritesAreKeptOncePerMagazineAndRemoved() {
        // Before anything is added, the favourites list is null, not empty.
        assertNull(FileUtility.getFavoriteMagazinesList(context));
        FileUtility.addMagazineToFavorite(context, magazine(7, "Spring"));
        // Same id 7 with a new title. The count of 2 and the "Spring" title below show the first
        // entry is kept and the second is ignored.
        FileUtility.addMagazineToFavorite(context, magazine(7, "Spring again"));
        FileUtility.addMagazineToFavorite(context, magazine(9, "Summer"));

        assertEquals(2, FileUtility.getFavoriteMagazinesList(context).size());
        assertEquals("Spring", FileUtility.getFavoriteMagazine(context, 7).title);

        // Removal is given only the id. The title here is null.
        FileUtility.removeFavoriteMagazine(context, magazine(7, null));
        assertNull(FileUtility.getFavoriteMagazine(context, 7));
        // The expected entry has id 9 and no title, while the stored one is titled "Summer". This
        // check therefore relies on how MagazineDetailDto compares entries.
        assertEquals(Collections.singletonList(magazine(9, null)), FileUtility.getFavoriteMagazinesList(context));
    }

    @Test
    public void downloadStoresReadBackWhatWasWritten() {
        HashMap<String, Integer> pending = new HashMap<>();
        pending.put("magazine_7", 7);
        // The pending map is keyed "magazine_" plus the id, with the id as its value.
        FileUtility.addDownloadMagazine(context, pending);
        assertEquals(pending, FileUtility.getDownloadMagazineHashmap(context));

        // Before any downloaded magazine is stored, the list is null.
        assertNull(FileUtility.getDownloadedMagazineList(context));
        HashMap<String, MagazineDetailDto> done = new HashMap<>();
        done.put("7", magazine(7, "Spring"));
        FileUtility.addDownloadedMagazine(context, done);
        assertEquals("Spring", FileUtility.getDownloadedMagazine(context).get("7").title);
        // The list form of the downloaded store holds the one magazine stored in the map.
        assertEquals(Collections.singletonList(magazine(7, null)), FileUtility.getDownloadedMagazineList(context));
    }
}
