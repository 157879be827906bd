/*
 * Notifying node holding one string, which getText returns.
 */
package mojo;

public final class TextSection extends NotifyingNode {
	protected String text;

	public final String getText() {
		return text;
	}
}
