/*
 * Switches one screen between an article list and a detail panel: the main list and the
 * related-articles list both call showArticle. Back returns from the detail panel to the list
 * before it leaves the activity. The articles are parsed once from the JSON file named by the
 * intent, and every view reads that shared list. The favourite state is read from
 * BaseFileUtility's stored list each time it is needed, never cached.
 */
package com.ee.jaldatix.core.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ee.jaldatix.core.adapters.ArticlecontainerNewAdapter;
import com.ee.jaldatix.core.adapters.RelatedArticleAdapter;
import com.ee.jaldatix.core.task.CommonAsyncTask;
import com.ee.jaldatix.core.utility.DateCalculation;
import com.ee.jaldatix.core.utility.FileUtility;
import com.example.nmcore.R;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.jaldatix.dto.ArticleContentDTO;
import nl.jaldatix.dto.ArticleDTO;
import nl.jaldatix.utility.BaseFileUtility;

/**
 * A downloaded edition read as text: the list of its articles (extra "ARTICLES", the articles
 * file), and one article with its content and the edition's other articles, which the reader can
 * keep as favourite. It opens at the article of page "PAGE" when there is one.
 */
public class ArticleActivity extends Activity {
    private List<ArticleDTO> articles;
    /**
     * The article shown in the detail panel, which the favourite button adds or removes. It is
     * null while the list is shown.
     */
    private ArticleDTO shown;
    private ListView list;
    private View detail;
    private ImageButton favourite;
    private ImageView image;
    private TextView category;
    private TextView title;
    private TextView text;
    private RecyclerView related;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.core_article_activity);
        list = findViewById(R.id.core_article_list);
        detail = findViewById(R.id.core_article_detail);
        favourite = findViewById(R.id.core_article_favourite);
        image = findViewById(R.id.core_article_image);
        category = findViewById(R.id.core_article_category);
        title = findViewById(R.id.core_article_title);
        text = findViewById(R.id.core_article_text);
        related = findViewById(R.id.core_article_related);
        related.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.core_article_back).setOnClickListener(v -> onBackPressed());
        favourite.setOnClickListener(v -> toggleFavourite());

        articles = CommonAsyncTask.fromJson(FileUtility.readFromFile(new File(getIntent().getStringExtra("ARTICLES"))),
                new TypeToken<List<ArticleDTO>>() {}.getType());
        // A file that cannot be parsed leaves an empty list rather than null, so the adapter and
        // the page loop below still work.
        if (articles == null) {
            articles = new ArrayList<>();
        }
        list.setAdapter(new ArticlecontainerNewAdapter(this, articles, "", (item, date, categoryTitle) -> showArticle(item)));
        for (ArticleDTO article : articles) {
            // Page numbers are compared as text, so a missing PAGE extra matches nothing and the
            // list stays visible. The first article on the matching page wins.
            if (String.valueOf(article.pageNumber).equals(getIntent().getStringExtra("PAGE"))) {
                showArticle(article);
                break;
            }
        }
    }

    private void showArticle(ArticleDTO article) {
        shown = article;
        String categoryText = "";
        String date = "";
        String imageUrl = null;
        StringBuilder body = new StringBuilder();
        // Folds the typed content blocks into the panel. The first type 8 block is the category,
        // the last type 4 block the date and the first type 3 block the image URL. Type 33 blocks
        // and later type 8 blocks are dropped, and every other block is appended to the HTML body
        // in order.
        for (ArticleContentDTO content : article.contentList) {
            if (content.isType == 8 && categoryText.isEmpty()) {
                categoryText = content.content;
            } else if (content.isType == 4) {
                date = new DateCalculation(this).dateCalculator(content.content);
            } else if (content.isType == 3) {
                imageUrl = imageUrl == null ? content.content : imageUrl;
            } else if (content.isType != 8 && content.isType != 33) {
                body.append(content.content);
            }
        }
        // The separator appears only when both parts are present: category Sport with no date
        // shows Sport, and with a date shows Sport - date.
        category.setText(categoryText.isEmpty() || date.isEmpty() ? categoryText + date : categoryText + " - " + date);
        title.setText(article.articleTitle);
        text.setText(Html.fromHtml(body.toString()));
        image.setVisibility(imageUrl == null ? View.GONE : View.VISIBLE);
        if (imageUrl != null) {
            Picasso.with(this).load(imageUrl).into(image);
        }
        List<ArticleDTO> others = new ArrayList<>(articles);
        // A copy of the list without the shown article, removed by equals. Picking a related
        // article calls showArticle again on this same screen.
        others.remove(article);
        related.setAdapter(new RelatedArticleAdapter(this, others, R.id.core_article_detail, (item, d, position, fragmentId) -> showArticle(item)));
        showFavourite();
        list.setVisibility(View.GONE);
        detail.setVisibility(View.VISIBLE);
        // Scrolls back to the top, because the same panel is reused for each article.
        detail.scrollTo(0, 0);
    }

    private void showFavourite() {
        favourite.setVisibility(View.VISIBLE);
        // Membership uses contains on the stored list, so it depends on how ArticleDTO compares.
        favourite.setImageResource(BaseFileUtility.getFavArticlesList(this).contains(shown) ? R.drawable.ic_fav_yes : R.drawable.ic_fav_no);
    }

    private void toggleFavourite() {
        if (BaseFileUtility.getFavArticlesList(this).contains(shown)) {
            BaseFileUtility.removeFavArticles(this, shown);
        } else {
            BaseFileUtility.addFavArticle(this, shown);
        }
        showFavourite();
    }

    @Override
    public void onBackPressed() {
        // From the detail panel, back only returns to the list and hides the favourite button;
        // from the list, it leaves the activity.
        if (detail.getVisibility() == View.VISIBLE) {
            shown = null;
            detail.setVisibility(View.GONE);
            favourite.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }
}
