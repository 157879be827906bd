package mojo;

final class BufferHandle extends GlResource {
  int handle;

  @Override
  public final void release() {
    // Zero marks no buffer, so a second release does nothing.
    if (handle != 0) {
      Renderer.scratch[0] = handle;
      Renderer.gl.glDeleteBuffers(1, Renderer.scratch, 0);
      handle = 0;
    }
  }
}
