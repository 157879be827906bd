/*
 * Lets the game surface resume once a dialog from Platform.showDialog closes.
 */
package mojo;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
    public final void onDismiss( final DialogInterface dialog ){
        GameSurfaceView.surfaceReady = true;
    }
}
