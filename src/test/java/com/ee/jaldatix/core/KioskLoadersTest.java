/*
 * Runs the core loaders against the test kiosk server held by KioskRule and checks what each hands
 * back on the main thread: magazines, tables of contents, prices (called directly and through
 * GetPriceService), vouchers, subscriptions, login and user detail, contact settings, ads and the
 * FAQ. The second test checks the answers for an unknown id and, once the server is stopped, what
 * each loader falls back to: null results, a price of "-1" and no downloaded file. result() turns
 * each callback-style loader into a blocking call.
 */
package com.ee.jaldatix.core;

import static com.jaldatix.storyboardKIWI.KioskRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.ee.jaldatix.core.constants.CoreApiConstants;
import com.ee.jaldatix.core.constants.CoreConstant;
import com.ee.jaldatix.core.dto.ad.AdDTO;
import com.ee.jaldatix.core.dto.ad.AdManager;
import com.ee.jaldatix.core.dto.article.Article;
import com.ee.jaldatix.core.dto.article.MagazineDetailcontentDto;
import com.ee.jaldatix.core.dto.magazine.Magazine;
import com.ee.jaldatix.core.dto.magazine.MagazineDetailDto;
import com.ee.jaldatix.core.dto.magazine.Voucher;
import com.ee.jaldatix.core.dto.payment.LoginDto;
import com.ee.jaldatix.core.dto.payment.Subscription;
import com.ee.jaldatix.core.dto.payment.SubscriptionDto;
import com.ee.jaldatix.core.dto.payment.UserDetailDto;
import com.ee.jaldatix.core.dto.settings.Settings;
import com.ee.jaldatix.core.dto.settings.SettingsContactDto;
import com.ee.jaldatix.core.task.CommonAsyncTask;
import com.ee.jaldatix.core.utility.GetPriceService;
import com.jaldatix.storyboardKIWI.KioskRule;
import com.jaldatix.storyboardKIWI.TestApplication;
import com.jaldatix.storyboardKIWI.model.FAQModel;
import com.jaldatix.storyboardKIWI.network.APIClient;
import com.jaldatix.storyboardKIWI.service.APIService;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import nl.jaldatix.utility.BaseFileUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class KioskLoadersTest {
    /**
     * A sentinel distinct from every callback value, so a loader that delivers null still counts
     * as finished.
     */
    private static final Object NONE = new Object();
    @Rule
    public final KioskRule kiosk = new KioskRule();
    private final Context app = RuntimeEnvironment.getApplication();
    private final String device = CoreApiConstants.getDeviceId(app);

    /** What a loader hands its listener on the main thread (null included). */
    @SuppressWarnings("unchecked")
    private static <T> T result(Consumer<Consumer<T>> load) throws InterruptedException {
        AtomicReference<Object> box = new AtomicReference<>(NONE);
        load.accept(box::set);
        waitFor(() -> box.get() != NONE);
        // The cast is unchecked: the caller's target type picks T, so a wrong type fails only
        // where the value is used.
        return (T) box.get();
    }

    /**
     * Drives GetPriceService by hand: it builds the service, calls onStartCommand with the intent,
     * and waits for the reply message on the main looper.
     */
    private MagazineDetailDto priceFromService(long id) throws InterruptedException {
        MagazineDetailDto dto = new MagazineDetailDto();
        dto.id = id;
        Bundle data = result(l -> {
            Intent intent = new Intent(app, GetPriceService.class)
                    .putExtra("messenger", new Messenger(new Handler(Looper.getMainLooper(), m -> {
                        l.accept(m.getData());
                        return true;
                    })))
                    .putExtra("magazine_position", -1).putExtra("download_object", dto).putExtra("id", 7).putExtra("imgid", 8);
            Robolectric.buildService(GetPriceService.class, intent).create().get().onStartCommand(intent, 0, 1);
        });
        assertEquals(7, data.getInt("id"));
        assertEquals(8, data.getInt("imgid"));
        return (MagazineDetailDto) data.getSerializable("download_object");
    }

    @Test
    public void loadersReturnWhatTheKioskHolds() throws Exception {
        // Passes the list on only when the callback carries the requested index 2; any other index
        // yields null, and the id check below then fails.
        List<MagazineDetailDto> magazines = result(l -> Article.startLoadingArticles_returnThread(
                CoreApiConstants.getMagazines("KIWI"), 2, (list, index) -> l.accept(index == 2 ? list : null)));
        assertEquals(1002, magazines.get(1).id);
        assertEquals("2.99", magazines.get(1).price);
        List<MagazineDetailcontentDto> toc = result(l -> Article.startLoadingmagazine_contentlistThread(
                CoreApiConstants.getarticlelist(1001), (list, id) -> l.accept(id == 1001 ? list : null), 1001));
        assertEquals("Ten questions for the coach", toc.get(1).title);
        // Magazine 1002 is priced 2.49 here, unlike the 2.99 in the magazine list, and the service
        // path must give the same 2.49.
        assertEquals("2.49", result(l -> Magazine.getMagazinePriceUsingThreadQueue(app, "KIWI", 1002, null, (price, d) -> l.accept(price))));
        assertEquals("2.49", priceFromService(1002).newPrice);
        assertTrue(this.<Voucher>result(l -> Magazine.startLoadingVouchers(
                CoreApiConstants.getCheckVoucherURL("KIWI", app, "1002"), l::accept)).isVaucherIsPositive());

        List<SubscriptionDto> subscriptions = result(l -> Subscription.startLoadingSubscriptions(CoreApiConstants.getSubscriptionUrl("KIWI", device), l::accept));
        assertEquals("Monthly", subscriptions.get(0).subscriptionTitle);
        assertEquals(601, subscriptions.get(0).options.get(0).id);
        // Subscribing user 501 to option 601 must set isInUse on a freshly loaded subscription
        // list, so the server keeps that state between calls.
        assertTrue(this.<LoginDto>result(l -> Subscription.subscribeMagazine(
                CoreApiConstants.getMagazineSubscribeUrl(app, "KIWI", 501, 601L, "Ann", "Reader"), l::accept)).status);
        assertTrue(this.<List<SubscriptionDto>>result(l -> Subscription.startLoadingSubscriptions(
                CoreApiConstants.getSubscriptionUrl("KIWI", device), l::accept)).get(0).isInUse);
        // Before login the user detail comes back null; after the login task it carries the
        // logged-in email, so later calls for this device see the login.
        assertNull(result(l -> Subscription.startLoadingUserDetail(CoreApiConstants.getLoggedinUrl("KIWI", device), l::accept)));
        result(l -> new CommonAsyncTask(CoreApiConstants.getLoginUrl("KIWI", app, "reader@example.com", "kiwi123"), l::accept).execute());
        assertEquals("reader@example.com", this.<UserDetailDto>result(l -> Subscription.startLoadingUserDetail(
                CoreApiConstants.getLoggedinUrl("KIWI", device), l::accept)).email);

        assertTrue(this.<SettingsContactDto>result(l -> Settings.startLoadingContact(
                CoreApiConstants.getSettingContact("KIWI", ""), l::accept)).contactOutput.contains("<h2>Contact</h2>"));
        // The single ad returned is for screen 7, and the loader also stores an ad with the same
        // link under the Category_ad key, read back through BaseFileUtility.
        List<AdDTO> ads = result(l -> AdManager.loadAdsLateExtended("category=News&categorytype=2&screen", "7", l::accept));
        assertEquals(1, ads.size());
        assertEquals(7, ads.get(0).ScreenINT);
        assertEquals(ads.get(0).LinkUrl, ((AdDTO) BaseFileUtility.readObject(app, "Category_ad")).LinkUrl);
        // The FAQ is fetched synchronously with Retrofit's execute, so no main-thread callback is
        // involved.
        List<FAQModel> faq = APIClient.getRetrofit().create(APIService.class).getFaq("faq", "KIWI", device).execute().body();
        assertEquals("How do I download an edition?", faq.get(0).question);
    }

    @Test
    public void errorsAndAnUnreachableKioskTakeTheCallersErrorPaths() throws Exception {
        // For the unknown id 4242 the content list comes back null and the price comes back as
        // "-1".
        assertNull(result(l -> Article.startLoadingmagazine_contentlistThread(CoreApiConstants.getarticlelist(4242), (list, id) -> l.accept(list), 4242)));
        assertEquals("-1", result(l -> Magazine.getMagazinePriceUsingThread(app, "KIWI", 4242, null, (price, d) -> l.accept(price))));

        // Stopping the server makes every later request fail to connect.
        kiosk.server().stop();
        AtomicReference<List<MagazineDetailDto>> magazines = new AtomicReference<>();
        Article.startLoadingArticles_returnThread(CoreApiConstants.getMagazines("KIWI"), 0, (list, index) -> magazines.set(list));
        assertNull(result(l -> Magazine.startLoadingVouchers(CoreApiConstants.getCheckVoucherURL("KIWI", app, "1002"), l::accept)));
        assertNull(magazines.get());
        // The price service also answers "-1" when the kiosk is down, while still echoing the id
        // markers.
        assertEquals("-1", priceFromService(1002).newPrice);
        // The preview PDF is absent before the attempt, and downloadToFile returns null rather
        // than a file when the server cannot be reached.
        assertFalse(new File(CoreConstant.getMagazineFolder(), "1001_preview.pdf").exists());
        assertNull(com.ee.jaldatix.core.utility.InternetUtility.downloadToFile(
                CoreApiConstants.getMagazinePdfPreviewUrl(1001), CoreConstant.getMagazineFolder(), true));
    }
}
