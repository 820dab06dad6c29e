package com.ee.jaldatix.core.dto.store;

import java.io.Serializable;

/**
 * A store (a row of the kiosk's home screen), named by its key.
 */
public class StoreDto implements Serializable {
    public String storeKey;
}
