/*
 * Holds one GL buffer object name and deletes it on release; zero means no name is held.
 */
package mojo;

final class BufferHandle extends GlResource {
  int handle;

  @Override
  public final void release() {
    if (handle != 0) {
      GlHolder.scratch[0] = handle;
      GlHolder.gl.glDeleteBuffers(1, GlHolder.scratch, 0);
      handle = 0;
    }
  }
}
