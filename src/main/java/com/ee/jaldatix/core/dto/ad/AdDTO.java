package com.ee.jaldatix.core.dto.ad;

import java.io.Serializable;

/**
 * One advertisement from the kiosk: the screen and the position it is meant for, its picture and
 * the page it links to.
 */
public class AdDTO implements Serializable {
    public int ScreenINT;
    public int Position;
    public String ImageUrl;
    public String LinkUrl;
}
