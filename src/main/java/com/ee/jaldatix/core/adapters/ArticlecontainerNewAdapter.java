/*
 * Builds the rows of a list of articles for a ListView, with an optional ad banner on the first
 * row. getView inflates a fresh row on every call and ignores convertView. It reads each article's
 * typed content entries to fill in the headline, category, date, thumbnail and premium icon, then
 * attaches a click handler that passes the article, the formatted date text and the category to
 * the OnItemClickListener. The ad request is guarded by the static isAdLoaded flag, which is
 * shared by all instances, and by the ll_ads_container field, which is kept across rows.
 */
package com.ee.jaldatix.core.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.ad.AdDTO;
import com.ee.jaldatix.core.dto.ad.AdManager;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.DateCalculation;
import com.ee.jaldatix.core.views.CustomFontTextView;
import com.example.nmcore.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import nl.jaldatix.dto.ArticleContentDTO;
import nl.jaldatix.dto.ArticleDTO;
import nl.jaldatix.utility.BaseFileUtility;

public class ArticlecontainerNewAdapter extends BaseAdapter {


    /**
     * Receives the tapped article, the date text exactly as the row displays it, and the first
     * type-8 content value, which may be null.
     */
    public interface OnItemClickListener {
        void onItemClick(ArticleDTO item, String date, String categoryTitle);
    }

    //variable holding the context
    private Context mContext;

    //list of articles to be shown on the container
    private List<ArticleDTO> mArticleList;

    //Local Variable
    private String articleCategory;
    /**
     * Used only to build the ad request parameters.
     */
    private String currentCategoryTitle;

    //font change
    private boolean fontChangeCore = CoreConstant.FontChangeCore;
    /**
     * Index 0 is used as the regular font asset and index 1 as the bold one; with a single entry
     * every text falls back to regular.
     */
    private String fontsListCore[] = CoreConstant.FontsListCore;

    /**
     * Set only when row 0 is inflated with the banner layout, and then kept for later rows, so it
     * holds the container of the most recently built banner row.
     */
    LinearLayout ll_ads_container;

    private OnItemClickListener listener;

    /**
     * Static, so it is shared by every instance of this adapter. Once one ad has been added, every
     * later getView takes the branch that rebuilds the ad from storage instead of requesting it
     * again.
     */
    private static boolean isAdLoaded = false;






    public ArticlecontainerNewAdapter(Context context, List<ArticleDTO> articles, String currentCategoryTitle, OnItemClickListener listener) {
        mContext = context;
        mArticleList = articles;
        this.currentCategoryTitle = currentCategoryTitle;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return mArticleList.size();
    }

    @Override
    public Object getItem(int position) {
        return mArticleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //text bold
    private void textBold(TextView textView) {
        textView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), fontsListCore[1]));
    }

    //text regular
    private void textRegular(TextView textView) {
        textView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), fontsListCore[0]));
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // A new holder and a new inflated view on each call; nothing is cached on the view, so
        // every row is built from scratch.
        ViewHolder viewHolder = new ViewHolder();
        View itemView;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        Log.d("mytag", "getView: getCount:" + getCount());

        // The banner layout is used for row 0 only when
        // CoreConstant.BannerLoadArtcileDetailFragment is set; this same check later decides the
        // image height and whether the category title is filled in.
        if (position == 0 && CoreConstant.BannerLoadArtcileDetailFragment) {
            itemView = layoutInflater.inflate(R.layout.article_container_new0, parent, false);
            ll_ads_container = itemView.findViewById(R.id.ll_ad_container);
        } else {
            itemView = layoutInflater.inflate(R.layout.article_container_new1, parent, false);
        }

        viewHolder.imageArticle = itemView.findViewById(R.id.article_iv_new);
        viewHolder.articleText = itemView.findViewById(R.id.article_tv_new);
        viewHolder.imagePremium = itemView.findViewById(R.id.premium);
        viewHolder.article_tv_date = itemView.findViewById(R.id.article_tv_date);
        viewHolder.viewShadow = itemView.findViewById(R.id.view);


        //Set font
        if(fontChangeCore == true && fontsListCore.length > 0){
            if(fontsListCore.length == 1){
                textRegular(viewHolder.articleText);
                textRegular(viewHolder.article_tv_date);

            }else{
                textBold(viewHolder.articleText);
                textRegular(viewHolder.article_tv_date);

            }
        }

        viewHolder.articleText.setText(mArticleList.get(position).articleTitle);

        List<ArticleContentDTO> contents = mArticleList.get(position).contentList;
        viewHolder.main_ll = itemView.findViewById(R.id.main_ll);
        // Resets the image to the default drawable before any thumbnail load, so rows without a
        // type-3 entry still show an image.
        viewHolder.imageArticle.setImageResource(R.drawable.no_image_default);
        // Because the field persists, this also runs for rows after row 0 once a banner row has
        // been built.
        if (ll_ads_container != null){
            ll_ads_container.setVisibility(View.VISIBLE);
        }

        // The request is sent only for row 0, and only when it has the banner layout's ad container.
        // Example: a category title of "Sport" gives params "category=Sport&categorytype=2&screen".
        if (!isAdLoaded) {
            if (position == 0 && CoreConstant.categoryListAdv && ll_ads_container != null) {
                String params = "";
                // category adv
                params = "category=" + currentCategoryTitle + "&categorytype=2&";

                // screen adv
                params += "screen";

                AdManager.loadAdsLateExtended(params, "7", new AdManager.OnAdLoadedListener() {
                    @Override
                    public void onAdLoaded(List<AdDTO> adDtoList) {
                        if (adDtoList != null && adDtoList.size() >= 1) {
                            Log.d("mytag", "onAdLoaded: Ad loaded ");
                            // Adds the ad only to an empty container, so a callback that arrives
                            // after an ad is already present does not stack a second ad view.
                            if (ll_ads_container.getChildCount() == 0) {
                                ll_ads_container.addView(
                                        AdManager.createNewView(LayoutInflater.from(Core.getInstance().getCoreSetup().getAppContext()),
                                                ll_ads_container, adDtoList.get(0), (Activity) mContext, true, false));
                                isAdLoaded = true;
                            }


                        }
                    }
                });


            }
        } else {
            // When an ad has already been loaded, each newly inflated banner row has an empty
            // container, so the ad object stored under "Category_ad" is added again. Any
            // exception, such as a missing stored object or a null container, is only logged.
            try {
                AdDTO adDTO = (AdDTO) BaseFileUtility.readObject(mContext, "Category_ad");
                Log.d("mytag", "getView: isAdLoaded TRUE" + ll_ads_container.getChildCount());
                if (ll_ads_container.getChildCount()==0) {
                    ll_ads_container.addView(
                            AdManager.createNewView(LayoutInflater.from(Core.getInstance().getCoreSetup().getAppContext()),
                                    ll_ads_container, adDTO, (Activity) mContext, true, false));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("mytag", "getView: adUrl: EXC:" + e);
            }
        }

        // Example: with a screen height of 1920 px, the banner image and shadow become 640 px high
        // on a tablet and 480 px on a phone.
        int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;


        if (position == 0 && CoreConstant.BannerLoadArtcileDetailFragment) {
            viewHolder.imageArticle.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int height;
            viewHolder.viewShadow.setVisibility(View.VISIBLE);
            if (CommonUtility.isTablet(mContext)) {
                viewHolder.articleText.setTextSize(27f);
                height = screenHeight / 3;
                viewHolder.imageArticle.getLayoutParams().height = height;
                viewHolder.viewShadow.getLayoutParams().height = height;
            } else {
                viewHolder.articleText.setTextSize(25f);
                height = screenHeight / 4;
                viewHolder.imageArticle.getLayoutParams().height = height;
                viewHolder.viewShadow.getLayoutParams().height = height;
            }
        } else {
            viewHolder.imageArticle.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Non-banner rows take their headline size from a dimension resource in pixels, while
            // the banner row uses fixed sp sizes.
            viewHolder.articleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.article_detail_normal_text)
            );
        }

        // Only the first type-8 entry becomes the category, and only when the banner mode is off.
        // articleCategory is a field, so it is reset for each row so that a value from an earlier
        // row is not carried over.
        boolean isFirst = true;
        articleCategory = null;
        for (int i = 0; i < contents.size(); i++) {
            int ContentType = contents.get(i).isType;
            String content = contents.get(i).content;


            // premium flag
            if (ContentType == 33 && content.equals("1")) {
                viewHolder.imagePremium.setVisibility(View.VISIBLE);
            }


            Log.e("isFirst", "== " + isFirst);
            if (ContentType == 8 && CoreConstant.BannerLoadArtcileDetailFragment == false && isFirst == true) {
                isFirst = false;
                articleCategory = content;
                // article_tv_title is looked up only inside this branch, so for rows without a
                // qualifying type-8 entry it stays null.
                viewHolder.article_tv_title = itemView.findViewById(R.id.article_tv_title);

                if(fontChangeCore == true && fontsListCore.length > 0){
                    if(fontsListCore.length == 1){
                        textRegular(viewHolder.article_tv_title);
                    }
                    else{
                        textBold(viewHolder.article_tv_title);
                    }
                }

                viewHolder.article_tv_title.setText(content);

            }

            //get date
            if (ContentType == 4) {
                viewHolder.article_tv_date.setText(dateCalculator(content));
            }

            // Each type-3 entry starts a thumbnail load into the same ImageView; Picasso replaces
            // an earlier request for the same target, so the last entry's image is the one that
            // remains.
            if (ContentType == 3) {
                String image = contents.get(i).content + "_thumb.jpg";
                viewHolder.imageArticle.setTag(image);
                Picasso.with(mContext).load(image).into(viewHolder.imageArticle);
            }


        }
        // Adds a separator when both the category and the date have text, for example "Sport"
        // becomes "Sport -". When article_tv_title was never looked up, the resulting exception is
        // caught and ignored.
        try {
            if (!viewHolder.article_tv_title.getText().toString().trim().equals("") &&
                    !viewHolder.article_tv_date.getText().toString().trim().equals("")){
                viewHolder.article_tv_title.setText(viewHolder.article_tv_title.getText().toString()+ " -");
            }
        } catch (Exception e){

        }

        // date is the already formatted text shown in the row. A row without a type-8 entry passes
        // a null category.
        viewHolder.bind(mArticleList.get(position), listener, viewHolder.article_tv_date.getText().toString(), articleCategory);
        return itemView;
    }


    /**
     * Creates a new DateCalculation on each call and returns its formatted string for the raw
     * type-4 value.
     */
    private String dateCalculator(String date) {
        Log.e("ANA dateCalculator", "inside" + date);
        return new DateCalculation(mContext).dateCalculator(date);
    }


    /**
     * Holds the view references of a single getView call only; it is not attached to the row, so
     * nothing is reused between calls.
     */
    static class ViewHolder {
        ImageView imageArticle;
        CustomFontTextView articleText;
        ImageView imagePremium;
        CustomFontTextView article_tv_date;
        CustomFontTextView article_tv_title;
        LinearLayout main_ll;

        View viewShadow;

        /**
         * The date and category are captured when the row is built, so the click reports what the
         * row showed at that moment.
         */
        void bind(final ArticleDTO feedApiDto, final OnItemClickListener listener, final String date, final String articleCategory) {
            main_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("click", "click");
                    listener.onItemClick(feedApiDto,date, articleCategory);

                }
            });
        }
    }

}
