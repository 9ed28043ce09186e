/*
 * Wraps one GoogleApiClient and treats its connected state as the player's sign-in state. Signing
 * in connects only when not connected, and signing out disconnects only when connected.
 */
package com.velrevan.zikirifree;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Signs the player in and out of Play Games over the activity's client.
 */
public class GameHelper {
    private final GoogleApiClient mGoogleApiClient;

    public GameHelper(GoogleApiClient client) {
        mGoogleApiClient = client;
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public boolean isSignedIn() {
        return mGoogleApiClient.isConnected();
    }

    public void beginUserInitiatedSignIn() {
        if (!isSignedIn()) {
            mGoogleApiClient.connect();
        }
    }

    public void signOut() {
        if (isSignedIn()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Unlike signOut, disconnects without checking the connection first.
     */
    public void disconnect() {
        mGoogleApiClient.disconnect();
    }
}
