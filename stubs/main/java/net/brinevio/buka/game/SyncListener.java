// Stand-in for the online-sync SDK's sign-in callback.
package net.brinevio.buka.game;

import android.os.Bundle;

/**
 * Stand-in for the online-sync SDK's sign-in callback (see SyncClient).
 */
public interface SyncListener {
    void onComplete(Bundle values);

    void onCancel();

    void onFailure(SyncException error);

    void onFailure(AuthException error);
}
