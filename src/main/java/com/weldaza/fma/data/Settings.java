/*
 * Reads every value from the resources exactly once, in the constructor, and keeps it in final
 * fields. The whole app then reads these values through Application.getSettings().
 */
package com.weldaza.fma.data;

import android.content.res.Resources;

import com.weldaza.beatzbarre.R;

/**
 * The app's settings, read from the settings resources: the studio, the signed-in client and the
 * API base URL.
 */
public class Settings {
    private final String studio;
    private final int studioID;
    private final String clientId;
    private final String authToken;
    private final String apiBaseUrl;

    /**
     * A missing resource makes the constructor throw. Because Application.onCreate calls this
     * constructor, that would stop the app from starting.
     */
    public Settings(Resources resources) {
        studio = resources.getString(R.string.studio_name);
        studioID = resources.getInteger(R.integer.studio_id);
        clientId = resources.getString(R.string.client_id);
        authToken = resources.getString(R.string.auth_token);
        apiBaseUrl = resources.getString(R.string.api_base_url);
    }

    public String getStudio() {
        return studio;
    }

    public int getStudioID() {
        return studioID;
    }

    public String getClientId() {
        return clientId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }
}
