/*
 * Builds a single Credentials object from the settings' client id when the manager is created, and
 * hands out that same object to every caller. Nothing here changes it afterwards.
 */
package com.weldaza.fma.data;

/**
 * Gives the credentials of the signed-in client, who is named in the settings.
 */
public class CredentialsManager {
    private final Credentials credentials;

    public CredentialsManager(Settings settings) {
        // The client id is read once here. A settings change made later is not seen.
        credentials = new Credentials(settings.getClientId());
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public static class Credentials {
        private final String clientId;

        Credentials(String clientId) {
            this.clientId = clientId;
        }

        public String getClientId() {
            return clientId;
        }
    }
}
