package com.ee.jaldatix.core.dto.magazine;

/**
 * A push-notification category the user can switch on or off.
 */
public class MagazineFilterDto {
    public long Id;
    public String Name;
    public boolean Enabled;
}
