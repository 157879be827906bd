/*
 * Base for holders of a GL-side resource that release() frees.
 */
package mojo;

public abstract class GlResource {
	public abstract void release();
}
