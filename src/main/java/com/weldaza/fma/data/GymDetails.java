/*
 * Keeps the auth token, which never changes, next to the gym info, which is replaced each time a
 * response arrives.
 */
package com.weldaza.fma.data;

import com.weldaza.fma.model.GymInfo;

/**
 * The auth token the requests send and the gym info last received from the server.
 */
public class GymDetails {
    private final String authToken;
    /**
     * Stays null until the first gym response has been stored, so readers must handle null.
     */
    private GymInfo gymInfo;

    public GymDetails(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public GymInfo getGymInfo() {
        return gymInfo;
    }

    public void setGymInfo(GymInfo gymInfo) {
        this.gymInfo = gymInfo;
    }
}
