/*
 * Holds app-wide settings as public static fields that switch screens, menus and layout details on
 * or off, plus a few numbers, strings and a font list. Nothing is final, so any class can change a
 * value at runtime and later reads see it. Fields without an initializer start at Java's defaults,
 * false for booleans. A class that copies a value into its own field, as PushFilterAdapter does
 * with the font settings, keeps the value from the moment of copying.
 */
package com.jaldatix.storyboardKIWI.constants;

import android.view.Gravity;

public class KIWIConstants {
    /**
     * Every field is mutable and shared across the whole process, so a change made by one screen
     * is visible to all others until the process restarts.
     */
    public static boolean hideMagazineDetailDetailedDescription = false;
    public static boolean hideSuscriberInfo = false;
    public static boolean hideVoucherListDisplayInsideDialog = false;
    public static boolean homeFragmentOnlyImageCell = false;
    public static boolean hideAllMagazine = false;
    public static boolean SocialLogin = false;
    public static boolean RateShow = false;
    public static boolean SubscribeShowLogin = true;
    public static boolean SubscribeShow = false;
    public static boolean SubscribeShowText = true;
    public static boolean RefreshSubsShowLogin = false;
    public static boolean showProgressDialogInHomeFragment = false;
    public static boolean ShowRegionSelectionInServiceScreen = false;
    public static boolean actionBarRegionShow = false;
    public static boolean SubscriptionClaimShow = false;
    public static boolean CoverMagazineName = false;
    public static boolean SubscribeMagazineShow = true;
    /**
     * PushFilterAdapter applies a custom typeface only when this is true and FontsListCore is
     * non-empty.
     */
    public static boolean FontChangeCore = false;
    public static boolean BannerOn = false;
    public static boolean Show_description = false;
    public static boolean Show_frequent_questions = false;
    public static boolean LastAddedDataShow = false;
    public static boolean WeesperHomeshow = false;
    public static boolean HomeRequired = false;
    public static boolean ActionbarShow = false;
    public static boolean ChangeHomeImage = false;
    public static boolean Contact_detailshow = true;
    public static boolean Change_languageshow = false;
    public static boolean Homeshow = true;
    public static boolean Serviceshow = true;
    /**
     * No initializer, so this is false until some code sets it.
     */
    public static boolean RemoveBackgroundMagazines;
    public static boolean Articleshow = false;
    public static boolean ArticleShowInVisible = false;
    public static boolean Editieshow = true;
    public static boolean memberloginShow = false;
    public static boolean Routeshow = false;
    public static boolean Repair_purshaseshow = false;
    public static boolean ActionbarDrawerShow = false;
    public static boolean ActionbarSearchShow = true;
    public static boolean ActionbarFilterShow = false;
    public static boolean SearchShow = false;
    /**
     * Each entry is an asset path handed to Typeface.createFromAsset. PushFilterAdapter uses index
     * 0 for regular text and index 1 for bold. Left empty, the font override stays off even with
     * FontChangeCore true.
     */
    public static String[] FontsListCore = {};
    public static boolean isSmallHeader = false;
    public static boolean topLogoMargin = false;
    public static boolean LoginDialogOnLogOut = false;
    public static boolean disableLoginClose = false;
    public static boolean MagazineDetailOpenSubscribeURL = false;
    public static boolean ChangePasswordShow = true;
    public static boolean forgotPasswordShow = true;
    public static String ServiceHeader = "";
    public static boolean ServiceShowBottom = false;
    public static boolean navigationTypeIsArcticle = false;
    public static boolean EnableAutoRating = false;
    public static boolean remindMeLater = false;
    public static boolean termsOfServiceMoreShow = true;
    public static boolean privacyPolicyMoreShow = true;
    /**
     * A plain int; no unit or range is enforced here.
     */
    public static int actionbarSize = 70;
    /**
     * Stored as plain text, not an enum, so nothing here limits the values it can take.
     */
    public static String deleteDownloadsSetting = "NEVER";
    public static boolean OverridePaidMagzines = false;
    public static boolean moreSearchBottomMenuKIWIalternate = false;
    public static boolean moreSettingsBottomMenuKIWI = false;
    public static boolean actionLogoCenter = false;
    public static boolean disableLoginInAccountMenu = false;
    public static boolean openDownloadedMagazine = true;
    public static int appOpeningCount = 10;
    public static boolean MyFavoritePagesisTwoPane = false;
    public static boolean MyFavoriteArticlesisTwoPane = false;
    public static boolean MyFavoriteEditionsisTwoPane = false;
    public static boolean myDownloadsisTwoPane = false;
    public static int topLogoHeight = 100;
    /**
     * Holds an android.view.Gravity constant. RIGHT is the absolute right side and does not flip
     * for right-to-left layouts the way END does.
     */
    public static int RegisterActivityCloseButtonGravity = Gravity.RIGHT;
    /**
     * This field and the next two have no initializer and start false.
     */
    public static boolean showAccountInfoMenu;
    public static boolean showAds;
    public static boolean showLocationPermissionAtStart;
    public static boolean showFullScreenSearchWithFilter = true;
    public static boolean showMagazineDetailPreviewButton = true;
    public static boolean enableRecordScreen = false;
    public static boolean showRestorePurchasesSettingMenu = false;
    public static boolean showTermsOfServiceSettingMenu = false;
    public static boolean showMySubscriptionAccountMenu = false;
    public static boolean showMyDownloadsAccountMenu = false;
    public static boolean showMyFavoritePagesAccountMenu = false;
    public static boolean showMyFavoriteArticlesAccountMenu = false;
    public static boolean showMyFavoriteEditionsAccountMenu = false;
    public static boolean showMyPersonalOffersAccountMenu = false;
    public static boolean service_push_filter = false;
    public static boolean showAllServicesAndSetting = false;
    public static boolean createAccountShow = true;
    public static boolean showRateAppsSettingMenu = false;
    public static boolean showAlertBeforeAppClosing = false;
    public static boolean showPushNotificationsSettingMenu = false;
    /**
     * The fields from here through inverseSearchResultCount have no initializer, so each starts
     * false.
     */
    public static boolean showDeleteDownloadsSettingMenu;
    public static boolean showInfoSlidersMenu;
    public static boolean showContactUsMenu;
    public static boolean showContactInfoServiceMenu;
    public static boolean showFAQServiceMenu;
    public static boolean showEdititesInSearchFullScreenDialog;
    public static boolean showArticlesInSearchFullScreenDialog;
    public static boolean showReadingModeSettingMenu;
    public static boolean loginShow;
    public static boolean showEditiesAddInHome;
    public static boolean showDownloadedContentAtBegining;
    public static boolean showBottomMenuVertically;
    public static boolean auto_Filter;
    public static boolean showOnlyFirstHorizontalListInEdititesScreen;
    public static boolean inverseSearchResultCount;
    public static boolean homeFeedVerticalList = false;
    public static boolean homeFeedBannerList = false;
    public static boolean bottomMenuBold = false;
    public static boolean showOnlyFirstHorizontalListInHomeOfEdititesScreen = false;
    public static boolean homeAllMagazineImageCell = true;
    public static boolean dequarterArticleDefaultLoad = false;
    public static boolean EditiesFragmentOnlyImageCell = false;
    public static boolean showTitleDetailMag = false;
    /**
     * Also uninitialized, so false by default, unlike its neighbours, which are set explicitly.
     */
    public static boolean isFlowEnabled;
    public static boolean getPersonalisedList = true;
}
