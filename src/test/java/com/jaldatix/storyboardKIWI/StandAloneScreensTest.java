/*
 * Robolectric tests for standalone screens: the settings detail screens, which
 * SettingServicesDetailActivity picks by its "option" extra, the push-filter list that talks to
 * the kiosk server, the terms page, the onboarding intro and the route list. Each test runs under
 * KioskRule, which provides the server whose requests are read back with
 * kiosk.server().recorded(...) and the waitFor and settle helpers used to wait for background
 * work. The tests change two static settings, and the @After method puts both back to fixed values
 * so the next test starts from the same state.
 */
package com.jaldatix.storyboardKIWI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ee.jaldatix.core.CoreChildActivity;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;
import com.example.KIWI.R;
import com.jaldatix.storyboardKIWI.constants.KIWIConstants;
import com.jaldatix.storyboardKIWI.fragments.RouteDetailFragment;
import com.jaldatix.storyboardKIWI.fragments.RouteListFragment;
import com.jaldatix.storyboardKIWI.network.APIClient;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import nl.jaldatix.SPLib;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class StandAloneScreensTest {
    @Rule
    public final KioskRule kiosk = new KioskRule();

    @After
    public void resetSettings() {
        // These are static fields, so a value set here, such as "WEEK" from the delete-downloads
        // test or the terms URL, could otherwise carry over into later tests in the same process.
        KIWIConstants.deleteDownloadsSetting = "NEVER";
        CoreConstant.Term_and_condition_url = "";
    }

    /**
     * The "option" extra chooses which setting screen opens. setup() takes the activity through
     * create, start and resume, and idling the main looper runs the work it posted, so the views
     * are filled before the caller reads them.
     */
    private static SettingServicesDetailActivity openSetting(String option) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingServicesDetailActivity.class).putExtra("option", option);
        SettingServicesDetailActivity activity = Robolectric.buildActivity(SettingServicesDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void settingsStoreTheReadingModeAndTheDeleteOption() {
        SettingServicesDetailActivity activity = openSetting("reading_mode");
        RadioGroup modes = activity.findViewById(R.id.rg_reading_mode);
        // On this first open, PDF is expected to be the checked reading mode.
        assertEquals(R.id.rb_reading_pdf, modes.getCheckedRadioButtonId());
        activity.findViewById(R.id.rb_reading_text).performClick();
        // Picking the text mode stores the text-display string under the preference key "PDF",
        // which is the key the screen uses.
        assertEquals(activity.getString(R.string.reading_mode_text_display), new SPLib(activity).getPref("PDF"));

        activity = openSetting("delete_downloads");
        RadioGroup options = activity.findViewById(R.id.rg_delete_downloads);
        // The radio buttons are found by their tag, so "WEEK" must be both the tag and the stored
        // value.
        options.findViewWithTag("WEEK").performClick();
        assertEquals("WEEK", KIWIConstants.deleteDownloadsSetting);
        assertEquals("WEEK", new SPLib(activity).getPref(SPLib.Key.DELETE_DOWNLOADS_OPTION));
    }

    /**
     * Waits until all three filter rows are bound before reading one, because the list is filled
     * from a server reply. Row 1 is the second row.
     */
    private static CompoundButton pushSwitch(RecyclerView list, int row) throws Exception {
        KioskRule.waitFor(() -> list.getChildCount() == 3);
        return list.getChildAt(row).findViewById(R.id.switch2);
    }

    @Test
    public void pushFilterKeepsAToggleAtTheKioskForBothMenus() throws Exception {
        RecyclerView list = openSetting("push_filter").findViewById(R.id.rv_push_filter);
        assertFalse(pushSwitch(list, 1).isChecked());
        // The OkHttpClient behind the Retrofit instance is used only to count running calls.
        // Waiting for zero lets the initial load finish, so the click below does not race it.
        Dispatcher requests = ((OkHttpClient) APIClient.getRetrofit().callFactory()).dispatcher();
        KioskRule.waitFor(() -> requests.runningCallsCount() == 0);
        pushSwitch(list, 1).performClick();
        KioskRule.waitFor(() -> requests.runningCallsCount() == 0);
        // The last recorded "pushfilters" request carries every toggle in its "filters" parameter.
        // Row 1 is the store with ID 2, which the click turned on.
        List<Map<String, String>> sent = kiosk.server().recorded("pushfilters");
        assertTrue(sent.get(sent.size() - 1).get("filters").contains("{\"StoreID\":2,\"Enabled\":true}"));

        // A fresh screen loads its state again, so a checked row 1 shows that the server kept the
        // toggle.
        assertTrue(pushSwitch(openSetting("push_filter").findViewById(R.id.rv_push_filter), 1).isChecked());
        // The sw600dp qualifier selects the wide layout, in which the settings menu hosts the
        // push-filter list itself (rv_push_filter is found in the menu activity).
        RuntimeEnvironment.setQualifiers("sw600dp");
        CoreKIWIActivity.offerEveryJob(RuntimeEnvironment.getApplication());
        ServiceAndSettingActivity menu = Robolectric.buildActivity(ServiceAndSettingActivity.class).setup().get();
        KioskRule.settle();
        ViewGroup items = menu.findViewById(R.id.ll_menu_items);
        // Clicks the menu entry whose text is the push-filter title. Every child is cast to
        // TextView, so a child of any other type would make the test fail.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(menu.getString(R.string.push_filter_title))) {
                items.getChildAt(i).performClick();
            }
        }
        KioskRule.settle();
        assertTrue(pushSwitch(menu.findViewById(R.id.rv_push_filter), 1).isChecked());
    }

    @Test
    public void termsOfServiceShowTheTermsPage() {
        // Must be set before the screen opens; the @After method clears it again.
        CoreConstant.Term_and_condition_url = "http://localhost/terms";
        SettingServicesDetailActivity activity = openSetting("terms_service");
        // The WebView is the first child added to fl_terms_container. Its shadow records the URL
        // handed to it without loading anything.
        WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.fl_terms_container)).getChildAt(0);
        assertEquals("http://localhost/terms", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void introShowsAPagePerImageAndIsNotShownAgain() {
        // The pages come from the intro_images resource array; the count check below expects three
        // entries.
        ArrayList<String> images = new ArrayList<>(Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.intro_images)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnboardingActivity.class).putStringArrayListExtra("images", images);
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // instantiateItem creates the fragment for page 0. Its root view is expected to be an
        // ImageView that already has an image.
        assertNotNull(((ImageView) ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView()).getDrawable());

        // Tapping textView3 closes the intro: the "shown" flag is stored as true and the activity
        // finishes, which is what keeps the intro from opening again.
        activity.findViewById(R.id.textView3).performClick();
        assertTrue(SharedPreferenceManager.get_ShowIntro(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void routeListFromTheKioskOpensALocationAndDirections() throws Exception {
        // host is a helper from FavouritesAndDownloadsTest that places the fragment in a
        // CoreChildActivity.
        CoreChildActivity activity = FavouritesAndDownloadsTest.host(new RouteListFragment());
        ListView list = activity.findViewById(R.id.lv_routes);
        // The kiosk answers with two routes; rows appear only after that reply is bound.
        KioskRule.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Harbour walk", ((TextView) list.getChildAt(0).findViewById(R.id.route_list_title)).getText().toString());
        // a row recycled for the route without telephone or e-mail shows none
        View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals("", ((TextView) recycled.findViewById(R.id.listview_telephone)).getText().toString());
        assertEquals("", ((TextView) recycled.findViewById(R.id.listview_email)).getText().toString());

        // The first icon of the row starts a directions intent whose data ends with the route's
        // coordinates as destination.
        list.getChildAt(0).findViewById(R.id.routeitem_t1).performClick();
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertTrue(directions.getDataString().contains("&destination=52.3676,4.9041"));

        // Tapping the row replaces the content of core_container_fl with a RouteDetailFragment.
        // Idling runs that transaction before the fragment is looked up.
        list.getChildAt(0).findViewById(R.id.listview_item_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.core_container_fl) instanceof RouteDetailFragment);
        assertEquals("Harbour walk", ((TextView) activity.findViewById(R.id.tv_route_detail_title)).getText().toString());
    }
}
