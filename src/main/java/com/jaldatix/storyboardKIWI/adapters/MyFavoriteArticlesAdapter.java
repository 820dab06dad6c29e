/*
 * Lists favorite articles, each with a title, an image and a delete toggle. The image is the last
 * content entry whose text contains .png, .jpg or .jpeg; without one, the default drawable is
 * shown. Delete selection lives in MyFavoriteArticlesFragment's static deleteFavArticlesIndex, and
 * the fragment's checkDeselectVisibility is called after each change. Tapping a row opens the
 * article by edition id and page number.
 */
package com.jaldatix.storyboardKIWI.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.example.KIWI.R;
import com.google.gson.Gson;
import com.jaldatix.storyboardKIWI.MyFavoriteArticlesFragment;
import com.jaldatix.storyboardKIWI.viewHolder.MyFavoriteArticleHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

import nl.jaldatix.dto.ArticleContentDTO;
import nl.jaldatix.dto.ArticleDTO;

public class MyFavoriteArticlesAdapter extends RecyclerView.Adapter<MyFavoriteArticleHolder> {

    Activity context;
    List<ArticleDTO> myFavoriteArticlesList;
    LayoutInflater inflater;
    /**
     * Holds only the most recently inflated row; each holder keeps its own views.
     */
    View rowView;

    public MyFavoriteArticlesAdapter(Activity context, List<ArticleDTO> myFavoriteArticlesList) {
        this.context = context;
        this.myFavoriteArticlesList = myFavoriteArticlesList;
    }

    @Override
    public MyFavoriteArticleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the Activity passed in, not from the parent view.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rowView = inflater.inflate(R.layout.my_favorite_article_row_layout, parent, false);
        return new MyFavoriteArticleHolder(rowView);
    }

    @Override
    public void onBindViewHolder(MyFavoriteArticleHolder holder, final int position) {
        Log.d("mytag", "getFavoriteArticlesList:JSON " + new Gson().toJson(myFavoriteArticlesList.get(position)));
        String imageUrl = "";

        // The list must be non-null; an empty list leaves imageUrl empty.
        List<ArticleContentDTO> articleContentDTOS = myFavoriteArticlesList.get(position).contentList;

        // The last match wins: for contents ["a.jpg", "text", "b.png"] the image is "b.png".
        // contains matches anywhere, so "x.jpg?w=2" also counts.
        for (int i = 0; i < articleContentDTOS.size(); i++) {
            if (articleContentDTOS.get(i).content.contains(".png") || articleContentDTOS.get(i).content.contains(".jpg") || articleContentDTOS.get(i).content.contains(".jpeg")) {
                imageUrl = articleContentDTOS.get(i).content;
            }
        }

        holder.tv_article_title.setText(myFavoriteArticlesList.get(position).articleTitle);

        Log.d("mytag", "Edition ID::: " + myFavoriteArticlesList.get(position).editionId);
        Log.d("mytag", "Article Image: " + imageUrl);
        // With no image URL, the default drawable is loaded as both image and placeholder.
        if (imageUrl.isEmpty()) {
            Picasso.with(context).load(com.example.nmreaderlib.R.drawable.no_image_default).placeholder(com.example.nmreaderlib.R.drawable.no_image_default).into(holder.iv_article_fav);
        } else {
            Picasso.with(context).load(imageUrl).placeholder(com.example.nmreaderlib.R.drawable.no_image_default).into(holder.iv_article_fav);
        }

        // A recycled row shows this article's own selection.
        boolean selected = MyFavoriteArticlesFragment.deleteFavArticlesIndex.contains(myFavoriteArticlesList.get(position));
        holder.rl_delete_article.setVisibility(selected ? View.GONE : View.VISIBLE);
        holder.rl_delete_tick.setVisibility(selected ? View.VISIBLE : View.GONE);
        // Selecting adds the article only when it is absent, so the list holds no duplicates;
        // contains and remove go by ArticleDTO's equals.
        holder.rl_delete_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners use the position captured at this bind.
                if (!MyFavoriteArticlesFragment.deleteFavArticlesIndex.contains(myFavoriteArticlesList.get(position))) {
                    holder.rl_delete_article.setVisibility(View.GONE);
                    holder.rl_delete_tick.setVisibility(View.VISIBLE);
                    MyFavoriteArticlesFragment.deleteFavArticlesIndex.add(myFavoriteArticlesList.get(position));
                    MyFavoriteArticlesFragment.checkDeselectVisibility();
                }
            }
        });

        // Tapping the tick undoes the selection and shows the delete overlay again.
        holder.rl_delete_tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyFavoriteArticlesFragment.deleteFavArticlesIndex.contains(myFavoriteArticlesList.get(position))) {

                    holder.rl_delete_article.setVisibility(View.VISIBLE);
                    holder.rl_delete_tick.setVisibility(View.GONE);
                    MyFavoriteArticlesFragment.deleteFavArticlesIndex.remove(myFavoriteArticlesList.get(position));
                    MyFavoriteArticlesFragment.checkDeselectVisibility();
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long editionID = myFavoriteArticlesList.get(position).editionId;
                // The page number is passed to openArticle as the article id, as a string.
                int articleID = myFavoriteArticlesList.get(position).pageNumber;

                Log.d("mytag", " Favorite Article Onclick: Edition " + editionID + "Psge No:" + articleID);
                CommonUtility.openArticle(context, editionID, CoreConstant.getMagazineFolder(), String.valueOf(articleID));
            }
        });


    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if the adapter was built with a null list.
        return myFavoriteArticlesList.size();
    }
}
