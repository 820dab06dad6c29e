/*
 * Runs CoreKIWIActivity against KioskRule's kiosk server and follows user paths through it: the
 * launcher rows, the magazine detail, downloading, buying, vouchers, login and logout, member
 * codes, and removal of old downloads on start. Many values arrive from network answers, so most
 * checks wait with KioskRule.waitFor. openDetail is the shared step that taps a cover in the first
 * store row and waits until the detail lists two content entries. Disk space is registered before
 * each test. The download test adds RealSleepSystemClock so DownloadService's sleeps take real
 * time.
 */
package com.jaldatix.storyboardKIWI;

import static com.jaldatix.storyboardKIWI.KioskRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.ee.jaldatix.core.CoreChildActivity;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.utility.DownloadService;
import com.ee.jaldatix.core.utility.FileUtility;
import com.ee.jaldatix.core.utility.QueueHandler;
import com.ee.jaldatix.core.utility.RealSleepSystemClock;
import com.ee.jaldatix.core.utility.SharedPreferenceManager;
import com.example.KIWI.R;
import com.jaldatix.storyboardKIWI.constants.KIWIConstants;
import com.jaldatix.storyboardKIWI.fragments.Editiesfragment;
import com.jaldatix.storyboardKIWI.fragments.MagazineDetailFragmentKIWI;
import com.jaldatix.storyboardKIWI.fragments.Voucher_Positive_Dailog_fragment;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import nl.jaldatix.SPLib;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class CoreKIWIActivityTest {
    @Rule
    public final KioskRule kiosk = new KioskRule();

    @Before
    public void freeSpace() {
        // Gives the files directory 100000 blocks in total, free and available, so every test runs
        // with room on the simulated disk.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads the child at the given index of a LinearLayout, expecting that child to be a TextView
     * itself.
     */
    private static String text(LinearLayout list, int index) {
        return ((TextView) list.getChildAt(index)).getText().toString();
    }

    @Test
    public void launcherShowsStoreRowsAndATapOpensTheDetail() throws Exception {
        CoreKIWIActivity activity = Robolectric.buildActivity(CoreKIWIActivity.class).setup().get();
        // The first activity the launcher starts is onboarding, with three images.
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals(3, intro.getStringArrayListExtra("images").size());
        // The account menu opens the settings activity with isAccount set. The routes entry opens
        // CoreChildActivity.
        activity.findViewById(R.id.tv_account_menu).performClick();
        Intent menu = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceAndSettingActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("isAccount", false));
        activity.findViewById(R.id.tv_routes).performClick();
        assertEquals(CoreChildActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        LinearLayout rows = activity.findViewById(R.id.ll_edities_rows);
        // Waits for two store rows: the first with three covers and the second with one.
        waitFor(() -> rows.getChildCount() == 2 && rows.getChildAt(1).<RecyclerView>findViewById(R.id.rv_store_magazines).getChildCount() == 1
                && rows.getChildAt(0).<RecyclerView>findViewById(R.id.rv_store_magazines).getChildCount() == 3);
        assertEquals("KIWIEXTRA", text(rows.getChildAt(1), R.id.tv_store_title));
        assertNotNull(FileUtility.getStores(activity));
        RecyclerView first = rows.getChildAt(0).findViewById(R.id.rv_store_magazines);
        // The first cover of the first store is labelled with the download text.
        assertEquals(activity.getString(R.string.download), text(first.getChildAt(0), R.id.hlv_item_text_type));

        View detail = openDetail(activity, 0);
        LinearLayout contents = detail.findViewById(R.id.content_list_ll);
        assertEquals("KIWI Magazine January", text(detail, R.id.title_tv));
        assertEquals("The January edition: the harbour and the new season.", text(detail, R.id.magazine_detail_text).trim());
        assertTrue(text(contents.getChildAt(0), R.id.text).endsWith("Harbour opens its new quay"));
        assertEquals(activity.getString(R.string.download), text(detail, R.id.btn_download));
        // the detail's row of all editions shows its covers as the overview does
        View cover = detail.<LinearLayout>findViewById(R.id.listview_ll_detail).findViewById(R.id.list_item_hlv);
        // The cover in the detail's row of all editions must be exactly as wide as the overview's
        // first cover.
        assertEquals(first.getChildAt(0).findViewById(R.id.list_item_hlv).getWidth(), cover.getWidth());
        // Tapping the favourite icon stores magazine 1001 as a favourite.
        detail.findViewById(R.id.iv_add_fav).performClick();
        assertNotNull(FileUtility.getFavoriteMagazine(activity, 1001));
    }

    @Test
    public void startDeletesTheDownloadsOlderThanTheDeleteOption() {
        Context app = RuntimeEnvironment.getApplication();
        // The delete option is set to "WEEK" before the activity starts.
        new SPLib(app).getInstance().edit().putString(SPLib.Key.DELETE_DOWNLOADS_OPTION, "WEEK").commit();
        HashMap<String, MagazineDetailDto> downloaded = new HashMap<>();
        // Two downloads: one dated 2000-01-31 and one with the current saved date. They get ids 1
        // and 2 from the map's size.
        for (String date : new String[]{"2000-01-31", SharedPreferenceManager.getSavedDate(app)}) {
            MagazineDetailDto magazine = new MagazineDetailDto();
            magazine.id = downloaded.size() + 1;
            magazine.dowloadedDate = date;
            // mkdirs returning true proves each edition folder is newly created.
            assertTrue(new File(CoreConstant.getMagazineFolder(magazine.id)).mkdirs());
            downloaded.put(String.valueOf(magazine.id), magazine);
        }
        FileUtility.addDownloadedMagazine(app, downloaded);

        Robolectric.buildActivity(CoreKIWIActivity.class).setup();
        // After start, only the recent download "2" remains, and the folder of edition 1 is
        // deleted.
        assertEquals(Collections.singleton("2"), FileUtility.getDownloadedMagazine(app).keySet());
        assertFalse(new File(CoreConstant.getMagazineFolder(1)).exists());
        assertTrue(new File(CoreConstant.getMagazineFolder(2)).exists());
    }

    private static View shownDetail(CoreKIWIActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.kiwicontent_layout).getView();
    }

    /** Opens the detail of the cover at position in the first store's row and waits for its contents. */
    private static View openDetail(CoreKIWIActivity activity, int position) throws Exception {
        LinearLayout rows = activity.findViewById(R.id.ll_edities_rows);
        waitFor(() -> rows.getChildCount() > 0 && rows.getChildAt(0).<RecyclerView>findViewById(R.id.rv_store_magazines).getChildCount() == 3);
        // The main looper is idled after the tap so the fragment change runs before the detail is
        // read.
        rows.getChildAt(0).<RecyclerView>findViewById(R.id.rv_store_magazines).getChildAt(position).findViewById(R.id.list_item_hlv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View detail = shownDetail(activity);
        // The detail is done once its content list shows two entries.
        waitFor(() -> detail.<LinearLayout>findViewById(R.id.content_list_ll).getChildCount() == 2);
        return detail;
    }

    @Test
    public void leavingADetailBeforeItsContentsArriveKeepsTheOverview() throws Exception {
        CoreKIWIActivity activity = Robolectric.buildActivity(CoreKIWIActivity.class).setup().get();
        LinearLayout rows = activity.findViewById(R.id.ll_edities_rows);
        waitFor(() -> rows.getChildCount() > 0 && rows.getChildAt(0).<RecyclerView>findViewById(R.id.rv_store_magazines).getChildCount() == 3);
        // the kiosk's answers wait until the user has left the detail
        CountDownLatch left = KioskRule.holdAnswers();
        rows.getChildAt(0).<RecyclerView>findViewById(R.id.rv_store_magazines).getChildAt(0).findViewById(R.id.list_item_hlv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A title is shown before the held answers are released, so the detail is on screen when
        // back is pressed.
        waitFor(() -> !text(shownDetail(activity), R.id.title_tv).isEmpty());
        activity.onBackPressed();
        left.countDown();
        // settle lets the released answers arrive. The overview must still be shown, with no
        // NetworkChangeReceiver left registered.
        KioskRule.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.kiwicontent_layout) instanceof Editiesfragment);
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(registered -> registered.broadcastReceiver.getClass().getSimpleName().equals("NetworkChangeReceiver")));
    }

    @Test
    public void aDetailKeepsItsEditionWhenTheStoredListShrinksAndASearchedEditionStays() throws Exception {
        ActivityController<CoreKIWIActivity> app = Robolectric.buildActivity(CoreKIWIActivity.class).setup();
        CoreKIWIActivity activity = app.get();
        openDetail(activity, 2);
        // Cuts the stored list of store 0 to its first two editions while the third is open. Pause
        // and resume then make the detail run again.
        List<MagazineDetailDto> store = FileUtility.getmagazine(activity, 0);
        FileUtility.writemagazine(activity, store.subList(0, 2), 0);
        app.pause().resume();
        // The detail still shows the third edition, even though the stored list no longer holds
        // it.
        assertEquals("KIWI Members Special", text(shownDetail(activity), R.id.title_tv));

        // an edition opened from a search, with its contents stored and not downloaded
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.kiwicontent_layout, new MagazineDetailFragmentKIWI(store.get(2), true)).commitNow();
        // Idles the main looper so the replaced fragment is created and bound before its views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View searched = shownDetail(activity);
        assertEquals("KIWI Members Special", text(searched, R.id.title_tv));
        // Tapping a content entry of this edition opens a dialog.
        searched.<LinearLayout>findViewById(R.id.content_list_ll).getChildAt(0).findViewById(R.id.text).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(shadows = RealSleepSystemClock.class)
    public void downloadQueuesTheEditionAndTheFinishedDownloadOpensTheReader() throws Exception {
        // The clock shadow is armed here and stopped at the end of the test, so the service's
        // sleeps end with it.
        RealSleepSystemClock.start();
        CoreKIWIActivity activity = Robolectric.buildActivity(CoreKIWIActivity.class).setup().get();
        View detail = openDetail(activity, 0);
        Button download = detail.findViewById(R.id.btn_download);
        download.performClick();
        // The download tap puts edition 1001 in the shared queue straight away.
        assertTrue(QueueHandler.shared.checkIfMagazineIDFoundInQueue(1001));
        // The loader opens the "downloadManager" dialog. Its first queued row shows the title and
        // 0%.
        detail.findViewById(R.id.loader).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View queue = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("downloadManager")).getView();
        assertEquals("KIWI Magazine January\n0%", text(queue.<LinearLayout>findViewById(R.id.ll_queued_downloads), 0));

        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        // Runs the service the activity started. The button's label turns to the read text once
        // the download completes.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        waitFor(() -> download.getText().toString().equals(activity.getString(R.string.read)));
        assertFalse(QueueHandler.shared.checkIfMagazineIDFoundInQueue(1001));

        download.performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        // Pops started activities until the MuPDF reader shows up. It must be opened for edition
        // 1001.
        while (!reader.getComponent().getClassName().equals(MuPDFActivity.class.getName())) {
            reader = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(1001L, reader.getLongExtra("MAGAZINEID", 0));
        RealSleepSystemClock.stop();
    }

    @Test
    public void buyingAPaidEditionStartsTheBillingClient() throws Exception {
        CoreKIWIActivity activity = Robolectric.buildActivity(CoreKIWIActivity.class).setup().get();
        View detail = openDetail(activity, 1);
        Button buy = detail.findViewById(R.id.btn_download);
        // A paid edition's button shows the buy text followed by a space and more text.
        assertTrue(buy.getText().toString(), buy.getText().toString().startsWith(activity.getString(R.string.buy) + " "));
        buy.performClick();
        assertNotNull(CoreKIWIActivity.billingClient);
        // The static billingClient is created by the tap but is not ready.
        assertFalse(CoreKIWIActivity.billingClient.isReady());
        // without a store on the device the billing setup fails, and the purchase error frees the button again
        waitFor(buy::isClickable);
        // The toast starts with the failure text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.failure_please_try_again_later)));
    }

    @Test
    public void aVoucherCodeClaimsThePaidEdition() throws Exception {
        CoreKIWIActivity activity = Robolectric.buildActivity(CoreKIWIActivity.class).setup().get();
        View detail = openDetail(activity, 1);
        View claim = detail.findViewById(R.id.textView16);
        // The voucher claim link is waited for because it shows only after the detail has loaded.
        waitFor(() -> claim.getVisibility() == View.VISIBLE);
        claim.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login_dialog")).getView();
        EditText code = dialog.findViewById(R.id.et_voucher_code);
        code.setText("NO-SUCH-CODE");
        dialog.findViewById(R.id.btn_voucher_claim).performClick();
        // An unknown code makes the voucher error visible.
        waitFor(() -> dialog.findViewById(R.id.tv_voucher_error).getVisibility() == View.VISIBLE);
        code.setText("KIWI-FREE-1002");
        dialog.findViewById(R.id.btn_voucher_claim).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("login_dialog") instanceof Voucher_Positive_Dailog_fragment);
        // The second recorded voucher call, the valid code, has status "true".
        assertEquals("true", kiosk.server().recorded("voucher").get(1).get("status"));

        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login_dialog")).getView().findViewById(R.id.btn_voucher_ok).performClick();
        RecyclerView first = activity.<LinearLayout>findViewById(R.id.ll_edities_rows).getChildAt(0).findViewById(R.id.rv_store_magazines);
        String download = activity.getString(R.string.download);
        // After the dialog is closed, the cover in the overview and the detail's button both
        // change to the download text.
        waitFor(() -> download.equals(text(first.getChildAt(1), R.id.hlv_item_text_type)) && download.equals(text(shownDetail(activity), R.id.btn_download)));
        shownDetail(activity).findViewById(R.id.btn_download).performClick();
        assertTrue(QueueHandler.shared.checkIfMagazineIDFoundInQueue(1002));
        // The queued edition is removed so the shared queue starts empty for later tests.
        QueueHandler.shared.removeFromQueue();
    }

    @Test
    public void loginUpdatesTheDetailAndLogoutUndoesIt() throws Exception {
        CoreKIWIActivity activity = Robolectric.buildActivity(CoreKIWIActivity.class).setup().get();
        View detail = openDetail(activity, 2);
        Button button = detail.findViewById(R.id.btn_download);
        // The third edition asks for a login before download.
        assertEquals(activity.getString(R.string.download_login), button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View login = activity.getSupportFragmentManager().findFragmentById(R.id.kiwicontent_layout).getView();
        ((EditText) login.findViewById(R.id.et_user_name)).setText("reader@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // A wrong password makes the login error visible.
        waitFor(() -> login.findViewById(R.id.tv_login_error).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.et_password)).setText("kiwi123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> SharedPreferenceManager.loggedIn(activity));
        // After login the detail stays in place, and its button changes to the after-login text.
        waitFor(() -> button.getText().toString().equals(activity.getString(R.string.no_subsciption_after_login)));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.kiwicontent_layout) instanceof MagazineDetailFragmentKIWI);

        // Logging out through the settings activity shows the logged-in user first, then clears
        // the login and finishes the activity. The detail's button then goes back to the login
        // text.
        SettingServicesDetailActivity account = Robolectric.buildActivity(SettingServicesDetailActivity.class,
                new Intent().putExtra("option", "logout")).setup().get();
        View logout = account.getSupportFragmentManager().findFragmentById(R.id.settingsContainer).getView();
        waitFor(() -> text(logout, R.id.tv_account_user).equals(activity.getString(R.string.logged_user, "reader@example.com")));
        logout.findViewById(R.id.btn_logout).performClick();
        assertFalse(SharedPreferenceManager.loggedIn(activity));
        assertTrue(account.isFinishing());
        waitFor(() -> button.getText().toString().equals(activity.getString(R.string.download_login)));
    }

    @Test
    public void memberCodeLoginAndTheSubscriptionsOfTheKiosk() throws Exception {
        CoreKIWIActivity activity = Robolectric.buildActivity(CoreKIWIActivity.class).setup().get();
        // With loginShow false, the login form hides the password field and takes a member code
        // instead.
        KIWIConstants.loginShow = false;
        activity.callLogin();
        shadowOf(Looper.getMainLooper()).idle();
        View login = activity.getSupportFragmentManager().findFragmentById(R.id.kiwicontent_layout).getView();
        assertEquals(View.GONE, login.findViewById(R.id.et_password).getVisibility());
        ((EditText) login.findViewById(R.id.et_member_code)).setText("MEMBER-2025");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> SharedPreferenceManager.loggedIn(activity));
        // The member code logs in as user id "2".
        assertEquals("2", SharedPreferenceManager.getUserID(activity));

        View detail = openDetail(activity, 0);
        detail.findViewById(R.id.btn_subscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View subscribe = activity.getSupportFragmentManager().findFragmentByTag("subscribe_dialog").getView();
        LinearLayout subscriptions = subscribe.findViewById(R.id.ll_login_subscription);
        // The subscribe dialog lists two subscriptions from the kiosk, the first titled "Monthly".
        waitFor(() -> subscriptions.getChildCount() == 2);
        assertEquals("Monthly", text(subscriptions.getChildAt(0), R.id.tv_subscription_title));
        // The user text becomes the logged_user string for the account name the test expects.
        waitFor(() -> text(subscribe, R.id.login_username).equals(activity.getString(R.string.logged_user, "editor@example.com")));
    }
}
