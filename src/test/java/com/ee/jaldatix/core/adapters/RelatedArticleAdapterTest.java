/*
 * Checks that RelatedArticleAdapter fills one row from an article's list of typed content entries
 * and reports a tap on that row to its click callback. The test builds an article whose
 * contentList entries each carry a type code. It creates a holder through onCreateViewHolder,
 * binds position 0 and reads the row's views. It then clicks the row and rebinds the same holder
 * at position 1 to watch the premium marker change.
 */
package com.ee.jaldatix.core.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.nmcore.R;
import com.jaldatix.storyboardKIWI.TestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.jaldatix.dto.ArticleContentDTO;
import nl.jaldatix.dto.ArticleDTO;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class RelatedArticleAdapterTest {

    /**
     * Builds one content entry with a type code and a text value. The test articles are lists of
     * these, and the adapter is expected to find each field by its isType code.
     */
    private static ArticleContentDTO content(int type, String value) {
        ArticleContentDTO dto = new ArticleContentDTO();
        dto.isType = type;
        dto.content = value;
        return dto;
    }

    @Test
    public void bindsARowAndReportsItsClickWithTheFragmentId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The time is two hours and one minute before now. The extra minute keeps the relative
        // text at "2 hours ago" even if the clock moves a little before binding.
        String twoHoursAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - 2 * 3600 * 1000L - 60000));
        ArticleDTO article = new ArticleDTO();
        article.articleTitle = "Harbour nights";
        // As the assertions below show, type 33 "1" makes the premium marker visible, type 8 gives
        // the "Sport -" label, and type 4 gives the relative date. The first of the two type 3
        // entries becomes the image tag with "_thumb.jpg" appended.
        article.contentList = Arrays.asList(content(33, "1"), content(8, "Sport"), content(4, twoHoursAgo),
                content(3, "file:///nowhere/harbour"), content(3, "file:///nowhere/second"));
        List<Object[]> clicks = new ArrayList<>();
        ArticleDTO free = new ArticleDTO();
        // The second article carries only type 33 "0". It is bound at position 1 further down to
        // check that the premium marker goes GONE.
        free.contentList = Arrays.asList(content(33, "0"));
        // The 5 passed here is expected back as the last argument of the click callback. The
        // lambda records every call so the test can check the count and each argument.
        RelatedArticleAdapter adapter = new RelatedArticleAdapter(activity, Arrays.asList(article, free), 5,
                (item, date, position, fragmentId) -> clicks.add(new Object[]{item, date, position, fragmentId}));

        RelatedArticleAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        View row = holder.itemView;

        assertEquals("Harbour nights", ((TextView) row.findViewById(R.id.article_tv_new)).getText().toString());
        assertEquals("Sport -", ((TextView) row.findViewById(R.id.article_tv_title)).getText().toString());
        assertEquals("2 hours ago", ((TextView) row.findViewById(R.id.article_tv_date)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.premium).getVisibility());
        assertEquals("file:///nowhere/harbour_thumb.jpg", row.findViewById(R.id.article_iv_new).getTag());

        row.findViewById(R.id.main_ll).performClick();
        assertEquals(1, clicks.size());
        assertSame(article, clicks.get(0)[0]);
        // After the article itself, the callback gets the date text, the adapter position and the
        // fragment id from the constructor: "2 hours ago", 0 and 5.
        assertEquals(Arrays.asList("2 hours ago", 0, 5), Arrays.asList(clicks.get(0)).subList(1, 4));

        // Rebinding the holder that showed the premium article checks that the marker is set again
        // on each bind, not left over from the previous one.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, row.findViewById(R.id.premium).getVisibility());
    }
}
