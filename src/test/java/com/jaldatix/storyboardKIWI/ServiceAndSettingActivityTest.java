/*
 * Robolectric tests for the service and settings menu in its one-pane form, where each option
 * starts SettingServicesDetailActivity, and in its sw600dp two-pane form, where the option fills
 * detailContainer beside the menu. OPTIONS maps each menu label to the fragment class it must
 * show. openEachOption taps every item of both menus, settles kiosk requests after each tap, and
 * leaves the lookup of the shown fragment to a function that each test supplies. The other tests
 * use KioskRule.holdAnswers and settle to time kiosk answers on the serial AsyncTask executor
 * against the background, landscape, recreation and back-press cases.
 */
package com.jaldatix.storyboardKIWI;

import static com.jaldatix.storyboardKIWI.KioskRule.settle;
import static com.jaldatix.storyboardKIWI.KioskRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ee.jaldatix.core.fragments.WebViewFragment;
import com.example.KIWI.R;
import com.jaldatix.storyboardKIWI.constants.KIWIConstants;
import com.jaldatix.storyboardKIWI.fragments.Login_Dailog_fragment;
import com.jaldatix.storyboardKIWI.fragments.Login_FullScreenFragement;
import com.jaldatix.storyboardKIWI.fragments.Subscribe_Dailog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import nl.jaldatix.activity.MyFavoritePagesFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class ServiceAndSettingActivityTest {
    /**
     * The map is keyed by the item's displayed text; the info-sliders and rate-app items are
     * checked separately and have no entry.
     */
    private static final Map<String, Class<? extends Fragment>> OPTIONS = new LinkedHashMap<>();

    static {
        OPTIONS.put("Contact", WebViewFragment.class);
        OPTIONS.put("Frequently asked questions", FAQFragmentServices.class);
        OPTIONS.put("Reading mode", ReadingModeFragment.class);
        OPTIONS.put("Push notifications", PushFilterFragmentServices.class);
        OPTIONS.put("Delete downloads", DeleteDownloadsFragment.class);
        OPTIONS.put("Restore purchases", RestorePurchasesFragment.class);
        OPTIONS.put("Terms of use", TermsOfServiceFragment.class);
        OPTIONS.put("Subscriptions", Subscribe_Dailog.class);
        OPTIONS.put("Personal offers", MyPersonalOffersFragment.class);
        OPTIONS.put("My downloads", MyDownloadsFragments.class);
        OPTIONS.put("Favourite editions", MyFavoriteEditionsFragment.class);
        OPTIONS.put("Favourite articles", MyFavoriteArticlesFragment.class);
        OPTIONS.put("Favourite pages", MyFavoritePagesFragment.class);
        OPTIONS.put("Account info", Login_FullScreenFragement.class);
        OPTIONS.put("Log in", Login_Dailog_fragment.class);
    }

    @Rule
    public final KioskRule kiosk = new KioskRule();

    @Before
    public void offerEveryJob() {
        CoreKIWIActivity.offerEveryJob(RuntimeEnvironment.getApplication());
    }

    /**
     * The isAccount extra chooses which menu is built; setup runs the activity through resume.
     */
    private static ServiceAndSettingActivity menu(boolean isAccount) {
        return Robolectric.buildActivity(ServiceAndSettingActivity.class, new Intent().putExtra("isAccount", isAccount)).setup().get();
    }

    /** Taps every item of both menus; each that the activity handles goes to open, which returns the fragment shown. */
    private static void openEachOption(java.util.function.BiFunction<ServiceAndSettingActivity, String, Fragment> open) throws Exception {
        // isAccount false gives the nine-item menu and true gives the eight-item menu, as the
        // count check below requires.
        for (boolean isAccount : new boolean[]{false, true}) {
            ServiceAndSettingActivity activity = menu(isAccount);
            // the two-pane settings menu loads the contact page at start, and each answer replaces the detail pane
            settle();
            LinearLayout items = activity.findViewById(R.id.ll_menu_items);
            assertEquals(isAccount ? 8 : 9, items.getChildCount());
            for (int i = 0; i < items.getChildCount(); i++) {
                TextView item = (TextView) items.getChildAt(i);
                // settle after each tap waits for the serial executor to pass every kiosk request
                // the tap began, then runs their main-thread callbacks.
                item.performClick();
                settle();
                String label = item.getText().toString();
                if (label.equals(activity.getString(R.string.info_sliders))) {
                    // The info-sliders item starts OnboardingActivity with three image entries.
                    Intent intro = shadowOf(activity).getNextStartedActivity();
                    assertEquals(OnboardingActivity.class.getName(), intro.getComponent().getClassName());
                    assertEquals(3, intro.getStringArrayListExtra("images").size());
                } else if (label.equals(activity.getString(R.string.rate_app))) {
                    // The rate-app item shows the feedback dialog fragment under the tag feedback
                    // instead of a detail fragment.
                    assertTrue(activity.getSupportFragmentManager().findFragmentByTag("feedback") instanceof DislikeFeedbackDialogFragment);
                } else {
                    Class<? extends Fragment> expected = OPTIONS.get(label);
                    // the subscriptions screen is left only once its kiosk answers have come
                    waitFor(() -> {
                        Fragment shown = open.apply(activity, label);
                        return expected.isInstance(shown) && (!(shown instanceof Subscribe_Dailog)
                                || shown.getView().<LinearLayout>findViewById(R.id.ll_login_subscription).getChildCount() == 2
                                && !ShadowDialog.getLatestDialog().isShowing());
                    });
                }
            }
        }
    }

    @Test
    public void onePaneMenusOpenEachOptionInTheDetailActivity() throws Exception {
        // waitFor calls open repeatedly, and getNextStartedActivity consumes the intent, so each
        // label's detail activity is built on the first call and reused from this map.
        Map<String, SettingServicesDetailActivity> details = new LinkedHashMap<>();
        openEachOption((activity, label) -> {
            if (!details.containsKey(label)) {
                Intent detail = shadowOf(activity).getNextStartedActivity();
                assertEquals(SettingServicesDetailActivity.class.getName(), detail.getComponent().getClassName());
                details.put(label, Robolectric.buildActivity(SettingServicesDetailActivity.class, detail).setup().get());
            }
            return details.get(label).getSupportFragmentManager().findFragmentById(R.id.settingsContainer);
        });
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void twoPaneMenusOpenEachOptionBesideTheMenu() throws Exception {
        // In two-pane mode the fragment is read from the menu activity's own detailContainer.
        openEachOption((activity, label) -> activity.getSupportFragmentManager().findFragmentById(R.id.detailContainer));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void twoPaneMenuKeepsTheDisableLoginSettingAndAContactAnswerThatComesInTheBackground() throws Exception {
        // The flag is static, so it is reset in finally to keep it from leaking into later tests;
        // while it is set, the two-pane menu must open on MyFavoriteArticlesFragment.
        KIWIConstants.disableLoginInAccountMenu = true;
        try {
            ServiceAndSettingActivity activity = menu(false);
            settle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.detailContainer) instanceof MyFavoriteArticlesFragment);
        } finally {
            KIWIConstants.disableLoginInAccountMenu = false;
        }
        // the contact answers come while the menus are in the background
        CountDownLatch background = KioskRule.holdAnswers();
        ActivityController<ServiceAndSettingActivity> menu = Robolectric.buildActivity(ServiceAndSettingActivity.class).setup().pause().stop();
        // The answers are released and run by settle while the menu is stopped; after resuming,
        // the detail pane must still hold the contact WebViewFragment.
        background.countDown();
        settle();
        menu.start().resume();
        assertTrue(menu.get().getSupportFragmentManager().findFragmentById(R.id.detailContainer) instanceof WebViewFragment);

        background = KioskRule.holdAnswers();
        // The same check runs for the detail activity opened on contact_info, whose fragment lives
        // in settingsContainer.
        ActivityController<SettingServicesDetailActivity> detail = Robolectric.buildActivity(SettingServicesDetailActivity.class,
                new Intent().putExtra("option", "contact_info")).setup().pause().stop();
        background.countDown();
        settle();
        detail.start().resume();
        assertTrue(detail.get().getSupportFragmentManager().findFragmentById(R.id.settingsContainer) instanceof WebViewFragment);
    }

    @Test
    @Config(qualifiers = "land")
    public void contactInLandscapeHandsOverToTheTwoPaneMenuAndClosesItsDialog() throws Exception {
        // The answers are held so that the contact page is still loading when the detail activity
        // starts.
        CountDownLatch loading = KioskRule.holdAnswers();
        SettingServicesDetailActivity detail = Robolectric.buildActivity(SettingServicesDetailActivity.class,
                new Intent().putExtra("option", "contact_info")).setup().get();
        // Under the land qualifier the detail activity finishes during setup, and its loading
        // dialog must already be closed.
        assertTrue(detail.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Releasing and settling lets the held answers arrive after the finish, and frees the
        // serial executor for the steps that follow.
        loading.countDown();
        settle();
    }

    @Test
    public void onePaneMenuOpensAnOptionOnceAcrossARecreation() throws Exception {
        // The faq option makes the one-pane menu start the detail activity during creation.
        ActivityController<ServiceAndSettingActivity> menu = Robolectric.buildActivity(ServiceAndSettingActivity.class,
                new Intent().putExtra("option", "faq")).setup();
        // ShadowApplication records activities started anywhere in the app, so the intent is read
        // from it rather than from the menu activity.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(SettingServicesDetailActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // After recreate no second start may be queued, so the option is handled once across the
        // saved state.
        menu.recreate();
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void personalOffersKeepOneOfEachAcrossARecreationAndCloseOnOneBack() throws Exception {
        ActivityController<SettingServicesDetailActivity> detail = Robolectric.buildActivity(SettingServicesDetailActivity.class,
                new Intent().putExtra("option", "my_personal_offers")).setup();
        settle();
        detail.recreate();
        settle();
        // After a recreate, each container must hold one child, not a copy added on every
        // creation.
        assertEquals(1, detail.get().<LinearLayout>findViewById(R.id.ll_my_personal_offers).getChildCount());
        assertEquals(1, detail.get().<LinearLayout>findViewById(R.id.ll_subscription_details).getChildCount());
        // A single back press must finish the detail activity.
        detail.get().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(detail.get().isFinishing());
    }
}
