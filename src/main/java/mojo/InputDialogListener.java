/*
 * Handles the buttons of an input dialog. OK copies the typed text into the TextSection, and every
 * button dispatches an event carrying the section's current text.
 */
package mojo;

import android.content.DialogInterface;
import android.widget.EditText;

final class InputDialogListener implements DialogInterface.OnClickListener {
    private TextSection result;
    private EditText input;

    InputDialogListener(TextSection result, EditText input) {
        this.result = result;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int button;

        if (which == DialogInterface.BUTTON_POSITIVE) {
            result.text = input.getText().toString();
            button = 0;
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            button = 1;
        } else {
            button = 0;
        }

        result.dispatchEvent(button, result.text);
    }
}
