// Stand-in for the online-sync SDK's client error.
package net.brinevio.buka.game;

/**
 * Stand-in for the online-sync SDK's client error (see SyncClient).
 */
public class SyncException extends Exception {
    public SyncException(String message) {
        super(message);
    }
}
