/*
 * Hosts the account and settings menu: a ServiceAndSettingFragment list in R.id.container and,
 * when the layout has R.id.detailContainer, the chosen screen beside it. The list reports choices
 * through onOptionSelected. In two-pane mode that swaps the detail pane through replaceFragments;
 * otherwise it starts SettingServicesDetailActivity with the option string. Contact details are
 * either loaded as a URL in a WebViewFragment or fetched through Settings, with the HTML answer
 * arriving in onSettingContactLoaded while progressDialog blocks the screen. getData fills
 * pushFilterArray and CoreConstant.categories from the kiosk category feed.
 */
package com.jaldatix.storyboardKIWI;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.magazine.MagazineFilterDto;
import com.ee.jaldatix.core.dto.settings.Settings;
import com.ee.jaldatix.core.dto.settings.SettingsContactDto;
import com.ee.jaldatix.core.fragments.WebViewFragment;
import com.ee.jaldatix.core.task.CommonAsyncTask;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.ee.jaldatix.core.views.CustomFontButtonView;
import com.example.KIWI.R;
import com.jaldatix.storyboardKIWI.constants.KIWIConstants;
import com.jaldatix.storyboardKIWI.fragments.Login_Dailog_fragment;
import com.jaldatix.storyboardKIWI.fragments.Login_FullScreenFragement;
import com.jaldatix.storyboardKIWI.fragments.MemberCode_Dailog_fragment;
import com.jaldatix.storyboardKIWI.fragments.Subscribe_Dailog;

import java.util.ArrayList;
import java.util.List;

import nl.jaldatix.activity.MyFavoritePagesFragment;

import org.json.JSONException;

public class ServiceAndSettingActivity extends AppCompatActivity implements ServiceAndSettingFragment.OnOptionClickListener, Settings
        .OnSettingContactLoadedListener {
    /**
     * Static, so it holds the value from the most recently created instance; onCreate sets it
     * again each time the layout is inflated.
     */
    public static boolean isTwoPane = false;
    /**
     * Static and reassigned in onCreate, so it points at the fragment manager of the latest
     * created instance of this activity.
     */
    public static FragmentManager fragmentManager;
    ProgressDialog progressDialog;
    CustomFontButtonView btn_close_menu;
    /**
     * Stays empty unless the launching intent carries an "option" extra. onCreate uses the empty
     * value to decide whether to load a default detail screen.
     */
    String option = "";
    /**
     * Both come from the intent extras and default to false. They are forwarded to the list
     * fragment, and isLoggedIn decides whether the logout entry opens the account screen or a
     * login screen.
     */
    public boolean isAccount, isLoggedIn;
    /**
     * The same list object is handed to PushFilterFragmentServices in the push_filter case, and
     * getData refills it in place.
     */
    private ArrayList<MagazineFilterDto> pushFilterArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_and_setting);
        fragmentManager = getSupportFragmentManager();

        // It cannot be cancelled by back or by an outside touch, so it stays up until
        // onSettingContactLoaded dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.plese_wait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Only the layout variant that has a detail container enables two-pane mode, so the choice
        // follows whichever activity_service_and_setting resource is inflated.
        if (findViewById(R.id.detailContainer) != null) {
            isTwoPane = true;
        } else {
            isTwoPane = false;
        }
        Log.d("mytag", "isTwopane:: " + isTwoPane);
        if (getIntent() != null) {
            isAccount = getIntent().getBooleanExtra("isAccount", false);
            isLoggedIn = getIntent().getBooleanExtra("isLoggedIn", false);
            Log.d("mytag", "onCreate: IsAccount:isLoggedIn::" + isAccount + "::" + isLoggedIn);
            // The option is handled before the list fragment is placed. In two-pane mode that puts
            // its screen straight into the detail pane; on a phone it opens the detail activity at
            // once.
            if (getIntent().hasExtra("option")) {
                option = getIntent().getStringExtra("option");
                Log.d("mytag", "onCreate:getIntent Option:" + option);
                // An incoming option leaves option non-empty, which stops the default detail
                // content further down from being loaded. After a recreation the option's screen
                // is open already.
                if (savedInstanceState == null) {
                    onOptionSelected(option);
                }
            }
        }
        // On a recreation the fragment manager restores the list fragment itself, so adding it
        // again would only replace it with a fresh copy.
        if (savedInstanceState == null) {

            Fragment fragments = new ServiceAndSettingFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isAccount", isAccount);
            bundle.putBoolean("isLoggedIn", isLoggedIn);
            fragments.setArguments(bundle);
            replaceFragments(fragments, R.id.container);
        }
        // This branch is not tied to savedInstanceState, so in two-pane mode with no incoming
        // option it loads the default detail screen on every onCreate.
        if (isTwoPane && option.equals("")) {
            // The disable-login setting, then the My Downloads and favorites flags are checked in
            // this order, and the first one that is set decides the pane.
            if (KIWIConstants.disableLoginInAccountMenu) {

                replaceFragments(new MyFavoriteArticlesFragment(), R.id.detailContainer);
            } else if (KIWIConstants.myDownloadsisTwoPane) {
                replaceFragments(new MyDownloadsFragments(), R.id.detailContainer);
            } else if (KIWIConstants.MyFavoritePagesisTwoPane) {
                replaceFragments(new MyFavoritePagesFragment(), R.id.detailContainer);
            } else if (KIWIConstants.MyFavoriteEditionsisTwoPane) {
                replaceFragments(new MyFavoriteEditionsFragment(), R.id.detailContainer);
            } else if (KIWIConstants.MyFavoriteArticlesisTwoPane) {
                replaceFragments(new MyFavoriteArticlesFragment(), R.id.detailContainer);
            } else {
                // Example: with isAccount true, isLoggedIn false and all the flags above false,
                // login() runs and the detail pane shows either the login dialog fragment or the
                // member code fragment, depending on KIWIConstants.loginShow.
                if (isAccount) {
                    if (isLoggedIn) {
                        Fragment fragments = new Login_FullScreenFragement();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isFromAccountLogoutMenu", true);
                        fragments.setArguments(bundle);
                        replaceFragments(fragments, R.id.detailContainer);
                    } else {
                        login();
                    }
                } else {
                    contactInformation();
                }
            }
        }
        Log.d("mytag", "oCreate: BackStack : " + getSupportFragmentManager().getBackStackEntryCount());
    }

    @Override
    public void onOptionSelected(String option) {
        // In two-pane mode every choice stays inside this activity; the single-pane branch below
        // passes the raw option string to another activity instead.
        if (isTwoPane) { // Multi Pane
            // The current detail fragment is looked up once and used by each case to skip
            // reloading a screen of the same type.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.detailContainer);
            Log.d("menu", "onOptionSelected:  " + option);
            // An option string that matches no case leaves the detail pane unchanged and gives no
            // feedback.
            switch (option) {

                case "push_filter":

                    if (!(fragment instanceof PushFilterFragmentServices)) {
                        // The fragment receives pushFilterArray as it stands now, which is empty
                        // until getData has completed at least once.
                        replaceFragments(new PushFilterFragmentServices(pushFilterArray), R.id.detailContainer);
                    }

                    break;

                case "my_downloads":

                    Log.d("menu", "my_downloads");
                    if (!(fragment instanceof MyDownloadsFragments)) {
                        replaceFragments(new MyDownloadsFragments(), R.id.detailContainer);
                    }
                    break;

                case "delete_downloads":
                    Log.d("menu", "delete_downloads");
                    if (!(fragment instanceof DeleteDownloadsFragment)) {
                        replaceFragments(new DeleteDownloadsFragment(), R.id.detailContainer);
                    }

                    break;

                case "my_fav_pages":
                    Log.d("menu", "my_fav_pages");
                    // The fragment and its isFromAccount argument are built before the type check,
                    // so when a favorite pages screen is already showing this instance is simply
                    // discarded.
                    Fragment fragmentMyFavPages = new MyFavoritePagesFragment();
                    Bundle bundleMyPagesFav = new Bundle();
                    bundleMyPagesFav.putBoolean("isFromAccount", true);
                    fragmentMyFavPages.setArguments(bundleMyPagesFav);
                    if (!(fragment instanceof MyFavoritePagesFragment)) {
                        replaceFragments(fragmentMyFavPages, R.id.detailContainer);
                    }
                    break;
                case "my_fav_editions":
                    Log.d("menu", "my_fav_editions");
                    if (!(fragment instanceof MyFavoriteEditionsFragment)) {
                        replaceFragments(new MyFavoriteEditionsFragment(), R.id.detailContainer);
                    }
                    break;
                case "my_fav_articles":
                    Log.d("menu", "my_fav_articles");
                    if (!(fragment instanceof MyFavoriteArticlesFragment)) {
                        replaceFragments(new MyFavoriteArticlesFragment(), R.id.detailContainer);
                    }
                    break;
                case "my_personal_offers":
                    Log.d("menu", "my_personal_offers");
                    if (!(fragment instanceof MyPersonalOffersFragment)) {
                        replaceFragments(new MyPersonalOffersFragment(), R.id.detailContainer);
                    }
                    break;
                case "reading_mode":

                    Log.d("menu", "reading_mode");
                    if (!(fragment instanceof ReadingModeFragment)) {
                        replaceFragments(new ReadingModeFragment(), R.id.detailContainer);
                    }
                    break;
                case "contact_info":

                    // Any WebViewFragment in the pane counts as already showing contact info, so a
                    // web view opened for contact keeps the request from being repeated.
                    if (!(fragment instanceof WebViewFragment)) {
                        contactInformation();
                    }
                    Log.d("menu", "Contact Info: ");
                    break;
                case "account_info":
                    Log.d("menu", "account_info");
                    // The account info entry opens the same screen, with the same
                    // isFromAccountLogoutMenu argument, as the logout entry does for a user who is
                    // logged in.
                    Fragment fragmentAccountInfo = new Login_FullScreenFragement();
                    Bundle bundleAccountInfo = new Bundle();
                    bundleAccountInfo.putBoolean("isFromAccountLogoutMenu", true);
                    fragmentAccountInfo.setArguments(bundleAccountInfo);
                    if (!(fragment instanceof Login_FullScreenFragement)) {
                        replaceFragments(fragmentAccountInfo, R.id.detailContainer);
                    }
                    break;

                case "restore_purchases":

                    Log.d("menu", "restore_purchases");
                    if (!(fragment instanceof RestorePurchasesFragment)) {
                        replaceFragments(new RestorePurchasesFragment(), R.id.detailContainer);
                    }
                    break;

                case "terms_service":
                    Log.d("menu", "terms_service");
                    if (!(fragment instanceof TermsOfServiceFragment)) {
                        replaceFragments(new TermsOfServiceFragment(), R.id.detailContainer);
                    }
                    break;

                case "faq":
                    if (!(fragment instanceof FAQFragmentServices)) {
                        replaceFragments(new FAQFragmentServices(), R.id.detailContainer);
                    }
                    break;

                case "my_subscription":
                    Log.d("menu", "my_subscription");
                    Fragment fragmentSubscription = new Subscribe_Dailog();
                    Bundle bundleSubscription = new Bundle();
                    // isNewSubscriptionUI tells Subscribe_Dailog which layout to use when it is
                    // embedded here as a detail pane.
                    bundleSubscription.putBoolean("isNewSubscriptionUI", true);
                    fragmentSubscription.setArguments(bundleSubscription);
                    if (!(fragment instanceof Subscribe_Dailog)) {
                        replaceFragments(fragmentSubscription, R.id.detailContainer);
                    }
                    break;

                case "logout":

                    Log.d("menu", "logout");
                    // A user who is not logged in is sent to login() instead, so the logout entry
                    // acts as a login entry for them.
                    if (isLoggedIn) {
                        Fragment fragmentLogout = new Login_FullScreenFragement();
                        Bundle bundleLogout = new Bundle();
                        bundleLogout.putBoolean("isFromAccountLogoutMenu", true);
                        fragmentLogout.setArguments(bundleLogout);
                        if (!(fragment instanceof Login_FullScreenFragement)) {
                            replaceFragments(fragmentLogout, R.id.detailContainer);
                        }
                    } else {
                        login();
                    }

                    break;
            }
        } else {
            // On a phone the detail screen runs in its own activity. The option string is its only
            // input, and the chosen screen is rebuilt there.
            Intent intent = new Intent(ServiceAndSettingActivity.this, SettingServicesDetailActivity.class);
            intent.putExtra("option", option);
            startActivityForResult(intent, 7890);

        }
    }

    private void contactInformation() {
        // Without a connection the user only sees an alert, and the detail pane keeps whatever it
        // already showed.
        if (InternetUtility.isInternetAvailable(this)) {

            // An empty stored contact value, or one that still holds the API address, means the
            // contact HTML has to be fetched. The answer arrives in onSettingContactLoaded, which
            // dismisses the dialog shown here.
            if (CoreConstant.Contact.isEmpty()) {
                String url = CoreApiConstants.getSettingContact(CoreConstant.storeKey, "");
                Settings.startLoadingContact(url, this);
                progressDialog.show();
                Log.e("SSD", "onClick: " + url);
            } else if (CoreConstant.Contact.contains("https://api.vendor.example/Articles.ashx?call=contact")) {

                String url = CoreApiConstants.getSettingContact(CoreConstant.storeKey, "");
                Settings.startLoadingContact(url, this);
                progressDialog.show();
                Log.e("SSD", "onClick: " + url);
            } else {
                // Any other stored value is treated as a page URL and loaded directly in the web
                // view, with no progress dialog.
                webview_call("webview", CoreConstant.Contact, true);
            }
        } else {
            CommonUtility.showAlert(this, getString(com.example.nmcore.R.string.no_internet_title), getString(com.example.nmcore.R.string
                    .no_internet_message));
        }
    }

    /**
     * loadWebUrl tells WebViewFragment how to use its arguments; this path passes "webview"
     * together with a URL, while onSettingContactLoaded passes "contact" with inline HTML.
     */
    private void webview_call(String loadWebUrl, String url, boolean isContact) {
        Fragment fragments = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("loadWebUrl", loadWebUrl);
        // The background color comes from the shared core setting, not from the app's
        // webview_bg_color used for fetched contact HTML.
        bundle.putInt("color", getResources().getColor(CoreConstant.defaulteWebBgColor));
        bundle.putInt("textcolor", getResources().getColor(R.color.webview_text_color));
        bundle.putString("url", url);
        bundle.putBoolean("isContact", isContact);
        fragments.setArguments(bundle);
        replaceFragments(fragments, R.id.detailContainer);
    }


    @Override
    public void onSettingContactLoaded(SettingsContactDto settingsContactDto) {
        // The dialog is dismissed before the result is checked, so a null or empty answer still
        // unblocks the screen while leaving the detail pane as it was.
        progressDialog.dismiss();
        if (settingsContactDto != null && !settingsContactDto.contactOutput.equals("")) {
            Fragment fragments = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("loadWebUrl", "contact");
            if (CommonUtility.isTablet(ServiceAndSettingActivity.this)) {
                // The style block is added after the HTML, so it overrides any earlier h2 size:
                // 22px on tablets, 14px on phones.
                bundle.putString("contact", settingsContactDto.contactOutput + "<style>\n" +
                        "    h2{font-size: 22px;}\n" +
                        "    </style>");
            } else {
                bundle.putString("contact", settingsContactDto.contactOutput + "<style>\n" +
                        "    h2{font-size: 14px;}\n" +
                        "    </style>");
            }
            bundle.putInt("color", getResources().getColor(R.color.webview_bg_color));
            bundle.putInt("textcolor", getResources().getColor(R.color.webview_text_color));
            bundle.putBoolean("isContact", true);
            fragments.setArguments(bundle);
            replaceFragments(fragments, R.id.detailContainer);
        }
    }

    public void getData() {
        if (InternetUtility.isInternetAvailable(ServiceAndSettingActivity.this)) {
            // With a store key of ABC the request goes to API_BASE_KIOSK followed by
            // "Categories.ashx?StoreKey=ABC&Type=1".
            String currentUrl = CoreConstant.API_BASE_KIOSK + "Categories.ashx?StoreKey=" + CoreConstant.storeKey + "&Type=1";
            new CommonAsyncTask(currentUrl, new CommonAsyncTask.OnAsyncTaskComplete() {
                @Override
                public void onTaskComplete(String result) {
                    // A null result, a null parse result or a JSON error all leave pushFilterArray
                    // and CoreConstant.categories exactly as they were before the call.
                    if (result != null) {
                        try {
                            List<MagazineFilterDto> list = SettingServicesDetailActivity.parseFilterData(result);
                            if (list != null) {
                                // The categories array is recreated at the new size, so index i
                                // holds the Name of the i-th entry; for three filters, categories
                                // has length three and matches pushFilterArray position for
                                // position.
                                CoreConstant.categories = new String[list.size()];
                                // The list is cleared in place rather than replaced, because a
                                // PushFilterFragmentServices may already hold a reference to this
                                // same object.
                                pushFilterArray.clear();
                                for (int i = 0; i < list.size(); i++) {
                                    pushFilterArray.add(list.get(i));
                                    CoreConstant.categories[i] = list.get(i).Name;
                                }
                                Log.e("Service PushFilter", "onTaskComplete: pushFilterArray.size() : " + pushFilterArray.size());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).execute();
        }
    }

    private void login() {
        // KIWIConstants.loginShow chooses between a login form and a member code entry; both go
        // into the detail pane.
        if (KIWIConstants.loginShow) {
            replaceFragments(new Login_Dailog_fragment(), R.id.detailContainer);
        } else {
            replaceFragments(new MemberCode_Dailog_fragment(), R.id.detailContainer);

        }
    }

    public void replaceFragments(Fragment fragment, int id) {

        Log.d("mytag", "replaceFragment: " + fragment.getClass());

        // Only the fragment currently in the given container is compared, whether that is the list
        // container or the detail container.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(id);
        Log.d("mytag", "replaceFragments: currentFragment:" + currentFragment + " container" + id);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The check compares references, and every caller in this class passes a newly built
        // fragment, so the replace always runs here; callers use their own instanceof checks to
        // avoid reloading a screen of the same type.
        if (currentFragment != fragment) {
            // The replacement is not added to the back stack, so back leaves the activity instead
            // of returning to the previous detail screen.
            fragmentTransaction.replace(id, fragment);
            // A kiosk answer can arrive after the screen has gone to the background.
            fragmentTransaction.commitAllowingStateLoss();

        } else {
            Log.d("mytag", "replaceFragments: Fragment Already Exist");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        Log.d("mytag", "onConfigurationChanged: ServiceSettingActivity ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count stays at zero as long as this class adds no transaction to the back stack.
        Log.d("mytag", "onResume: BackStack : " + getSupportFragmentManager().getBackStackEntryCount());
    }

}
