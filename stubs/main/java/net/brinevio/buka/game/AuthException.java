// Stand-in for the online-sync SDK's server-side sign-in error.
package net.brinevio.buka.game;

/**
 * Stand-in for the online-sync SDK's server-side sign-in error (see SyncClient).
 */
public class AuthException extends Exception {
    public AuthException(String message) {
        super(message);
    }
}
