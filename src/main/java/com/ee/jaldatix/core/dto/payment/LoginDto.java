package com.ee.jaldatix.core.dto.payment;

/**
 * The kiosk's answer to a subscribe call.
 */
public class LoginDto {
    public boolean status;
}
