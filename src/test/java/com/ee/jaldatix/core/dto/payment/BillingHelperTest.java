/*
 * Checks that BillingHelper.handlePurchases refuses a purchase whose signature does not verify,
 * which the test sees as the invalid-purchase toast. It builds a Purchase from order JSON and a
 * signature string, plus a BillingClient with an empty listener. It then reads Robolectric's
 * latest toast.
 */
package com.ee.jaldatix.core.dto.payment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.example.nmcore.R;
import com.jaldatix.storyboardKIWI.TestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class BillingHelperTest {

    @Test
    public void refusesAPurchaseWhoseSignatureDoesNotVerify() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // "publication4" is both the purchase's productId and the single product id handed to
        // handlePurchases.
        String json = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.example.KIWI\",\"productId\":\"publication4\","
                + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token\",\"acknowledged\":false}";
        Purchase purchase = new Purchase(json, "c2lnbmVkIGJ5IHNvbWVvbmUgZWxzZQ==");
        // The billing library's builder needs enablePendingPurchases before build(). The listener
        // does nothing because the outcome is read from the toast.
        BillingClient client = BillingClient.newBuilder(activity).setListener((result, purchases) -> { })
                .enablePendingPurchases().build();

        new BillingHelper().handlePurchases(activity, client, Collections.singletonList(purchase),
                Collections.singletonList("publication4"));

        // The expected text is the error string followed by exactly one space.
        assertEquals(activity.getString(R.string.error_invalid_purchase) + " ", ShadowToast.getTextOfLatestToast());
    }
}
