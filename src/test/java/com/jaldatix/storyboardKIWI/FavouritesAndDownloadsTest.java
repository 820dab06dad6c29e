/*
 * Robolectric tests for the downloads, favourite-editions and favourite-articles fragments. Each
 * test seeds app storage through FileUtility or BaseFileUtility and hosts the fragment with host.
 * It then checks the rows bound from storage, the intent that each row starts, and how the
 * delete-selection controls and the static selection lists change. host is package-visible and
 * FaqAndFeedbackTest reuses it to attach fragments. recycledFavouriteRowsShowTheirOwnSelection
 * rebinds a single view holder to show that the tick follows the row position, not the reused
 * view.
 */
package com.jaldatix.storyboardKIWI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.ee.jaldatix.core.CoreChildActivity;
import com.ee.jaldatix.core.activities.ArticleActivity;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.utility.FileUtility;
import com.example.KIWI.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;

import nl.jaldatix.dto.ArticleDTO;
import nl.jaldatix.utility.BaseFileUtility;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FavouritesAndDownloadsTest {

    /** Shows the fragment in CoreChildActivity's container and returns the activity. */
    static CoreChildActivity host(Fragment fragment) {
        // setup drives the activity through resume, so core_container_fl exists before the
        // fragment is added.
        CoreChildActivity activity = Robolectric.buildActivity(CoreChildActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its view is attached on return; idle then
        // runs anything the fragment posted to the main looper.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.core_container_fl, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Only id, title and thumbnail are set; every other field keeps its default.
     */
    private static MagazineDetailDto magazine(long id, String title) {
        MagazineDetailDto dto = new MagazineDetailDto();
        dto.id = id;
        dto.title = title;
        dto.thumbnail = "";
        return dto;
    }

    @Test
    public void noDownloadsShowsTheEmptyText() {
        // Nothing is seeded, so the empty text must show and the grid must be hidden.
        CoreChildActivity activity = host(new MyDownloadsFragments());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_downloads).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_my_downloads).getVisibility());
    }

    @Test
    public void aDownloadedMagazineOpensInTheReader() {
        // Downloads are stored as a map keyed by the id in string form, here "1001" for a magazine
        // whose id is 1001.
        HashMap<String, MagazineDetailDto> downloaded = new HashMap<>();
        downloaded.put("1001", magazine(1001, "Spring"));
        FileUtility.addDownloadedMagazine(app(), downloaded);
        CoreChildActivity activity = host(new MyDownloadsFragments());
        RecyclerView grid = activity.findViewById(R.id.rv_my_downloads);
        View cell = grid.getChildAt(0);
        assertEquals("Spring", ((TextView) cell.findViewById(R.id.tv_download_title)).getText().toString());

        cell.performClick();
        // getNextStartedActivity returns the intent that the cell click queued on the activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), started.getComponent().getClassName());
        // The reader gets the edition id as a long under MAGAZINEID; the default 0 would reveal a
        // missing extra.
        assertEquals(1001L, started.getLongExtra("MAGAZINEID", 0));
    }

    @Test
    public void deletingSelectedFavouriteEditionsClearsTheSelection() {
        // With ids 1 and 2 seeded, row 0 is expected to be id 1, because only id 2 remains after
        // the delete.
        FileUtility.addMagazineToFavorite(app(), magazine(1, "One"));
        FileUtility.addMagazineToFavorite(app(), magazine(2, "Two"));
        CoreChildActivity activity = host(new MyFavoriteEditionsFragment());
        RecyclerView grid = activity.findViewById(R.id.rv_my_favorite_editions);
        View deleteAll = activity.findViewById(R.id.tv_deselect_fav_editions);
        assertEquals(View.GONE, deleteAll.getVisibility());

        // Tapping delete_back selects row 0, which shows its tick and the delete-all control.
        grid.getChildAt(0).findViewById(R.id.delete_back).performClick();
        assertEquals(View.VISIBLE, deleteAll.getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.rl_tick).getVisibility());

        deleteAll.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, FileUtility.getFavoriteMagazinesList(app()).size());
        assertEquals(2L, FileUtility.getFavoriteMagazinesList(app()).get(0).id);
        // deleteFavEditionsIndex is static and so outlives the fragment; it must be emptied by the
        // delete, or a stale selection would carry into later screens.
        assertTrue(MyFavoriteEditionsFragment.deleteFavEditionsIndex.isEmpty());
        assertEquals(View.GONE, deleteAll.getVisibility());
    }

    @Test
    public void favouriteArticlesOpenAndDelete() {
        ArticleDTO article = new ArticleDTO();
        article.articleTitle = "Harbour news";
        article.contentList = new ArrayList<>();
        // editionId and pageNumber feed the extras of the started ArticleActivity; the int 3
        // arrives as the string "3" under PAGE.
        article.editionId = 1001;
        article.pageNumber = 3;
        BaseFileUtility.addFavArticle(app(), article);
        CoreChildActivity activity = host(new MyFavoriteArticlesFragment());
        RecyclerView list = activity.findViewById(R.id.rv_my_favorite_articles);
        View row = list.getChildAt(0);
        assertEquals("Harbour news", ((TextView) row.findViewById(R.id.tv_article_title)).getText().toString());

        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("3", started.getStringExtra("PAGE"));

        // Select the only row, then delete all: the stored list and the static index must both be
        // empty, and the empty text must show.
        row.findViewById(R.id.rl_delete_article).performClick();
        activity.findViewById(R.id.tv_deselect_fav_articles).performClick();
        assertTrue(BaseFileUtility.getFavArticlesList(app()).isEmpty());
        assertTrue(MyFavoriteArticlesFragment.deleteFavArticlesIndex.isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_fav_articles).getVisibility());
    }

    @Test
    public void recycledFavouriteRowsShowTheirOwnSelection() {
        // Two editions and two articles, with ids 1 and 2, give each list at least two rows for
        // the rebind check.
        for (int id = 1; id <= 2; id++) {
            FileUtility.addMagazineToFavorite(app(), magazine(id, "Edition " + id));
            ArticleDTO article = new ArticleDTO();
            article.articleTitle = "Article " + id;
            article.contentList = new ArrayList<>();
            article.editionId = id;
            BaseFileUtility.addFavArticle(app(), article);
        }
        // Edition and article rows use different delete and tick view ids, so both ids are passed
        // to the helper.
        assertRecycledRowsShowTheirOwnTick(host(new MyFavoriteEditionsFragment()).findViewById(R.id.rv_my_favorite_editions), R.id.delete_back, R.id.rl_tick);
        assertRecycledRowsShowTheirOwnTick(host(new MyFavoriteArticlesFragment()).findViewById(R.id.rv_my_favorite_articles), R.id.rl_delete_article, R.id.rl_delete_tick);
    }

    /** Ticks the first row, then binds its holder to the second row and back. */
    private static void assertRecycledRowsShowTheirOwnTick(RecyclerView list, int delete, int tick) {
        // The holder of row 0 is ticked; binding it to position 1, which is not selected, must
        // hide the tick, and binding it back to 0 must show it again. A tick left on the reused
        // view would fail the first check.
        RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(0));
        holder.itemView.findViewById(delete).performClick();
        list.getAdapter().bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(tick).getVisibility());
        list.getAdapter().bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(tick).getVisibility());
    }

    private static Context app() {
        // Robolectric's Application for the current test serves as the Context for all storage
        // calls.
        return RuntimeEnvironment.getApplication();
    }
}
