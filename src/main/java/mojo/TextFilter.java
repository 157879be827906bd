/*
 * Keeps only letters, digits, spaces and '-', '_', '.' from text that is typed or pasted into an
 * Android text field.
 */
package mojo;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Filter of the name dialog: keeps letters, digits, spaces and "-_." and drops every other char.
 */
final class TextFilter implements InputFilter {
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ' || "-_.".indexOf(c) != -1) {
                kept.append(c);
            }
        }
        // Returning null tells Android to accept the source range unchanged, and otherwise the
        // filtered text replaces it, so typing "a!b" inserts "ab".
        return kept.length() == end - start ? null : kept;
    }
}
