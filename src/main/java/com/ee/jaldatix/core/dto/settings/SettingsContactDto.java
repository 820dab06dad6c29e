package com.ee.jaldatix.core.dto.settings;

/**
 * The contact page of the settings, as HTML.
 */
public class SettingsContactDto {
    public String contactOutput;
}
