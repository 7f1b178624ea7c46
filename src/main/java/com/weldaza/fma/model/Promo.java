/*
 * Serializable, so a Promo can be stored in a Bundle or an Intent. Gson fills its fields from the
 * promos response.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class Promo implements Serializable {
    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
