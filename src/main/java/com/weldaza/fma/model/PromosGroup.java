/*
 * Serializable, so a group can be stored in fragment arguments. Its id is used in the promos
 * request path.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

public class PromosGroup implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
