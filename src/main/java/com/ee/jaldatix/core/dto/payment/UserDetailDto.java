package com.ee.jaldatix.core.dto.payment;

import java.io.Serializable;

/**
 * The logged-in user as the kiosk knows the device.
 */
public class UserDetailDto implements Serializable {
    public String userId;
    public String email;
}
