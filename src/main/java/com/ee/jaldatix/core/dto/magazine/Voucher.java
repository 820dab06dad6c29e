package com.ee.jaldatix.core.dto.magazine;

/**
 * The kiosk's answer to a voucher check.
 */
public class Voucher {
    public boolean vaucherIsPositive;

    public boolean isVaucherIsPositive() {
        return vaucherIsPositive;
    }
}
