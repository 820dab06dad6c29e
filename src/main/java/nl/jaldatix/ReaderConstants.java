/*
 * Keeps reader-wide settings: one eagerly created instance holds the storyboard type that prefixes
 * the favourites tag, while static members give fixed preference keys, two mutable flags and a
 * screen-size check.
 */
package nl.jaldatix;

import android.content.Context;
import android.content.res.Configuration;

public class ReaderConstants {

    private static ReaderConstants singleton = new ReaderConstants();
    public static final String  FAV_TAG = "_FAV";
    public static final String FAV_PAGE="MYF_PAGES";
    public  static final String FAV_PAGE_TH="MYF_PAGES_THUMB";
    public static  boolean ShowReaderOptions = false;
    public static boolean enableRecordScreens = false;

    /**
     * Defaults to "Kiwi", so getFavTag returns "Kiwi_FAV" until setStoryboardType changes it for
     * every caller of getInstance.
     */
    private String StoryboardType="Kiwi";
    public static ReaderConstants getInstance(){
        return singleton;
    }
    public void setStoryboardType(String value){
        StoryboardType = value;
    }
    public String getStoryboardType(){
        return StoryboardType;
    }

    public String getFavTag(){
        return getStoryboardType()+FAV_TAG;
    }

    /**
     * Masks screenLayout down to its size bits; only large and xlarge count as a tablet, so small
     * and normal screens return false.
     */
    public static boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }
    // KEYS
    public String getFavPage(){
       return FAV_PAGE;
    }
    public String getFavPageTh(){
        return FAV_PAGE_TH;
    }
}
