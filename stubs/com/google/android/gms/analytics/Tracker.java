/* Stand-in for Google Analytics' tracker (see GoogleAnalytics): it ignores its settings. */
package com.google.android.gms.analytics;

public class Tracker {
    public void enableAdvertisingIdCollection(boolean enabled) {
    }
}
