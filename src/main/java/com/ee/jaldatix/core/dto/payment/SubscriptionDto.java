package com.ee.jaldatix.core.dto.payment;

import java.io.Serializable;
import java.util.List;

/**
 * A subscription the kiosk offers: its price, period (dateType 0 days, 1 weeks, 2 months,
 * 3 years, times length), store product key and whether the user holds it.
 */
public class SubscriptionDto implements Serializable {
    public long subscriptionId;
    public String subscriptionTitle;
    public String description;
    public float price;
    public int dateType;
    public int length;
    public boolean isInUse;
    public String inAppKey;
    public List<Option> options;

    /** An in-app purchase option of the subscription. */
    public static class Option implements Serializable {
        public long id;
    }
}
