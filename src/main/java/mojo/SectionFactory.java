/*
 * Creates sections from numeric codes; each new factory becomes the static instance.
 */
package mojo;

public abstract class SectionFactory {
	public static SectionFactory instance;

	public SectionFactory() {
		instance = this;
	}

	public abstract Section createSection(int code);
}
