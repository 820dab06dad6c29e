/*
 * Reads the app's store key, analytics and purchase ids, kiosk base address, notification icon and
 * a boolean flag from resources once. Building it also writes the store key and the kiosk-derived
 * addresses into CoreConstant's static fields. Every URL built from CoreConstant stays empty until
 * a CoreSetup has been created, and creating a second one overwrites them. Only the download
 * listener can change after construction.
 */
package com.ee.jaldatix.core;

import android.content.Context;

import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.interfaces.OnMagazineContentDownloadListener;
import com.example.nmcore.R;

/**
 * The app's settings, read from its resources at start.
 */
public class CoreSetup {
    public static String TAG = "CoreSetup";

    private final Context appContext;
    private final String variableStoreMainKey;
    private final String googleAnalyticID;
    private final String inAppPurchaseKey;
    private final int notificationIcon;
    private final boolean pinpointHidden;
    /**
     * Null until setOnMagazineContentDownloadListener is called.
     */
    private OnMagazineContentDownloadListener onMagazineContentDownloadListener;

    public CoreSetup(Context context) {
        // The application context is kept, not the one passed in, so a passed Activity is not held
        // for the life of the setup.
        appContext = context.getApplicationContext();
        variableStoreMainKey = appContext.getString(R.string.store_key);
        googleAnalyticID = appContext.getString(R.string.google_analytics_id);
        inAppPurchaseKey = appContext.getString(R.string.in_app_purchase_key);
        String kioskBaseUrl = appContext.getString(R.string.kiosk_base_url);
        // This is a resource id, not a loaded drawable; it is resolved wherever it is used.
        notificationIcon = R.drawable.notification_icon;
        pinpointHidden = appContext.getResources().getBoolean(R.bool.pinpoint_hidden);
        CoreConstant.storeKey = variableStoreMainKey;
        CoreConstant.API_BASE_KIOSK = kioskBaseUrl;
        // Each page address is the base plus a fixed path, so the base must end in a separator. A
        // base of B/ gives B/Image.ashx and B/pages/terms.html.
        CoreConstant.imageUrl = kioskBaseUrl + "Image.ashx";
        CoreConstant.Term_and_condition_url = kioskBaseUrl + "pages/terms.html";
        CoreConstant.Privacy_url = kioskBaseUrl + "pages/privacy.html";
        CoreConstant.Subscribe_url = kioskBaseUrl + "pages/subscribe.html";
        CoreConstant.Additional_subscription = kioskBaseUrl + "pages/subscription.html";
    }

    public Context getAppContext() {
        return appContext;
    }

    public String getVariableStoreMainKey() {
        return variableStoreMainKey;
    }

    public String getGoogleAnalyticID() {
        return googleAnalyticID;
    }

    public String getInAppPurchaseKey() {
        return inAppPurchaseKey;
    }

    public int getNotificationIcon() {
        return notificationIcon;
    }

    public boolean isPinpointHidden() {
        return pinpointHidden;
    }

    public OnMagazineContentDownloadListener getOnMagazineContentDownloadListener() {
        return onMagazineContentDownloadListener;
    }

    public void setOnMagazineContentDownloadListener(OnMagazineContentDownloadListener listener) {
        onMagazineContentDownloadListener = listener;
    }
}
