/*
 * Caches the child views of one favourite-article row so an adapter can bind its thumbnail, title,
 * type and date and reach its delete controls without a findViewById call on every bind.
 */
package com.jaldatix.storyboardKIWI.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.KIWI.R;

public class MyFavoriteArticleHolder  extends RecyclerView.ViewHolder {

    public ImageView iv_article_fav,iv_delete_article;
    public TextView tv_article_title,tv_article_type,tv_article_date;
    public LinearLayout ll_aricle_fav_itemview;
    public RelativeLayout rl_delete_article,rl_delete_tick;
    /**
     * Hides ViewHolder's own itemView field; both refer to the same row, since the constructor
     * passes that view to super and also assigns it here.
     */
    public View itemView;

    public MyFavoriteArticleHolder(View myFavAticleView){
        super(myFavAticleView);
        itemView=myFavAticleView;
        // findViewById returns null for an id the inflated row lacks, so the row layout must
        // define all eight ids looked up below.
        iv_article_fav = myFavAticleView.findViewById(R.id.iv_article_fav);
        tv_article_title = myFavAticleView.findViewById(R.id.tv_article_title);
        tv_article_type = myFavAticleView.findViewById(R.id.tv_article_type);
        tv_article_date = myFavAticleView.findViewById(R.id.tv_article_date);
        ll_aricle_fav_itemview = myFavAticleView.findViewById(R.id.ll_aricle_fav_itemview);
        rl_delete_article=myFavAticleView.findViewById(R.id.rl_delete_article);
        iv_delete_article=myFavAticleView.findViewById(R.id.iv_delete_article);
        rl_delete_tick=myFavAticleView.findViewById(R.id.rl_delete_tick);
    }

}
