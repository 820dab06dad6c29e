/*
 * Shows one settings or account page, chosen by the "option" intent extra, in the
 * settingsContainer view while the device is in portrait. onCreate reads the login state and
 * starts the category download in getData. It then hands the option to callSwitchMenu, which
 * builds the matching fragment and adds it through replaceFragments. The contact page either loads
 * HTML through Settings, with the progress dialog up until onSettingContactLoaded, or opens a
 * stored address in a web view. getData refills pushFilterArray and CoreConstant.categories when
 * its response arrives. In landscape, onResume forwards the option to ServiceAndSettingActivity in
 * two-pane mode and finishes this screen.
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
import androidx.recyclerview.widget.RecyclerView;

import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.magazine.MagazineFilterDto;
import com.ee.jaldatix.core.dto.settings.Settings;
import com.ee.jaldatix.core.dto.settings.SettingsContactDto;
import com.ee.jaldatix.core.fragments.WebViewFragment;
import com.ee.jaldatix.core.task.CommonAsyncTask;
import com.ee.jaldatix.core.utility.CommonUtility;
import com.ee.jaldatix.core.utility.InternetUtility;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;
import com.example.KIWI.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jaldatix.storyboardKIWI.constants.KIWIConstants;
import com.jaldatix.storyboardKIWI.fragments.Login_Dailog_fragment;
import com.jaldatix.storyboardKIWI.fragments.Login_FullScreenFragement;
import com.jaldatix.storyboardKIWI.fragments.MemberCode_Dailog_fragment;
import com.jaldatix.storyboardKIWI.fragments.Subscribe_Dailog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import nl.jaldatix.activity.MyFavoritePagesFragment;

import org.json.JSONException;

public class SettingServicesDetailActivity extends AppCompatActivity implements Settings.OnSettingContactLoadedListener {
    /**
     * Intent extra key that selects the page; onResume sends the same key on to
     * ServiceAndSettingActivity, so both screens read the option under one name.
     */
    public static final String EXTRA_SETTING_OPTION = "option";
    String option;
    private ServiceAndSettingFragment.OnOptionClickListener mCallback;
    private int mOrientation;
    ProgressDialog progressDialog;
    /**
     * Empty until getData's response arrives; its entries are kept in the same order as
     * CoreConstant.categories, index for index.
     */
    private ArrayList<MagazineFilterDto> pushFilterArray = new ArrayList<>();
    /**
     * Static, so each new instance of this screen overwrites it with its own support fragment
     * manager in onCreate, even when the option is missing and the screen finishes at once.
     */
    public static FragmentManager fragmentManager;
    /**
     * Read once in onCreate. The logout case branches on it, so logging in while this screen is
     * open does not change which page that case shows until a new instance starts.
     */
    boolean isLoggedIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_services_detail);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.plese_wait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        isLoggedIn = SharedPreferenceManager.loggedIn(this);
        // The category fetch starts before the option is dispatched and completes asynchronously.
        // getData later fills the list object that "push_filter" shows in place, then updates it.
        getData();

        option = getIntent().getStringExtra(EXTRA_SETTING_OPTION);
        fragmentManager = getSupportFragmentManager();
        // A missing option finishes the screen before any fragment is added. This keeps null away
        // from callSwitchMenu, which matters because a switch on a null String throws
        // NullPointerException.
        if (option == null) {
            finish();
            return;
        } else {
            callSwitchMenu(option);
        }
    }

    private void callSwitchMenu(String option) {
        // An option that matches no case adds nothing and leaves the container empty. Most cases
        // build a fresh fragment, set argument flags where the page needs them, and pass it to
        // replaceFragments.
        switch (option) {
            case "contact_info":
                contactInformation();
                Log.d("menu", "Contact Info: ");
                break;
            case "faq":
                replaceFragments(new FAQFragmentServices(), R.id.settingsContainer);
                break;
            case "reading_mode":
                Log.d("menu", "reading_mode");
                replaceFragments(new ReadingModeFragment(), R.id.settingsContainer);
                break;
            case "push_filter":
                Log.d("mytag", "push_filter::" + pushFilterArray.size());
                // The fragment gets the list as it stands at this moment. It is empty unless
                // getData's callback has already run, and the size logged here shows which.
                replaceFragments(new PushFilterFragmentServices(pushFilterArray), R.id.settingsContainer);
                break;
            case "restore_purchases":
                Log.d("menu", "restore_purchases");
                replaceFragments(new RestorePurchasesFragment(), R.id.settingsContainer);
                break;
            case "logout":
                Log.d("menu", "logout");
                // A logged-in user gets the full-screen login fragment flagged
                // isFromAccountLogoutMenu. Anyone else is sent to login(), which picks a sign-in
                // fragment instead.
                if (isLoggedIn) {
                    Login_FullScreenFragement loginFullScreenFragement = new Login_FullScreenFragement();
                    Bundle bun_acco_logout = new Bundle();
                    bun_acco_logout.putBoolean("isFromAccountLogoutMenu", true);
                    loginFullScreenFragement.setArguments(bun_acco_logout);
                    replaceFragments(loginFullScreenFragement, R.id.settingsContainer);
                } else {
                    login();
                }
                break;
            case "terms_service":
                Log.d("menu", "terms_service");
                replaceFragments(new TermsOfServiceFragment(), R.id.settingsContainer);
                break;
            case "delete_downloads":
                Log.d("menu", "delete_downloads");
                replaceFragments(new DeleteDownloadsFragment(), R.id.settingsContainer);
                break;
            case "my_downloads":
                Log.d("menu", "my_downloads");
                replaceFragments(new MyDownloadsFragments(), R.id.settingsContainer);
                break;
            case "my_fav_editions":
                Log.d("menu", "my_fav_editions");
                replaceFragments(new MyFavoriteEditionsFragment(), R.id.settingsContainer);
                break;
            case "my_fav_articles":
                Log.d("menu", "my_fav_articles");
                replaceFragments(new MyFavoriteArticlesFragment(), R.id.settingsContainer);
                break;
            case "my_fav_pages":
                Log.d("menu", "my_fav_pages");
                MyFavoritePagesFragment myFavoritePagesFragment = new MyFavoritePagesFragment();
                Bundle bundleMyPagesFav = new Bundle();
                bundleMyPagesFav.putBoolean("isFromAccount", true);
                myFavoritePagesFragment.setArguments(bundleMyPagesFav);
                replaceFragments(myFavoritePagesFragment, R.id.settingsContainer);

                break;
            case "account_info":
                Log.d("menu", "account_info");
                Login_FullScreenFragement loginFullScreenFragement = new Login_FullScreenFragement();
                Bundle bu_logout = new Bundle();
                bu_logout.putBoolean("isFromAccountLogoutMenu", true);
                loginFullScreenFragement.setArguments(bu_logout);
                replaceFragments(loginFullScreenFragement, R.id.settingsContainer);
                break;
            case "my_subscription":
                Log.d("menu", "my_subscription");
                Subscribe_Dailog fragment = new Subscribe_Dailog();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isNewSubscriptionUI", true);
                fragment.setArguments(bundle);
                replaceFragments(fragment, R.id.settingsContainer);
                break;
            case "my_personal_offers":
                Log.d("menu", "my_personal_offers");
                replaceFragments(new MyPersonalOffersFragment(), R.id.settingsContainer);
                break;
        }
    }

    public void getData() {
        // Offline, no request is made, and pushFilterArray and CoreConstant.categories keep
        // whatever they held.
        if (InternetUtility.isInternetAvailable(this)) {
            String catUrl = CoreConstant.API_BASE_KIOSK + "Categories.ashx?StoreKey=" + CoreConstant.storeKey + "&Type=1";
            Log.d("mytag", "getData:catUrl " + catUrl);
            new CommonAsyncTask(catUrl, new CommonAsyncTask.OnAsyncTaskComplete() {

                @Override
                public void onTaskComplete(String jsonString) {
                    // A null response is ignored and the previous data stays.
                    if (jsonString != null) {
                        List<MagazineFilterDto> catList = null;
                        try {
                            catList = parseFilterData(jsonString);
                            // parseFilterData returns null for malformed JSON; returning here
                            // keeps the old categories instead of clearing them.
                            if (catList == null) {
                                return;
                            }
                            // The array is rebuilt at the response's length and filled in step
                            // with pushFilterArray. For example, with three categories the array
                            // has length 3, and index 2 in both holds the third category and its
                            // Name.
                            CoreConstant.categories = new String[catList.size()];
                            pushFilterArray.clear();
                            for (int i = 0; i < catList.size(); i++) {
                                pushFilterArray.add(catList.get(i));
                                CoreConstant.categories[i] = catList.get(i).Name;
                            }
                            Log.e("mytag", " pushFilterArray.size() : " + pushFilterArray.size());
                            // The list view is looked up in this activity's whole view tree. It is
                            // null when no view with that id is attached, for example on any other
                            // page, and then the refresh is skipped.
                            RecyclerView shownFilters = findViewById(R.id.rv_push_filter);
                            if (shownFilters != null) {
                                shownFilters.getAdapter().notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }).execute();
        }

    }

    private void contactInformation() {
        if (InternetUtility.isInternetAvailable(this)) {
            // With no stored contact value, the contact HTML is requested from the server through
            // Settings, which answers in onSettingContactLoaded.
            if (CoreConstant.Contact.isEmpty()) {
                String url = CoreApiConstants.getSettingContact(CoreConstant.storeKey, "");
                Settings.startLoadingContact(url, this);
                // The dialog cannot be cancelled by the user; onSettingContactLoaded dismisses it,
                // or onResume when this screen hands over to the two-pane one.
                progressDialog.show();
                Log.e("SSD", "onClick: " + url);
            } else if (CoreConstant.Contact.contains("https://api.kiosk-service.example/Articles.ashx?call=contact")) {
                String url = CoreApiConstants.getSettingContact(CoreConstant.storeKey, "");
                Settings.startLoadingContact(url, this);
                progressDialog.show();
                Log.e("SSD", "onClick: " + url);
            } else {
                String loadWebUrl = "webview";
                String url = CoreConstant.Contact;
                boolean isContact = true;
                webview_call(loadWebUrl, url, isContact);
            }
        } else {
            // Offline, only an alert is shown and the container stays as it was.
            CommonUtility.showAlert(SettingServicesDetailActivity.this, getString(com.example.nmcore.R.string.no_internet_title), getString(com.example.nmcore.R.string.no_internet_message));
        }
    }

    /**
     * Opens an address in a WebViewFragment. The background comes from
     * CoreConstant.defaulteWebBgColor, whereas the fetched contact HTML in onSettingContactLoaded
     * uses R.color.webview_bg_color.
     */
    private void webview_call(String loadWebUrl, String url, boolean isContact) {
        WebViewFragment wv = new WebViewFragment();
        Bundle bu = new Bundle();
        bu.putString("loadWebUrl", loadWebUrl);
        bu.putInt("color", getResources().getColor(CoreConstant.defaulteWebBgColor));
        bu.putInt("textcolor", getResources().getColor(R.color.webview_text_color));
        bu.putString("url", url);
        bu.putBoolean("isContact", isContact);
        wv.setArguments(bu);
        replaceFragments(wv, R.id.settingsContainer);
    }

    /*
     * Callback from Settings when the contact data has been loaded
     * */
    @Override
    public void onSettingContactLoaded(SettingsContactDto settingsContactDto) {
        // Dismissed first so that the dialog closes even when the answer is missing or empty and
        // nothing is shown.
        progressDialog.dismiss();
        // Null or empty output adds no page, so the container keeps what it had; in the contact
        // flow that is nothing.
        if (settingsContactDto == null || settingsContactDto.contactOutput.equals("")) {
            return;
        }
        WebViewFragment wv = new WebViewFragment();
        Bundle bu = new Bundle();
        bu.putString("loadWebUrl", "contact");
        // A style block appended after the HTML sets h2 headings to 22px on tablets and 14px on
        // phones; the contact HTML itself is passed on as received.
        if (CommonUtility.isTablet(this)) {
            bu.putString("contact", settingsContactDto.contactOutput + "<style>\n    h2{font-size: 22px;}\n    </style>");
        } else {
            bu.putString("contact", settingsContactDto.contactOutput + "<style>\n    h2{font-size: 14px;}\n    </style>");
        }
        bu.putInt("color", getResources().getColor(R.color.webview_bg_color));
        bu.putInt("textcolor", getResources().getColor(R.color.webview_text_color));
        bu.putBoolean("isContact", true);
        wv.setArguments(bu);
        replaceFragments(wv, R.id.settingsContainer);
    }

    private void login() {
        // KIWIConstants.loginShow picks Login_Dailog_fragment when true and
        // MemberCode_Dailog_fragment when false.
        if (KIWIConstants.loginShow) {
            replaceFragments(new Login_Dailog_fragment(), R.id.settingsContainer);
        } else {
            replaceFragments(new MemberCode_Dailog_fragment(), R.id.settingsContainer);
        }
    }

    /**
     * Gson maps the JSON array onto MagazineFilterDto objects through a TypeToken, because a plain
     * List.class would lose the element type. Malformed JSON prints a stack trace and returns
     * null, and Gson also returns null for empty input, so callers must check the result as
     * getData does.
     */
    public static List<MagazineFilterDto> parseFilterData(String jsonInputData) throws JSONException {
        Gson gson = new Gson();
        try {
            Type listType = new TypeToken<List<MagazineFilterDto>>() {
            }.getType();
            return gson.fromJson(jsonInputData, listType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds rather than replaces: the new fragment goes on top of whatever the container holds and
     * earlier ones stay attached beneath it. No back-stack entry is recorded.
     */
    public void replaceFragments(Fragment fragment, int id) {
        Log.d("mytag", "replaceFragment: Detail:" + fragment.getClass());
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(id);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.left_in, R.anim.left_out);
        // Compares object identity with the container's current fragment. Every call in this class
        // passes a newly built fragment, so the add is skipped only when the very same instance is
        // passed again.
        if (currentFragment != fragment) {
            ft.add(id, fragment);
            // A kiosk answer can arrive after the screen has gone to the background.
            ft.commitAllowingStateLoss();
        } else {
            Log.d("mytag", "replaceFragments: Fragment Already Exist");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs; the fragments are left as they are, and the orientation is checked in
        // onResume instead.
        super.onConfigurationChanged(newConfig);
        Log.d("mytag", "onConfigurationChanged: SettingDetailActivity ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mOrientation = getResources().getConfiguration().orientation;
        Log.d("mytag", "onResume: SettingDetailActivity " + mOrientation);
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Set before the start so the two-pane state is already in place when that screen is
            // created. The option is forwarded so that screen opens the same page.
            ServiceAndSettingActivity.isTwoPane = true;
            Log.d("mytag", "Restarted:option " + option);
            Intent intent = new Intent(this, ServiceAndSettingActivity.class);
            intent.putExtra(EXTRA_SETTING_OPTION, option);
            startActivity(intent);
            // A contact load still under way leaves its dialog open; it goes with this screen.
            progressDialog.dismiss();
            finish();
        } else {
            Log.d("mytag", "onResume: Else:: BackStack" + getSupportFragmentManager().getBackStackEntryCount());
        }
    }
}
