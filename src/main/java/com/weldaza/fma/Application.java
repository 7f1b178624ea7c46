/*
 * Builds the app-wide objects once when the process starts and keeps them on a static instance, so
 * any class can reach them through getInstance(). Settings are built first because the data
 * manager and the credentials manager both read from them. After that the Volley queue is created,
 * and the remaining libraries are set up.
 */
package com.weldaza.fma;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.weldaza.fma.data.CredentialsManager;
import com.weldaza.fma.data.DataManager;
import com.weldaza.fma.data.Settings;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import timber.log.Timber;

/**
 * Holds the app-wide pieces: the settings read from the resources, the data manager, the signed-in
 * client's credentials and the Volley queue that every request goes through.
 */
public class Application extends android.app.Application {
    /**
     * Set in onCreate before anything else runs, so getInstance() gives null only if it is called
     * before the Application is created.
     */
    private static Application instance;

    private Settings settings;
    private DataManager dataManager;
    private CredentialsManager credentialsManager;
    private RequestQueue requestQueue;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is assigned before the managers are built, so code they run can already call
        // getInstance().
        instance = this;

        // Settings must come first, because the next two constructors read the client id and the
        // auth token from them.
        settings = new Settings(getResources());
        dataManager = new DataManager(settings);
        credentialsManager = new CredentialsManager(settings);
        // The queue must exist before the init call below, which takes it as an argument.
        requestQueue = Volley.newRequestQueue(this);

        // Icon fonts used by IconDrawable and IconButton, and the payments services' server.
        Iconify.with(new FontAwesomeModule());
        e.d.d.a.a.init(requestQueue, settings.getApiBaseUrl());
        // Plants the debug tree only when no tree is planted yet, so log lines are never printed
        // twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
    }

    public Settings getSettings() {
        return settings;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public CredentialsManager getCredentialsManager() {
        return credentialsManager;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
