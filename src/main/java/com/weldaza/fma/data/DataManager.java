/*
 * Builds one GymDetails from the settings' auth token and shares that one object with every
 * caller.
 */
package com.weldaza.fma.data;

/**
 * Holds the data the screens share while the app runs.
 */
public class DataManager {
    private final GymDetails gymDetails;

    public DataManager(Settings settings) {
        gymDetails = new GymDetails(settings.getAuthToken());
    }

    public GymDetails getGymDetails() {
        return gymDetails;
    }
}
