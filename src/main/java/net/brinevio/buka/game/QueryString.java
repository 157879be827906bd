/*
 * Static helpers for building and reading URL query text.
 */
package net.brinevio.buka.game;

import android.net.Uri;

import mojo.CharBuilder;

/**
 * URL helper: percent-encodes a value and looks a name up in an "a=1&b=2" string.
 */
public final class QueryString {
    public static void appendEncoded(CharBuilder sb, String value) {
        // Uri.encode escapes everything except letters, digits and a few unreserved marks, so a
        // space becomes %20.
        sb.appendObject(Uri.encode(value));
    }

    /**
     * The text after the first '=' of the pair whose name matches, or null. Nothing is decoded.
     */
    public static String getValue(String query, String name) {
        for (String pair : Codec.split("&", query)) {
            int eq = pair.indexOf('=');
            // Pairs without '=' are skipped, when a name appears twice the first pair wins, and
            // "a=" gives an empty string.
            if (eq != -1 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }
}
