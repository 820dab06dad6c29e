/*
 * Binds related articles to RecyclerView rows built from the latest_club_item layout.
 * onCreateViewHolder inflates a row, and the ViewHolder constructor looks up its views and sets
 * the headline size and fonts once. onBindViewHolder first clears anything left over from a
 * recycled row (premium icon, category and date text, a pending Picasso request, the old image).
 * It then walks the article's typed content entries and finally attaches a click handler that
 * reports the article, the displayed date, the adapter position and the fragmentId given to the
 * constructor.
 */
package com.ee.jaldatix.core.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.utility.DateCalculation;
import com.ee.jaldatix.core.views.CustomFontTextView;
import com.example.nmcore.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import nl.jaldatix.dto.ArticleContentDTO;
import nl.jaldatix.dto.ArticleDTO;

public class RelatedArticleAdapter extends RecyclerView.Adapter<RelatedArticleAdapter.ViewHolder> {

    /**
     * Read from CoreConstant.ArticleFeedApiAdapterTitleChange in the constructor; when true, the
     * category is shown without the trailing " -".
     */
    boolean ArticleFeedApiTitle = false;
    //font change
    private boolean fontChangeCore = CoreConstant.FontChangeCore;
    private String fontsListCore[] = CoreConstant.FontsListCore;
    //variable holding the context
    private Context mContext;
    //list of articles to be shown on the container
    private final List<ArticleDTO> mLatestClubList;
    /**
     * Created once from the constructor's context and reused for every inflation.
     */
    private android.view.LayoutInflater mInflater;
    private OnItemClickListener listener;
    /**
     * Passed through unchanged to every click callback so that the receiver can tell which screen
     * the list belongs to.
     */
    private int fragmentId;

    public RelatedArticleAdapter(Context context, List<ArticleDTO> latestClubList, int fragmentId, OnItemClickListener listener) {
        ArticleFeedApiTitle = CoreConstant.ArticleFeedApiAdapterTitleChange;
        this.mContext = context;
        this.mLatestClubList = latestClubList;
        this.mInflater = LayoutInflater.from(context);
        this.listener = listener;
        this.fragmentId = fragmentId;
    }


    @Override
    public int getItemCount() {
        return mLatestClubList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RelatedArticleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RelatedArticleAdapter.ViewHolder(mInflater.inflate(R.layout.latest_club_item, parent, false));

    }

    @Override
    public void onBindViewHolder(RelatedArticleAdapter.ViewHolder viewHolder, int position) {
        viewHolder.articleText.setText(mLatestClubList.get(position).articleTitle);
        List<ArticleContentDTO> contents = mLatestClubList.get(position).contentList;
        viewHolder.imageArticle.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Holders are recycled, so these resets stop a premium icon, category, date or image from
        // a previous article staying on this row.
        viewHolder.imagePremium.setVisibility(View.GONE);
        viewHolder.articleTitle.setText("");
        viewHolder.articleDate.setText("");
        // Cancelling first keeps a slow load started for the holder's previous article from
        // finishing into this row.
        Picasso.with(mContext).cancelRequest(viewHolder.imageArticle);
        viewHolder.imageArticle.setImageDrawable(null);

        boolean isFirst = true;
        boolean isfirstImage = true;
        for (int i = 0; i < contents.size(); i++) {

            int ContentType = contents.get(i).isType;
            String content = contents.get(i).content;


            // premium flag
            if (ContentType == 33 && content.equals("1")) {
                viewHolder.imagePremium.setVisibility(View.VISIBLE);

            }

            // Only the first type-8 entry is shown; for example "Sport" becomes "Sport -" unless
            // ArticleFeedApiTitle is true.
            if (ContentType == 8 && isFirst == true) {
                isFirst = false;
                if (ArticleFeedApiTitle == true) {
                    viewHolder.articleTitle.setText(content);
                } else {
                    viewHolder.articleTitle.setText(content.concat(" -"));
                }
            }


            //get date
            if (ContentType == 4) {
                // Every type-4 entry overwrites the date text, so the last one wins.
                viewHolder.articleDate.setText(dateCalculator(content));
            }

            // Unlike the date, only the first type-3 entry is loaded, with the default image shown
            // until it arrives.
            if (ContentType == 3 && isfirstImage == true) {
                isfirstImage = false;
                String image = contents.get(i).content + "_thumb.jpg";
                Log.e("RelatedArticleAdapter", "Imageurl :" + i + " " + image);
                viewHolder.imageArticle.setTag(image);
                Picasso.with(mContext).load(image).placeholder(R.drawable.no_image_default).into(viewHolder.imageArticle);
            }


        }
        // The date text is read back from the view after the loop, so it is an empty string when
        // the article has no type-4 entry.
        viewHolder.bind(fragmentId, mLatestClubList.get(position), viewHolder.articleDate.getText().toString(), listener, position);


    }


    private String dateCalculator(String date) {

        Log.e("RelatedArticleAdapter ", "dateCalculator " + date);
        return new DateCalculation(mContext).dateCalculator(date);
    }

    //interface of listener
    public interface OnItemClickListener {
        void onItemClick(ArticleDTO item, String date, int position, int fragmentId);
    }


    //view Holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        CustomFontTextView articleText;
        CustomFontTextView articleTitle;
        CustomFontTextView articleDate;
        ImageView imageArticle;
        ImageView imagePremium;
        LinearLayout mainLayout;

        private void textBold(TextView textView) {
            textView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), fontsListCore[1]));
        }

        private void textRegular(TextView textView) {
            textView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), fontsListCore[0]));
        }

        public ViewHolder(View itemView) {
            super(itemView);
            imageArticle = itemView.findViewById(R.id.article_iv_new);
            articleText = itemView.findViewById(R.id.article_tv_new);
            imagePremium = itemView.findViewById(R.id.premium);
            articleDate = itemView.findViewById(R.id.article_tv_date);
            articleTitle = itemView.findViewById(R.id.article_tv_title);
            mainLayout = itemView.findViewById(R.id.main_ll);

            // Sets the headline size in pixels from a dimension resource, once per holder rather
            // than on each bind.
            articleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.article_detail_normal_text));

            // With one font every text is regular; with two or more, the headline and category are
            // bold and the date stays regular.
            if (fontChangeCore == true && fontsListCore.length > 0) {
                if (fontsListCore.length == 1) {
                    textRegular(articleTitle);
                    textRegular(articleDate);
                    textRegular(articleText);
                } else {
                    textBold(articleTitle);
                    textRegular(articleDate);
                    textBold(articleText);
                }
            }
        }

        /**
         * The position is captured at bind time, so the callback reports the index the row had
         * when it was last bound.
         */
        void bind(final int fragmentId, final ArticleDTO feedApiDto, final String date, final OnItemClickListener listener, final int position) {
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("click", "click");
                    listener.onItemClick(feedApiDto, date, position, fragmentId);

                }
            });
        }
    }

}
