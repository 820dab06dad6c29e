/*
 * Tests the page overview screen opened over the reader. openEdition writes an index.xml and PNG
 * thumbnails to a temporary folder and starts MuPDFActivity on it. The overview then reads the
 * reader's static fields (mDocView, mEdition, core), so openEdition must run before
 * PDFOverviewPagesActivity is built. When core is null, the overview is expected to finish at
 * once. Native graphics mode makes Robolectric really encode and decode the thumbnail bitmaps.
 */
package nl.jaldatix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.example.nmreaderlib.R;
import com.jaldatix.storyboardKIWI.TestApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import nl.jaldatix.utility.BaseFileUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFOverviewPagesActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens a downloaded edition of this many pages, with their thumbnails, in the reader. */
    private void openEdition(int pages, boolean spread) throws Exception {
        // Each Thumbnail URL ends in thumb_<n>.png, the same name as the file written next to
        // index.xml. The check after the reader starts expects the thumbnail of the shown page to
        // be found.
        StringBuilder xml = new StringBuilder("<Edition><ID>1001</ID><Title>January</Title><Version>2</Version><Pages>");
        File dir = folder.newFolder("1001");
        Bitmap thumb = Bitmap.createBitmap(6, 8, Bitmap.Config.ARGB_8888);
        for (int i = 1; i <= pages; i++) {
            xml.append("<Page><Thumbnail>http://k/1001/thumb_").append(i).append(".png</Thumbnail><Modules/></Page>");
            try (FileOutputStream out = new FileOutputStream(new File(dir, "thumb_" + i + ".png"))) {
                thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Files.write(new File(dir, "index.xml").toPath(), xml.append("</Pages></Edition>").toString().getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MuPDFActivity.class)
                .putExtra("OVERLAYLIBRARY", dir.getPath() + "/").putExtra("ALLOWSPREAD", spread);
        Robolectric.buildActivity(MuPDFActivity.class, intent).setup();
        // Child 1 of mDocView is the row of page images; its first image must have a drawable.
        assertTrue(((ImageView) ((ViewGroup) MuPDFActivity.mDocView.getChildAt(1)).getChildAt(0)).getDrawable() != null);
    }

    @Test
    @Config(qualifiers = "land")
    public void spreadOverviewPairsPagesAsTheReaderShowsThem() throws Exception {
        openEdition(5, true);
        PDFOverviewPagesActivity activity = Robolectric.buildActivity(PDFOverviewPagesActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.lv_my_favorite_pages);

        // There is one cell per page, and both pages of a spread share the spread's label.
        String[] labels = {"Page 1", "Page 2-3", "Page 2-3", "Page 4-5", "Page 4-5"};
        assertEquals(labels.length, grid.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(labels[i], ((TextView) cell.findViewById(R.id.reader_page_number)).getText().toString());
        }
        // Position 4 is page 5, which lies in view 2 (pages 4-5); choosing it moves the reader
        // there and closes the overview.
        grid.performItemClick(null, 4, 4);
        assertEquals(2, MuPDFActivity.mDocView.getDisplayedViewIndex());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void favouritePagesAreListedDeletedAndShownInTheReader() throws Exception {
        openEdition(4, false);
        // deleteFavPagesIndex is static, so marks left by another test are cleared first.
        MyFavoritePagesFragment.deleteFavPagesIndex.clear();
        // Page numbers are zero-based, and 1001 is the edition id written in index.xml.
        for (int page : new int[]{0, 2, 3}) {
            BaseFileUtility.addFavoritePage(RuntimeEnvironment.getApplication(), 1001, page);
        }
        PDFOverviewPagesActivity activity = Robolectric.buildActivity(PDFOverviewPagesActivity.class).setup().get();
        // a second tap shows the same one list
        activity.findViewById(R.id.iv_favorite_pages).performClick();
        activity.findViewById(R.id.iv_favorite_pages).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        RecyclerView list = activity.findViewById(R.id.rv_my_favorite_pages);
        assertEquals(3, list.getAdapter().getItemCount());

        // Positions 0 and 2 hold pages 0 and 3, so those are the page numbers marked for deletion.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.reader_fav_page_delete).performClick();
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.reader_fav_page_delete).performClick();
        assertEquals(Arrays.asList(0, 3), MyFavoritePagesFragment.deleteFavPagesIndex);
        View deselect = activity.findViewById(R.id.tv_deselect_fav_pages);
        assertEquals(View.VISIBLE, deselect.getVisibility());
        // Clicking removes the marked pages from the favourites and clears the marks, leaving only
        // page 2.
        deselect.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(MyFavoritePagesFragment.deleteFavPagesIndex.isEmpty());
        assertEquals(Arrays.asList(2), BaseFileUtility.getFavoritePagesList(activity, MuPDFActivity.mEdition));
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Without spreads each page is its own view, so page 2 is view 2.
        assertEquals(2, MuPDFActivity.mDocView.getDisplayedViewIndex());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheReaderTheOverviewGoesBackToIt() {
        // Leaves the reader without a document, so the overview closes as soon as it opens.
        MuPDFActivity.core = null;
        assertTrue(Robolectric.buildActivity(PDFOverviewPagesActivity.class).setup().get().isFinishing());
    }
}
