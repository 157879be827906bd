/*
 * Closes a browser panel when the back key arrives, routing through the panel's cancel so an
 * attached listener can decide what happens.
 */
package mojo;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {

    private BrowserDialog dialog;

    BackKeyListener(BrowserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean result = false;
        // Returning true consumes the key, so the dialog's own back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.dialog.cancel();
            result = true;
        }
        return result;
    }
}
