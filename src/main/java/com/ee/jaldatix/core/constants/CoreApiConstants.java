package com.ee.jaldatix.core.constants;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import java.util.UUID;

/**
 * The kiosk server's addresses, all built on CoreConstant.API_BASE_KIOSK (the kiosk_base_url
 * setting, ending in "/"). Calls go to "Name.ashx?..."; an edition's files lie under
 * "Editions/<id>/", named as they are saved on the device.
 */
public class CoreApiConstants {

    /** The device's ANDROID_ID, or a random id made once and kept when the device has none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null) {
            return id;
        }
        SharedPreferences preferences = context.getSharedPreferences("core_device", Context.MODE_PRIVATE);
        id = preferences.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String getSettingContact(String storeKey, String language) {
        return call("Articles.ashx?call=contact", storeKey) + "&Language=" + Uri.encode(language);
    }

    public static String getSubscriptionUrl(String storeKey, String deviceId) {
        return call("Subscriptions.ashx?call=list", storeKey) + "&Device=" + Uri.encode(deviceId);
    }

    public static String getLoggedinUrl(String storeKey, String deviceId) {
        return call("Users.ashx?call=loggedin", storeKey) + "&Device=" + Uri.encode(deviceId);
    }

    public static String getMagazineSubscribeUrl(Context context, String storeKey, long subscriptionId, Long inAppId, String firstName, String lastName) {
        return device(call("Subscriptions.ashx?call=subscribe", storeKey), context) + "&ID=" + subscriptionId
                + "&InAppID=" + inAppId + "&FirstName=" + Uri.encode(firstName) + "&LastName=" + Uri.encode(lastName);
    }

    public static String getMagazines(String storeKey) {
        return call("Magazines.ashx?call=list", storeKey);
    }

    /** Whether a voucher is open for the magazine; a claim adds "&Code=<code>". */
    public static String getCheckVoucherURL(String storeKey, Context context, String id) {
        return device(call("Voucher.ashx?call=check", storeKey), context) + "&ID=" + Uri.encode(id);
    }

    /** The table of contents of a magazine. */
    public static String getarticlelist(long id) {
        return CoreConstant.API_BASE_KIOSK + "Articles.ashx?call=toc&ID=" + id;
    }

    public static String getMagazineIndexUrl(long id) {
        return edition(id) + "index.xml";
    }

    public static String getMagazinePdfUrl(long id) {
        return edition(id) + id + ".pdf";
    }

    public static String getMagazineArticleUrl(long id) {
        return edition(id) + "articles.json";
    }

    public static String getMagazinePdfPreviewUrl(long id) {
        return edition(id) + id + "_preview.pdf";
    }

    /** Tells the kiosk that this device downloaded the magazine; callers may add "&Purchased=1". */
    public static String getMagazineDownloadUrl(Context context, long id) {
        return device(call("Download.ashx?call=done", CoreConstant.storeKey), context) + "&ID=" + id;
    }

    public static String getMagazinePriceUrl(String storeKey, long id) {
        return call("Price.ashx?call=price", storeKey) + "&ID=" + id;
    }

    public static String getStores(String storeKey) {
        return call("Stores.ashx?call=list", storeKey);
    }

    /** params ends with the name of the last parameter, whose value is screen. */
    public static String getAdsUrl(String params, String screen) {
        return call("Articles.ashx?Call=ads", CoreConstant.storeKey) + "&" + params.replace(" ", "%20") + "=" + Uri.encode(screen);
    }

    public static String getRoutes(String storeKey) {
        return call("Routes.ashx?call=list", storeKey);
    }

    public static String getLoginUrl(String storeKey, Context context, String user, String password) {
        return device(call("Users.ashx?call=login", storeKey), context) + "&User=" + Uri.encode(user) + "&Password=" + Uri.encode(password);
    }

    public static String getMemberCodeLoginUrl(String storeKey, Context context, String code) {
        return device(call("Users.ashx?call=membercode", storeKey), context) + "&Code=" + Uri.encode(code);
    }

    private static String call(String handler, String storeKey) {
        return CoreConstant.API_BASE_KIOSK + handler + "&StoreKey=" + Uri.encode(storeKey);
    }

    private static String device(String url, Context context) {
        return url + "&Device=" + Uri.encode(getDeviceId(context));
    }

    private static String edition(long id) {
        return CoreConstant.API_BASE_KIOSK + "Editions/" + id + "/";
    }
}
