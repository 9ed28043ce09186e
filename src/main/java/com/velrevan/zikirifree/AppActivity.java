/*
 * Hosts the game. On create it builds the Play Games client with the Games and AppState APIs,
 * wraps it in a GameHelper and passes the activity to each singleton helper's configure. Later
 * lifecycle events and activity results go to the helpers that take them.
 */
package com.velrevan.zikirifree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class AppActivity extends Activity {
    static {
        // The game's native library answers every native method of the helpers.
        System.loadLibrary("game");
    }

    private GameHelper mGameHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // GameCenter's instance is registered for connection callbacks so it hears about
        // connections. The client is only built here, and it connects through GameHelper.
        GoogleApiClient client = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(GameCenter.getInstance())
                .addApi(Games.API)
                .addApi(AppStateManager.API)
                .build();
        // Set before the helpers are configured, so getGameHelper already returns it during their
        // configure calls.
        mGameHelper = new GameHelper(client);

        InApp.getInstance().configure(this);
        GameCenter.getInstance().configure(this);
        Localpush.getInstance().configure(this);
        TapjoyHelper.getInstance().configure(this);
        UnityAdsHelper.getInstance().configure(this);
        VungleHelper.getInstance().configure(this);
        GoogleAnalyticsHelper.getInstance().configure(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Stopped in the reverse order of onStart: the helper goes first, while the activity is
        // still started.
        TapjoyHelper.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        TapjoyHelper.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // InApp sees each result first, and only results it does not claim reach the default
        // handling.
        if (!InApp.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        InApp.getInstance().onDestroy();
        super.onDestroy();
    }

    public GameHelper getGameHelper() {
        return mGameHelper;
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGameHelper.getApiClient();
    }
}
