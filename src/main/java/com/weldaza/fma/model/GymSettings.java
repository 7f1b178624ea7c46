/*
 * hideMap is a Boolean, so a missing key leaves it null.
 */
package com.weldaza.fma.model;

/**
 * Display settings of the gym. A null hideMap counts as false.
 */
public class GymSettings {
    private Boolean hideMap;

    public Boolean getHideMap() {
        return hideMap;
    }
}
