// Stand-in for the online-sync SDK's sign-in client (no account service here): login makes a token, clear signs out.
package net.brinevio.buka.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the online-sync SDK's sign-in client. No account service exists here: login signs
 * in at once with a token it makes (no expiry) and calls the listener back; clear signs out.
 */
public final class SyncClient {
    private String token;
    private long expiresAt;

    public SyncClient(String appId) {
    }

    public String getToken() {
        return token;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void login(Activity activity, String[] scopes, SyncListener listener) {
        token = "sync-" + UUID.randomUUID();
        expiresAt = 0L;
        listener.onComplete(new Bundle());
    }

    public void clear(long what) {
        token = null;
        expiresAt = 0L;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
