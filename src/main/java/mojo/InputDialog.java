/*
 * Shows a single-line text prompt in an AlertDialog and returns a TextSection immediately, before
 * the user answers. The EditText always gets the shared nameFilter, plus a length limit when
 * maxLength is positive. InputDialogListener later copies the text into the section and dispatches
 * the button event.
 */
package mojo;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.widget.EditText;

public final class InputDialog {
    private static TextFilter nameFilter;

    public static TextSection showInputDialog(String title, String message, String initialValue, int maxLength) {

        // One TextFilter is created lazily and shared by every dialog.
        if (nameFilter == null) {
            nameFilter = new TextFilter();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
        builder.setTitle(title);
        if (message != null) {
            builder.setMessage(message);
        }

        final TextSection section = new TextSection();
        EditText editText = new EditText(MainActivity.instance);
        editText.setSingleLine(true);

        InputFilter[] filters;

        // The array is sized so that nameFilter always sits at index 0 and the length filter, if
        // any, at index 1; a maxLength of 0 or less means no limit.
        if (maxLength > 0) {
            filters = new InputFilter[2];
            filters[1] = new InputFilter.LengthFilter(maxLength);
        } else {
            filters = new InputFilter[1];
        }

        filters[0] = nameFilter;

        editText.setFilters(filters);

        if (initialValue != null) {
            editText.setText(initialValue);
        }

        builder.setView(editText);

        InputDialogListener dialogListener = new InputDialogListener(section, editText);

        builder.setPositiveButton("OK", dialogListener);
        builder.setNegativeButton("Cancel", dialogListener);
        builder.show();

        return section;
    }
}
