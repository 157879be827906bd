/*
 * Cancels the browser panel when the header close button is clicked.
 */
package mojo;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    private BrowserDialog dialog;

    CloseClickListener(BrowserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.cancel();
    }
}
