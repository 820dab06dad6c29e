package com.ee.jaldatix.core.interfaces;

import com.ee.jaldatix.core.dto.payment.SubscriptionDto;

/**
 * Told when the OK button of a subscription alert is pressed.
 */
public interface OnSubscribeAlertClickListener {
    void onSubscribeAlertClicked(SubscriptionDto subscription, String first, String second);
}
