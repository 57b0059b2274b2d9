// Stand-in for the Play Games sign-in helper (BaseGameUtils). Sign-in is local and process-wide:
// every screen's getApiClient() is the same games client, connected while the player is signed in.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {
    private static final GoogleApiClient gamesClient = new GoogleApiClient();

    /** The process-wide games client that getApiClient() returns on every screen. */
    public static GoogleApiClient gamesClient() {
        return gamesClient;
    }

    public GoogleApiClient getApiClient() {
        return gamesClient;
    }

    /** Signs in as the real flow does: the result arrives later, on the main thread. */
    public void beginUserInitiatedSignIn() {
        new Handler(Looper.getMainLooper()).post(() -> {
            gamesClient.connect();
            onSignInSucceeded();
        });
    }

    public void signOut() {
        gamesClient.disconnect();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (gamesClient.isConnected()) {
            onSignInSucceeded();
        } else {
            onSignInFailed();
        }
    }

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();
}
