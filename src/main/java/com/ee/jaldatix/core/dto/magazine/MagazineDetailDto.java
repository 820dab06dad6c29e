package com.ee.jaldatix.core.dto.magazine;

import java.io.Serializable;

/**
 * One magazine edition as the kiosk lists it. Two objects are equal when their ids are.
 */
public class MagazineDetailDto implements Serializable {
    public long id;
    public String title;
    public String thumbnail;
    public String price;
    public String newPrice;
    public int version;
    public String description;
    public String PromoUrl;
    public int[] categories;
    public String storeKitIdentifier;
    public int numberOfPages;
    public String dowloadedDate;

    /** True when the price is below zero: the edition is free for logged-in users. */
    public boolean checkNegative(String price) {
        Double value = parse(price);
        return value != null && value < 0;
    }

    /** True when there is no price or it is zero. */
    public boolean checkFree(String price) {
        Double value = parse(price);
        return value == null || value == 0;
    }

    private static Double parse(String price) {
        try {
            return Double.valueOf(price.trim().replace(',', '.'));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MagazineDetailDto && ((MagazineDetailDto) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
