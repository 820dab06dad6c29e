/*
 * Opens ArticleActivity on edition 1001's articles, which are downloaded from the test kiosk
 * before each test. The first test checks the article list, its ad banner row and link, the detail
 * view, saving a favourite, related articles, going back, and opening at a given page. The second
 * test turns off the banner flag and the adapter's static ad-loaded flag, and checks that the
 * first row still shows the first article.
 */
package com.ee.jaldatix.core.activities;

import static com.jaldatix.storyboardKIWI.KioskRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ee.jaldatix.core.adapters.ArticlecontainerNewAdapter;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.DateCalculation;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.example.nmcore.R;
import com.jaldatix.storyboardKIWI.CoreKIWIActivity;
import com.jaldatix.storyboardKIWI.KioskRule;
import com.jaldatix.storyboardKIWI.TestApplication;

import java.io.File;
import java.lang.reflect.Field;

import nl.jaldatix.utility.BaseFileUtility;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class ArticleScreenTest {
    @Rule
    public final KioskRule kiosk = new KioskRule();
    /**
     * The started app activity; openArticle starts from it, and its shadow records the intent.
     */
    private Activity host;

    /** The app's start turns the article list's ad rows on. */
    @Before
    public void startTheAppAndDownloadArticles() throws Exception {
        host = Robolectric.setupActivity(CoreKIWIActivity.class);
        // Drops the intents queued by the app's start, so getNextStartedActivity later returns the
        // one openArticle sends.
        shadowOf(host).clearNextStartedActivities();
        // Downloads the articles file into the magazine folder path followed by 1001; it arrives
        // as articles.json.
        File articles = InternetUtility.downloadToFile(CoreApiConstants.getMagazineArticleUrl(1001), CoreConstant.getMagazineFolder() + 1001);
        assertEquals("articles.json", articles.getName());
    }

    private ArticleActivity open(String page) {
        CommonUtility.openArticle(host, 1001, CoreConstant.getMagazineFolder(), page);
        // Builds the activity from the intent openArticle started and takes it through create,
        // start and resume.
        return Robolectric.buildActivity(ArticleActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void articleListShowsRowsWithAdAndOpensAnArticleToKeepAsFavourite() throws Exception {
        ArticleActivity screen = open("9");
        ListView list = screen.findViewById(R.id.core_article_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Row 0 is the banner row: it carries the first article's text in article_tv_new, an empty
        // title and no premium mark, and its ad is filled in asynchronously.
        View banner = list.getAdapter().getView(0, null, list);
        LinearLayout ad = banner.findViewById(R.id.ll_ad_container);
        waitFor(() -> ad.getChildCount() > 0);
        assertEquals("Harbour opens its new quay", text(banner, R.id.article_tv_new));
        assertEquals(View.GONE, banner.findViewById(R.id.premium).getVisibility());
        assertEquals("", text(banner, R.id.article_tv_title));
        assertTrue(ad.getChildAt(0) instanceof ImageView);
        // Clicking the ad image starts an ACTION_VIEW intent on the ad's link.
        ad.getChildAt(0).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/kiwi/articles", link.getDataString());

        View row = list.getAdapter().getView(1, null, list);
        // The expected date comes from the same DateCalculation, so the check follows its wording
        // rather than a fixed string.
        String date = new DateCalculation(screen).dateCalculator("2024-01-16 14:00:00");
        assertEquals(date, text(row, R.id.article_tv_date));
        assertEquals(View.VISIBLE, row.findViewById(R.id.premium).getVisibility());
        row.findViewById(R.id.main_ll).performClick();
        View root = screen.getWindow().getDecorView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.core_article_detail).getVisibility());
        assertEquals("Ten questions for the coach", text(root, R.id.core_article_title));
        // The category line is the category title, a dash, then the formatted date.
        assertEquals("Sport - " + date, text(root, R.id.core_article_category));
        assertTrue(text(root, R.id.core_article_text).contains("The coach talks"));

        screen.findViewById(R.id.core_article_favourite).performClick();
        // The favourite button stores the article in BaseFileUtility's favourites file, which is
        // read back here.
        assertEquals("Ten questions for the coach", BaseFileUtility.getFavArticlesList(screen).get(0).articleTitle);

        RecyclerView related = screen.findViewById(R.id.core_article_related);
        RecyclerView.Adapter adapter = related.getAdapter();
        // Creating and binding holder 0 by hand gives a clickable row without depending on
        // RecyclerView layout.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(related, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(1, adapter.getItemCount());
        holder.itemView.findViewById(R.id.main_ll).performClick();
        assertEquals("Harbour opens its new quay", text(root, R.id.core_article_title));
        // Going back from the detail shows the list again.
        screen.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());

        // Opening with page 1 shows the coach article's title directly.
        assertEquals("Ten questions for the coach", text(open("1").getWindow().getDecorView(), R.id.core_article_title));
    }

    @Test
    public void categoryAdsWithoutTheBannerRowLeaveTheListWhole() throws Exception {
        // BannerLoadArtcileDetailFragment is static, so it is set back to true in finally for
        // later tests.
        CoreConstant.BannerLoadArtcileDetailFragment = false;
        // isAdLoaded is reached through reflection; the null target works because the field is
        // static.
        Field adLoaded = ArticlecontainerNewAdapter.class.getDeclaredField("isAdLoaded");
        adLoaded.setAccessible(true);
        adLoaded.set(null, false);
        try {
            ListView list = open("9").findViewById(R.id.core_article_list);
            View row = list.getAdapter().getView(0, null, list);
            // After KioskRule.settle, row 0 must still show the first article and must not have
            // been taken by an ad.
            KioskRule.settle();
            assertEquals("Harbour opens its new quay", text(row, R.id.article_tv_new));
        } finally {
            CoreConstant.BannerLoadArtcileDetailFragment = true;
        }
    }
}
