package com.ee.jaldatix.core.constants;

import android.content.Context;
import android.os.StatFs;
import android.text.format.Formatter;

import com.ee.jaldatix.core.Core;
import com.example.nmcore.R;

import java.io.File;

/**
 * Core-wide settings and texts, kept as static fields. The kiosk addresses and the store key are
 * set from the app's settings when its CoreSetup is made.
 */
public class CoreConstant {
    /** The push service's user id, set once it is known. */
    public static String PLAYER_ID = "";

    public static String API_BASE_KIOSK = "";
    /** The cover image handler; callers add "?ID=<id>&W=<width>". */
    public static String imageUrl = "";
    public static String storeKey = "";
    public static int widthOfCoverImage = 300;

    /** A contact page URL; empty means the contact text is fetched from the kiosk. */
    public static String Contact = "";
    public static String Privacy_url = "";
    public static String Term_and_condition_url = "";
    public static String Subscribe_url = "";
    public static String Additional_subscription = "";
    public static String Additional_subscription_userid = "";
    public static String[] categories = {};
    public static int defaulteWebBgColor = R.color.webview_bg_color;

    public static boolean FontChangeCore = false;
    public static String[] FontsListCore = {};
    public static boolean ArticleFeedApiAdapterTitleChange = false;
    public static boolean BannerLoadArtcileDetailFragment = false;
    public static boolean categoryListAdv = false;
    public static boolean loginRequiredForFreeMagazines = false;
    public static boolean loginRequiredForPaidMagazines = false;
    public static boolean LoginScreen_Showsection_subscriptions = true;
    public static boolean showSpreadByDefault = false;
    public static boolean validateAPIPrices = false;

    /** Intent extra keys of the download broadcasts. */
    public static final String INTENT_CLASS = "intent_class";
    public static final String TAG_CURRENT_PACKAGE = "current_package";

    /** Free space needed before a magazine download starts. */
    private static final long MIN_FREE_SPACE = 100L * 1024 * 1024;

    /** The folder holding every downloaded magazine, ending in a separator. */
    public static String getMagazineFolder() {
        Context context = Core.getInstance().getCoreSetup().getAppContext();
        return new File(context.getFilesDir(), "magazines").getPath() + File.separator;
    }

    /** The folder of one magazine, without a trailing separator. */
    public static String getMagazineFolder(long id) {
        return getMagazineFolder() + id;
    }

    public static boolean hasEnoughSpace(Context context) {
        return getFreeDiskSpace(context) >= MIN_FREE_SPACE;
    }

    public static long getFreeDiskSpace(Context context) {
        return new StatFs(context.getFilesDir().getPath()).getAvailableBytes();
    }

    public static String formatDiskSpace(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }
}
