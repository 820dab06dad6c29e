/*
 * Wraps Play Billing calls for an Android activity. The two initiate methods query product details
 * asynchronously and launch the purchase flow for the first match. The handle methods walk
 * purchase lists, check each PURCHASED entry through verifyValidSignature, then either consume it
 * (one-time products) or acknowledge it, and report each state with toasts. The BillingClient is
 * passed in on every call rather than held, so the caller owns its connection. The only shared
 * state is the context field: handleSubscriptions and handleSinglePurchase read it without setting
 * it, so initiateSubsctiptions, initiatePurchases or handlePurchases must have run first on the
 * same instance.
 */
package com.ee.jaldatix.core.dto.payment;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ee.jaldatix.core.Core;
import com.example.nmcore.R;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
   /**
    * Holds the activity most recently passed to initiateSubsctiptions, initiatePurchases or
    * handlePurchases, and stays null until one of them runs. handleSubscriptions and
    * handleSinglePurchase read it for toasts and string lookups.
    */
   Activity context;

    /**
     * Starts a subscription purchase. It checks the SUBSCRIPTIONS feature synchronously, then
     * queries SUBS details for a fixed SKU list and launches the billing flow from the callback.
     * The subsciptionID argument is not read; the SKU queried is always the literal added to
     * skuList.
     */
    public void initiateSubsctiptions(final Activity activity,BillingClient client,String subsciptionID)
    {
        this.context = activity;
        Log.d("billing", "initiateSubscriptions: ");
        // Used only in the not-found toast text. The query uses the separate literal added to
        // skuList below, so both must be changed together.
        final String SKU = "subscription_monthly";

        List<String> skuList = new ArrayList<> ();
        skuList.add("subscription_monthly");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        // A non-OK code here goes straight to the not-supported toast, and no details query is
        // sent.
        BillingResult billingResult = client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){

            // The listener runs later, after this method has returned. activity is final so the
            // callback can launch the flow and show toasts with it.
            client.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            // Process the result.
                            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                                // An OK response can still carry a null or empty list when the
                                // store knows no such SKU, so both cases are checked before
                                // get(0).
                                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                    Log.d("billing", "initiateSubsctiptions: skuDetailsList::" + skuDetailsList);

                                    // Only the first returned detail is used, which matches the
                                    // single SKU in the request.
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetailsList.get(0))
                                            .build();
                                    // The result of launchBillingFlow is ignored. The purchase
                                    // outcome arrives later through the purchases-updated listener
                                    // the client was built with, not here.
                                    client.launchBillingFlow(activity, flowParams);
                                    Log.d("billing", "initiateSubsctiptions: Found Success");
                                } else {
                                    Log.d("billing", "initiateSubsctiptions: Not Found " + SKU );
                                    Toast.makeText(activity, activity.getString(R.string.subscribe_item)+" "+SKU+" "+activity.getString(R.string.not_found), Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {
                                Log.d("billing", "initiateSubsctiptions: Error");
                                Toast.makeText(activity, " " + activity.getString(R.string.error) + " " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
        else
        {
            Toast.makeText(activity, activity.getString(R.string.subscription_not_supported), Toast.LENGTH_SHORT).show();

        }



    }
    /**
     * Starts a one-time (INAPP) purchase for PRODUCT_ID by querying its details asynchronously
     * and, if they are found, launching the billing flow. Unlike the subscription path there is no
     * feature check, and the requested id is used directly in the query.
     */
    public void initiatePurchases(final Activity activity,BillingClient billingClient,String PRODUCT_ID)
    {
        context = activity;
        Log.d("billing", "initiatePurchase: ");
        // A final copy so the anonymous listener can capture the id for the not-found message.
        final String finalPRODUCT_ID = PRODUCT_ID;
        List<String> skuList = new ArrayList<> ();
        skuList.add(PRODUCT_ID);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        Log.d("billing", "onSkuDetailsResponse: " + skuDetailsList);
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            Log.d("billing", "onSkuDetailsResponse: Response OK "+ skuDetailsList);

                            if(skuDetailsList != null && skuDetailsList.size() > 0){
                                // If building the params or launching the flow throws, the
                                // exception is logged and the callback ends without a toast, so
                                // the user sees nothing in that case.
                                try
                                {
                                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetailsList.get(0))
                                            .build();
                                    Log.d("billing", "onSkuDetailsResponse: Success..!  ");
                                    billingClient.launchBillingFlow(activity, flowParams);
                                }
                                catch (Exception e)

                                {
                                    Log.d("billing", "onSkuDetailsResponse: EXC:" + e);
                                    e.printStackTrace();
                                    return;
                                }



                            }else{
                                Log.d("billing", "onSkuDetailsResponse: Not Found " + finalPRODUCT_ID);
                                // This branch reads the context field rather than the captured
                                // activity. The two are the same unless another call on this
                                // instance changed the field before the callback ran.
                                Toast.makeText(activity, context.getString(R.string.subscribe_item)+" "+finalPRODUCT_ID+" "+context.getString(R.string.not_found), Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Log.d("billing", "onSkuDetailsResponse:Error "+billingResult.getDebugMessage());
                            Toast.makeText(activity, " "+context.getString(R.string.error)+" "+billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });


    }


    /**
     * Processes a batch of one-time purchases. Each purchase whose first SKU appears in
     * purchaseItemIDs is verified. If it is PURCHASED, valid and not yet acknowledged, it is
     * consumed, which lets the item be bought again. Purchases whose first SKU is not in the list
     * are skipped without any message.
     */
    public void handlePurchases(final Activity activity, BillingClient client, List<Purchase> purchases,List<String> purchaseItemIDs)
    {

        this.context = activity;
        Log.d("billing", "handlePurchases: ");
        // A null or empty list only logs and does nothing else.
        if((purchases != null) && (purchases.size() > 0)) {
            for (Purchase purchase : purchases) {
                // Only the first SKU of a purchase is matched. For example, with purchaseItemIDs
                // [a, b] and a purchase whose SKUs are [b], index is 1 and the later toasts name
                // b.
                final int index = purchaseItemIDs.indexOf(purchase.getSkus().get(0));
                if (index > -1) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        final boolean signatureValid = verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature());
                        if (signatureValid) {
                            Log.d("mytag", "handlePurchases: Valid Purchase.. ");

                            // Purchases already acknowledged get no consume request; only
                            // unacknowledged ones are sent to consumeAsync.
                            if (!purchase.isAcknowledged()) {
                                ConsumeParams consumeParams =
                                        ConsumeParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                // index is captured as final so the callback can name the item. A
                                // failed consume produces no toast or log.
                                ConsumeResponseListener listener = new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(BillingResult billingResult, String outToken) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            Toast.makeText(activity, activity.getString(R.string.consume_response_item)+ " " + (purchaseItemIDs.get(index)) + activity.getString(R.string.consume_response_text), Toast.LENGTH_SHORT).show();
                                            Log.d("billing", "onConsumeResponse: Success:" + (purchaseItemIDs.get(index)));
                                        }
                                    }
                                };
                                client.consumeAsync(consumeParams, listener);
                            }

                        } else {
                            Toast.makeText(activity, activity.getString(R.string.error_invalid_purchase) + " ", Toast.LENGTH_SHORT).show();
                        }
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        // Pending purchases are only reported. Nothing is consumed until a later
                        // call sees the same purchase as PURCHASED.
                        Toast.makeText(activity, purchaseItemIDs.get(index) + " " + activity.getString(R.string.purchase_pending), Toast.LENGTH_SHORT).show();
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                        Toast.makeText(activity, purchaseItemIDs.get(index) + " " + activity.getString(R.string.purchase_status_unknown), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }else{
            Log.d("billing", "handlePurchases: Purchases list not found..! ");
        }
    }

    /**
     * Looks for a verified, already acknowledged subscription among purchases and returns the
     * matching purchaseItemDto entry, or null. A valid but unacknowledged purchase is acknowledged
     * asynchronously and the loop goes on without returning it, so the caller gets null on that
     * pass. purchases must be non-null whenever purchaseItemDto is, because only the latter is
     * checked. Toasts use the context field, which this method does not set.
     */
    public SubscriptionDto handleSubscriptions(BillingClient billingClient,List<Purchase> purchases,List<SubscriptionDto> purchaseItemDto)
    {

        Log.d("billing", "handlePurchases: ");
        if(purchaseItemDto != null) {
            for (Purchase purchase : purchases) {
                int index = purchaseItemDto.indexOf(purchase.getSkus());
                if (index > -1) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        final boolean signatureValid = verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature());
                        if (signatureValid) {
                            if (!purchase.isAcknowledged()) {
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                // An effectively final copy for the listener. The toast shows this
                                // numeric position, not an item name.
                                int finalIndex = index;
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            Toast.makeText(context, finalIndex + " " + context.getString(R.string.item_subscribed), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            } else {
                                Toast.makeText(context, index + " " + context.getString(R.string.item_subscribed), Toast.LENGTH_LONG).show();
                                // Returns on the first acknowledged match, so later purchases in
                                // the list are not examined.
                                return purchaseItemDto.get(index);
                            }


                        } else {
                            Toast.makeText(context, context.getString(R.string.error_invalid_purchase), Toast.LENGTH_LONG).show();
                        }
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        Toast.makeText(context, index + " " + context.getString(R.string.purchase_pending), Toast.LENGTH_SHORT).show();
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                        Toast.makeText(context, index + " " + context.getString(R.string.purchase_status_unknown), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        else{
            Log.d("billing", "handlePurchases: NULL");
        }
        return null;
    }

    /**
     * Handles one purchase without any SKU check: it verifies the purchase, acknowledges it if
     * needed, or reports a pending or unknown state. Every toast reads the context field, so one
     * of the methods that set it must have run first on this instance.
     */
    public void handleSinglePurchase(BillingClient client,Purchase purchase){

        //if item newly purchased
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            //if item is purchased
            boolean verificationStatus = verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature());
            // An invalid signature stops here, before any acknowledgement, so this method never
            // acknowledges a purchase that fails verification.
            if (!verificationStatus) {
                Toast.makeText(context, context.getString(R.string.error_invalid_purchase), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The toast appears only on an OK response; a failed acknowledgement shows
                // nothing.
                client.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Toast.makeText(context, " " + context.getString(R.string.item_subscribed), Toast.LENGTH_SHORT).show();

                        }
                    }
                });

            } else {
                // An already acknowledged purchase gets the same message as a fresh
                // acknowledgement, so repeated calls show it again without sending another
                // request.
                Toast.makeText(context, " " + context.getString(R.string.item_subscribed), Toast.LENGTH_SHORT).show();
            }


        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Toast.makeText(context, " " + context.getString(R.string.purchase_pending), Toast.LENGTH_SHORT).show();

        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            Toast.makeText(context, " " + context.getString(R.string.purchase_status_unknown), Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * Checks purchases for the fixed monthly subscription SKU. It returns putchaseDto as soon as a
     * verified PURCHASED entry is seen, whether that entry was already acknowledged or an
     * acknowledgement was just sent, and returns null when none is found. subID is computed from
     * putchaseDto.inAppKey but is not used for matching.
     */
    public SubscriptionDto handleSingleSubscription(Activity activity, List<Purchase> purchases, SubscriptionDto putchaseDto, BillingClient billingClient)
    {
        Log.d("billing", "handleSinglePurchases: ");
        String subID = "";
        if((putchaseDto != null) && (putchaseDto.inAppKey!= null))
        {
            subID = putchaseDto.inAppKey;

        }
        // Each purchase is matched by its first SKU only, against the hard-coded literal, whatever
        // dto was passed in.
        for (Purchase purchase : purchases) {
            if ("subscription_monthly".equals(purchase.getSkus().get(0))
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                //if item is purchased
                if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    Toast.makeText(activity, activity.getString(R.string.error_invalid_purchase), Toast.LENGTH_SHORT).show();
                    // An invalid signature skips just this purchase, so a later valid one in the
                    // list can still produce a result.
                    continue;
                }
                if (purchase.isAcknowledged()) {
                    Toast.makeText(activity, activity.getString(R.string.item_purchased), Toast.LENGTH_SHORT).show();
                    Log.d("billing", "handleSinglePurchases: ITEM SUBSCRIBED... ");
                    return putchaseDto;
                } else {
                    //else acknowledge the purchase
                    Log.d("billing", "handleSinglePurchases: Not Ack ");
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                Log.d("billing", "onAcknowledgePurchaseResponse: OK..");
                            } else {
                                Log.d("billing", "onAcknowledgePurchaseResponse: Not OK ");
                            }
                        }
                    });
                    // Returns before the asynchronous acknowledgement completes, so a non-null
                    // result does not mean the acknowledgement succeeded. The callback only logs.
                    return putchaseDto;


                }
            } else if ("subscription_monthly".equals(purchase.getSkus().get(0))
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                //if item is pending
                Toast.makeText(activity, activity.getString(R.string.purchase_pending), Toast.LENGTH_SHORT).show();
                Log.d("billing", "Purchase is Pending. Please complete Transaction.. ");
            } else if ("subscription_monthly".equals(purchase.getSkus().get(0))
                    && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                //if purchase state is unknown

                Toast.makeText(activity, activity.getString(R.string.purchase_status_unknown), Toast.LENGTH_SHORT).show();
                Log.d("billing", "Purchase Status Unknown ");

            }
        }
        return null;

    }

    /**
     * Returns the result of Security.verifyPurchase using the in-app key from the Core setup. Any
     * exception while fetching the key or verifying yields false, so callers treat errors as an
     * invalid signature.
     */
    public static boolean verifyValidSignature(String signedData, String signature)
    {
        try {
            String base64Key = Core.getInstance().getCoreSetup().getInAppPurchaseKey();
            Log.d("billing", "verifyValidSignature:::base64Key:: " + base64Key);
            Log.d("billing", "verifyValidSignature:::Signature:: " + signature);
            // verifyPurchase is evaluated here for logging and again on the next line, so it runs
            // twice per check.
            Log.d("billing", "verifyValidSignature::: " + Security.verifyPurchase(base64Key, signedData, signature));
            return Security.verifyPurchase(base64Key, signedData, signature);
        }
        catch (Exception e)
        {
            Log.d("billing", "verifyValidSignature: EXC:: " + e);
            return false;
        }
    }

    /**
     * A package-private variant. It consumes verified, unacknowledged PURCHASED entries whose SKU
     * list contains productID in any position, and passes the caller's listener so the caller
     * handles the consume result.
     */
    void handleSingleConsumePurchases(Activity activity, BillingClient billingClient, List<Purchase> purchases, String productID,
                                        ConsumeResponseListener listener)
    {
        for (Purchase purchase : purchases) {
            if ((purchase.getSkus().contains(productID))
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                //if item is purchased
                boolean verificationStatus = verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature());
                if (verificationStatus) {
                    if (!purchase.isAcknowledged()) {
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.consumeAsync(consumeParams, listener);
                    }

                }
                else
                {
                    Toast.makeText(activity, activity.getString(R.string.error_invalid_purchase), Toast.LENGTH_SHORT).show();
                    // An invalid signature ends the whole method, unlike the continue used in the
                    // acknowledgement handlers, so later purchases in the list are not processed.
                    return;

                }
            } else if ((purchase.getSkus().contains(productID))
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                //if item is pending
                Toast.makeText(activity, activity.getString(R.string.purchase_pending), Toast.LENGTH_SHORT).show();
            } else if ((purchase.getSkus().contains(productID))
                    && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                //if purchase state is unknown
                Toast.makeText(activity, activity.getString(R.string.purchase_status_unknown), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Acknowledges verified PURCHASED entries whose first SKU equals a hard-coded literal, and
     * toasts fixed text rather than string resources. subID is not read. Unlike
     * handleSingleSubscription, it processes every matching purchase and returns nothing.
     */
    public void handleSinglePurchases(final Activity activity,List<Purchase> purchases, BillingClient billingClient,String subID)
    {
        Log.d("billing", "handleSinglePurchases: ");

        for (Purchase purchase : purchases) {
            if ("publication4".equals(purchase.getSkus().get(0))
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                Log.d("billing", "handleSinglePurchases: Item state Purchased.. ");
                if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    Toast.makeText(activity, activity.getString(R.string.error_invalid_purchase), Toast.LENGTH_LONG).show();
                    // An invalid signature skips only this purchase; later entries are still
                    // checked.
                    continue;
                }
                if (!purchase.isAcknowledged()) {
                    Log.d("billing", "handleSinglePurchases: Item not Acknowledged.. ");
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            // This is logged before the response code is checked, so it appears
                            // for failed acknowledgements too.
                            Log.d("billing", "handleSinglePurchases: Item Acknowledged OK.. ");
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                Toast.makeText(activity, "Item Purchased Successfully..", Toast.LENGTH_LONG).show();

                            } else {
                                Log.d("billing", "handleSinglePurchases: Item Acknowledged NOT.. ");
                            }
                        }
                    });
                } else {
                    Toast.makeText(activity, "Item Already Owned..", Toast.LENGTH_LONG).show();
                }


            } else if ("publication4".equals(purchase.getSkus().get(0))
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                //if item is pending
                Toast.makeText(activity, "Purchase is Pending. Please complete Transaction", Toast.LENGTH_LONG).show();
            } else if ("publication4".equals(purchase.getSkus().get(0))
                    && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                //if purchase state is unknown
                Toast.makeText(activity, "Purchase Status Unknown", Toast.LENGTH_LONG).show();
            }
        }
    }

}
