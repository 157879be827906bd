/*
 * GlBuffer backed by a GL buffer object. allocate creates and sizes it with no data. Uploads copy
 * arrays into one shared native-order direct ByteBuffer and send it with glBufferSubData. The
 * pointer and draw calls pass byte offsets into whichever buffer is bound. The GL name lives in a
 * separate BufferHandle, which dispose releases.
 */
package mojo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL11;

final class BufferObjectVertexBuffer extends GlBuffer {
  private static ByteBuffer sharedBuffer;
  private static int sharedCapacity;
  private BufferHandle handle = new BufferHandle();

  BufferObjectVertexBuffer() {
    Platform.registerCleanup(this, handle);
  }

  /**
   * Grows to the largest of 16384, the request and twice the old capacity, so holding 16384 and
   * needing 20000 gives 32768. The buffer is static and shared by all instances, so its contents
   * last only until the next upload.
   */
  private static ByteBuffer ensureSharedBuffer(int minCapacity) {
    if (sharedCapacity < minCapacity) {
      sharedCapacity = Math.max(16384, Math.max(minCapacity, sharedCapacity * 2));
      // Dropping the old reference first leaves it unreachable while the new direct buffer is
      // allocated.
      sharedBuffer = null;
      sharedBuffer = ByteBuffer.allocateDirect(sharedCapacity).order(ByteOrder.nativeOrder());
    }
    return sharedBuffer;
  }

  private void uploadSubData(int offset, int length, Buffer ptr) {
    GL11 gl = GlHolder.gl;
    gl.glBindBuffer(target, handle.handle);
    gl.glBufferSubData(target, offset, length, ptr);
  }

  @Override
  final void bind(GL11 gl) {
    gl.glBindBuffer(target, handle.handle);
  }

  @Override
  final void allocate(GL11 gl, int newTarget, int newSize, int newUsage) {
    // The generated name comes back in the shared scratch array; errors are checked after
    // generation and again after sizing.
    gl.glGenBuffers(1, GlHolder.scratch, 0);
    GlHolder.checkError();
    int bufferHandle = GlHolder.scratch[0];
    gl.glBindBuffer(newTarget, bufferHandle);
    gl.glBufferData(newTarget, newSize, null, newUsage);
    GlHolder.checkError();
    handle.handle = bufferHandle;
    size = newSize;
    usage = newUsage;
    target = newTarget;
  }

  @Override
  final void setVertexPointer(GL11 gl, int components, int type, int stride, int offset) {
    gl.glVertexPointer(components, type, stride, offset);
  }

  @Override
  public final void upload(int[] source, int sourceOffset, int destOffset, int count) {
    ByteBuffer buf = ensureSharedBuffer(count * 4);
    for (int i = 0; i < count; i++) {
      buf.putInt(source[sourceOffset + i]);
    }
    ((Buffer) buf).position(0);
    // The buffer was rewound after filling, so GL reads from its first byte; destOffset counts
    // ints, hence the byte offset is destOffset times four.
    uploadSubData(destOffset * 4, count * 4, buf);
  }

  @Override
  public final void upload(short[] source, int sourceOffset, int destOffset, int count) {
    ByteBuffer buf = ensureSharedBuffer(count * 2);
    for (int i = 0; i < count; i++) {
      buf.putShort(source[sourceOffset + i]);
    }
    ((Buffer) buf).position(0);
    uploadSubData(0, count * 2, buf);
  }

  @Override
  final void setColorPointer(GL11 gl, int components, int type, int stride, int offset) {
    gl.glColorPointer(components, type, stride, offset);
  }

  @Override
  final void setTexCoordPointer(GL11 gl, int components, int type, int stride, int offset) {
    gl.glTexCoordPointer(components, type, stride, offset);
  }

  @Override
  final void drawElements(GL11 gl, int mode, int count, int type, int offset) {
    gl.glDrawElements(mode, count, type, offset);
  }

  @Override
  public final int hashCode() {
    return handle.handle;
  }

  @Override
  public final void dispose() {
    handle.release();
  }
}
