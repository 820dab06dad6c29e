package com.ee.jaldatix.core.interfaces;

/**
 * Told which action an alert's button confirms, with the object the alert is about.
 */
public interface OnAlertClickListener {
    void onAlertClicked(String action, Object object, boolean cancelMode);
}
