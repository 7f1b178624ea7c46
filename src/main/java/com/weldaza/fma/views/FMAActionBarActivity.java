/*
 * The base activity gives every screen the shared CredentialsManager.
 */
package com.weldaza.fma.views;

import androidx.appcompat.app.AppCompatActivity;

import com.weldaza.fma.Application;
import com.weldaza.fma.data.CredentialsManager;

/**
 * Base of the app's activities, each with a Toolbar as its action bar.
 */
public class FMAActionBarActivity extends AppCompatActivity {

    /**
     * Returns the manager held by Application, not a copy made for each activity.
     */
    public CredentialsManager getCredentialsManager() {
        return Application.getInstance().getCredentialsManager();
    }
}
