package com.ee.jaldatix.core.interfaces;

import com.ee.jaldatix.core.dto.payment.SubscriptionDto;

/**
 * Told when a store purchase has finished, with its result code and two texts about it.
 */
public interface OnPurchaseFinishListener {
    void onPurchaseFinished(Object sender, SubscriptionDto subscription, int resultCode, String first, String second);
}
