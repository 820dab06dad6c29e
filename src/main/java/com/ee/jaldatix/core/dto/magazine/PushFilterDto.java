package com.ee.jaldatix.core.dto.magazine;

/**
 * The state of one push category as it is sent back to the kiosk.
 */
public class PushFilterDto {
    public long StoreID;
    public boolean Enabled;
}
