/*
 * On creation the activity first turns on every menu flag, then builds its bar, prunes downloaded
 * editions by age, and on a fresh start adds the editions list and, until the intro flag is set,
 * the intro sliders. launchPurchaseFlow connects a new store client and hands its outcome to the
 * caller's listener, and callLogin stacks the configured login dialog over the content. Login and
 * logout outcomes reach the detail screen through two static listener fields that the setters fill
 * and the static loginDone and logoutDone read. A screen must register before those calls, or the
 * outcome goes nowhere.
 */
package com.jaldatix.storyboardKIWI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.dto.payment.BillingHelper;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;
import com.example.KIWI.R;
import com.jaldatix.storyboardKIWI.constants.KIWIConstants;
import com.jaldatix.storyboardKIWI.fragments.Editiesfragment;
import com.jaldatix.storyboardKIWI.fragments.Login_Dailog_fragment;
import com.jaldatix.storyboardKIWI.fragments.MemberCode_Dailog_fragment;
import com.jaldatix.storyboardKIWI.fragments.RouteListFragment;
import com.jaldatix.storyboardKIWI.fragments.Subscribe_dialog_listner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import nl.jaldatix.SPLib;

/**
 * The launcher: the editions overview under a bar with the routes, the account menu and the
 * settings menu. It also starts purchases and the login, and tells the detail screen about logins
 * and logouts.
 */
public class CoreKIWIActivity extends AppCompatActivity implements Subscribe_dialog_listner {
    /**
     * Holds the client built by the latest launchPurchaseFlow call; each call replaces it.
     */
    public static BillingClient billingClient;
    /**
     * Static so that loginDone can reach it without an activity instance; only the last listener
     * registered is kept.
     */
    private static MagazineDetailFragmentKIWIOnLoginDoneCallBack loginListener;
    private static MagazineDetailFragmentKIWIOnLogoutDoneCallBack logoutListener;

    public interface MagazineDetailFragmentKIWIOnLoginDoneCallBack {
        void loginSuccessFull();
    }

    public interface MagazineDetailFragmentKIWIOnLogoutDoneCallBack {
        void logoutSuccessFull();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the routes visibility is set below, because that reads
        // KIWIConstants.Routeshow, which this call sets to true; it also sets loginShow, which
        // callLogin reads later.
        offerEveryJob(this);
        setContentView(R.layout.activity_core_kiwi);
        // Runs on every creation, recreation included, so downloads are pruned each time the
        // activity is built.
        deleteOldDownloads();
        findViewById(R.id.tv_routes).setVisibility(KIWIConstants.Routeshow ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_routes).setOnClickListener(v -> RouteListFragment.open(this));
        findViewById(R.id.tv_account_menu).setOnClickListener(v -> openMenu(true));
        findViewById(R.id.tv_settings_menu).setOnClickListener(v -> openMenu(false));
        // Only on a fresh start: after recreation the fragment manager restores the editions
        // fragment itself, and adding it again would stack a second copy; the intro is not
        // restarted either.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.kiwicontent_layout, new Editiesfragment()).commit();
            if (!SharedPreferenceManager.get_ShowIntro(this)) {
                startActivity(getIntroIntent(this));
            }
        }
    }

    /** Turns on the menu items and screens of every job the app offers. */
    static void offerEveryJob(Context context) {
        // One chained assignment sets every flag listed here to true, so each menu item guarded by
        // them is offered and the routes entry is shown.
        KIWIConstants.showContactInfoServiceMenu = KIWIConstants.showFAQServiceMenu = KIWIConstants.showReadingModeSettingMenu
                = KIWIConstants.showPushNotificationsSettingMenu = KIWIConstants.showDeleteDownloadsSettingMenu
                = KIWIConstants.showRestorePurchasesSettingMenu = KIWIConstants.showTermsOfServiceSettingMenu
                = KIWIConstants.showInfoSlidersMenu = KIWIConstants.showRateAppsSettingMenu
                = KIWIConstants.showMySubscriptionAccountMenu = KIWIConstants.showMyPersonalOffersAccountMenu
                = KIWIConstants.showMyDownloadsAccountMenu = KIWIConstants.showMyFavoriteEditionsAccountMenu
                = KIWIConstants.showMyFavoriteArticlesAccountMenu = KIWIConstants.showMyFavoritePagesAccountMenu
                = KIWIConstants.showAccountInfoMenu = KIWIConstants.showAllServicesAndSetting = KIWIConstants.Routeshow
                = CoreConstant.BannerLoadArtcileDetailFragment = CoreConstant.categoryListAdv = true;
        // A member_code_login resource of true makes loginShow false, so callLogin shows the
        // member-code dialog; false gives the user-name and password dialog.
        KIWIConstants.loginShow = !context.getResources().getBoolean(R.bool.member_code_login);
    }

    /** The intro sliders over the images named in the app's settings. */
    static Intent getIntroIntent(Context context) {
        // The image names are copied into an ArrayList because putStringArrayListExtra takes only
        // an ArrayList<String>.
        return new Intent(context, OnboardingActivity.class)
                .putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.intro_images))));
    }

    private void openMenu(boolean isAccount) {
        // isAccount picks the account or the settings menu; isLoggedIn is read at this moment and
        // decides whether the menu's last account item reads logout or login.
        startActivity(new Intent(this, ServiceAndSettingActivity.class)
                .putExtra("isAccount", isAccount)
                .putExtra("isLoggedIn", SharedPreferenceManager.loggedIn(this)));
    }

    /** Deletes the downloaded editions older than the delete-downloads option ("WEEK" or "MONTH"). */
    private void deleteOldDownloads() {
        SPLib spLib = new SPLib(this);
        // A stored choice overrides the field; with none stored, the value already in
        // KIWIConstants is used.
        if (spLib.checkSharedPrefs(SPLib.Key.DELETE_DOWNLOADS_OPTION)) {
            KIWIConstants.deleteDownloadsSetting = spLib.getPref(SPLib.Key.DELETE_DOWNLOADS_OPTION);
        }
        HashMap<String, MagazineDetailDto> downloaded = FileUtility.getDownloadedMagazine(this);
        // With no downloaded list, or with NEVER, it returns before anything is deleted or written
        // back.
        if (downloaded == null || "NEVER".equals(KIWIConstants.deleteDownloadsSetting)) {
            return;
        }
        Calendar limit = Calendar.getInstance();
        // Any setting other than NEVER and WEEK, MONTH included, goes back one month.
        if ("WEEK".equals(KIWIConstants.deleteDownloadsSetting)) {
            limit.add(Calendar.DAY_OF_MONTH, -7);
        } else {
            limit.add(Calendar.MONTH, -1);
        }
        // Uses the same yyyy-MM-dd pattern as SharedPreferenceManager.getSavedDate, so a plain
        // string comparison orders by date: with WEEK on the 10th of a month the limit is the 3rd,
        // an edition dated the 2nd compares less and is deleted, and one dated the 3rd is kept.
        String oldest = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(limit.getTime());
        // The explicit iterator lets entries be removed from the map during the loop without a
        // ConcurrentModificationException.
        for (Iterator<MagazineDetailDto> magazines = downloaded.values().iterator(); magazines.hasNext(); ) {
            MagazineDetailDto magazine = magazines.next();
            // An edition with no date is never deleted.
            if (magazine.dowloadedDate != null && magazine.dowloadedDate.compareTo(oldest) < 0) {
                FileUtility.deleteDirectory(new File(CoreConstant.getMagazineFolder(magazine.id)));
                magazines.remove();
            }
        }
        // Hands the pruned map back to FileUtility, so deleted editions drop out of the downloaded
        // list.
        FileUtility.addDownloadedMagazine(this, downloaded);
    }

    public static int getkiwicontent_layout() {
        return R.id.kiwicontent_layout;
    }

    /** Asks the store for the magazine's product; the outcome goes to the listener. */
    public static void launchPurchaseFlow(FragmentActivity activity, MagazineDetailDto magazine, PurchasesUpdatedListener listener) {
        // A new client is built for every purchase; the billing library requires
        // enablePendingPurchases before build.
        BillingClient client = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(listener).build();
        billingClient = client;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The purchase starts only after a successful connection; on a setup error the
                // listener is still called, with the failing result and a null purchase list, so
                // the caller hears of the failure too.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    new BillingHelper().initiatePurchases(activity, client, magazine.storeKitIdentifier);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.error) + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                    listener.onPurchasesUpdated(billingResult, null);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /** Shows the login that the app's configuration chooses: user name and password, or member code. */
    public void callLogin() {
        Fragment login = KIWIConstants.loginShow ? new Login_Dailog_fragment() : new MemberCode_Dailog_fragment();
        // addToBackStack lets Back remove the login dialog and return to the editions list.
        getSupportFragmentManager().beginTransaction().add(R.id.kiwicontent_layout, login).addToBackStack(null).commit();
    }

    public void setOnLoginSuccessListner(MagazineDetailFragmentKIWIOnLoginDoneCallBack listener) {
        loginListener = listener;
    }

    public void setOnLogoutSuccessListner(MagazineDetailFragmentKIWIOnLogoutDoneCallBack listener) {
        logoutListener = listener;
    }

    /** Called by the login screens, wherever they run, once the user is logged in. */
    public static void loginDone() {
        // With no listener registered, the login is reported to no one.
        if (loginListener != null) {
            loginListener.loginSuccessFull();
        }
    }

    /** Called by the account screen once the user is logged out. */
    public static void logoutDone() {
        if (logoutListener != null) {
            logoutListener.logoutSuccessFull();
        }
    }

    /** A subscription may have changed the editions' labels. */
    @Override
    public void OnSubscibeCloseDialog(boolean closed) {
        // editiesfragment is a static reference; when no editions list exists, nothing is
        // refreshed.
        if (Editiesfragment.editiesfragment != null) {
            Editiesfragment.editiesfragment.refreshLabels();
        }
    }
}
