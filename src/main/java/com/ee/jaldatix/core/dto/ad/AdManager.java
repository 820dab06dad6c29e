package com.ee.jaldatix.core.dto.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ee.jaldatix.core.Core;
import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.task.CommonAsyncTask;
import com.example.nmcore.R;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.List;

import nl.jaldatix.utility.BaseFileUtility;

/**
 * Loads the kiosk's ads and makes the view of one.
 */
public class AdManager {

    public interface OnAdLoadedListener {
        void onAdLoaded(List<AdDTO> adDtoList);
    }

    /**
     * Tells the listener the ads for params + "=" + screen, or null when they can't be had. The
     * first is kept as "Category_ad", which the article list shows again once it has shown an ad.
     */
    public static void loadAdsLateExtended(String params, String screen, final OnAdLoadedListener listener) {
        new CommonAsyncTask(CoreApiConstants.getAdsUrl(params, screen), result -> {
            List<AdDTO> ads = CommonAsyncTask.fromJson(result, new TypeToken<List<AdDTO>>() {}.getType());
            if (ads != null && !ads.isEmpty()) {
                BaseFileUtility.writeObject(Core.getInstance().getCoreSetup().getAppContext(), "Category_ad", ads.get(0));
            }
            listener.onAdLoaded(ads);
        }).execute();
    }

    /**
     * The ad's picture, made to fill the container's width and/or height, that opens the ad's
     * link when tapped.
     */
    public static View createNewView(LayoutInflater inflater, LinearLayout container, final AdDTO ad, final Activity activity,
                                     boolean fitWidth, boolean fitHeight) {
        ImageView image = (ImageView) inflater.inflate(R.layout.core_ad_view, container, false);
        image.getLayoutParams().width = fitWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        image.getLayoutParams().height = fitHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        Picasso.with(activity).load(ad.ImageUrl).into(image);
        image.setOnClickListener(v -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.LinkUrl))));
        return image;
    }
}
