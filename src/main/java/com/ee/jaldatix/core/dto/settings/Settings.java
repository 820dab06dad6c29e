package com.ee.jaldatix.core.dto.settings;

import com.ee.jaldatix.core.task.CommonAsyncTask;

/**
 * Loads the contact page of the settings from the kiosk.
 */
public class Settings {

    public interface OnSettingContactLoadedListener {
        void onSettingContactLoaded(SettingsContactDto settingsContactDto);
    }

    /** Tells the listener the contact page, or null when it can't be had. */
    public static void startLoadingContact(String url, final OnSettingContactLoadedListener listener) {
        new CommonAsyncTask(url, result -> listener.onSettingContactLoaded(
                CommonAsyncTask.fromJson(result, SettingsContactDto.class))).execute();
    }
}
