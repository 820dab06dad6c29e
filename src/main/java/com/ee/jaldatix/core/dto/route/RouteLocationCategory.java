package com.ee.jaldatix.core.dto.route;

/**
 * A place on a route: its name, logo, contact and position.
 */
public class RouteLocationCategory {
    public String name;
    public String logo;
    public String telephone;
    public String email;
    public double longitude;
    public double latitude;
}
