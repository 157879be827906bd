/*
 * Checked error that JsonTokener throws, carrying the text that syntaxError builds.
 */
package net.brinevio.buka.game;

public final class JsonException extends Exception {
	public JsonException(String message) {
		super(message);
	}
}
