/*
 * GlBuffer kept in client memory as a native-order direct ByteBuffer with no GL buffer object, so
 * bind does nothing. Pointer and draw calls hand GL this same buffer, positioned at the byte
 * offset, and that position marks where GL's data starts. Uploads move the shared position as
 * well.
 */
package mojo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL11;

final class ClientVertexBuffer extends GlBuffer {
  private ByteBuffer data;

  @Override
  final void bind(GL11 gl) {
  }

  @Override
  final void allocate(GL11 gl, int newTarget, int newSize, int newUsage) {
    // No GL call is made here; any earlier contents are replaced by a new zero-filled buffer.
    data = ByteBuffer.allocateDirect(newSize).order(ByteOrder.nativeOrder());
    size = newSize;
    usage = newUsage;
    target = newTarget;
  }

  @Override
  final void setVertexPointer(GL11 gl, int components, int type, int stride, int offset) {
    // Setting the position here is what tells GL where the vertex data begins.
    gl.glVertexPointer(components, type, stride, ((Buffer) data).position(offset));
  }

  @Override
  public final void upload(int[] source, int sourceOffset, int destOffset, int count) {
    // destOffset counts ints, so index 3 starts at byte 12.
    ByteBuffer buf = data;
    ((Buffer) buf).position(destOffset * 4);
    for (int i = 0; i < count; i++) {
      buf.putInt(source[sourceOffset + i]);
    }
  }

  // Short data is always written from the start of the buffer.
  @Override
  public final void upload(short[] source, int sourceOffset,
                          int destIndex,
                          int count) {
    ByteBuffer buf = data;
    ((Buffer) buf).position(0);
    for (int i = 0; i < count; i++) {
      buf.putShort(source[sourceOffset + i]);
    }
  }

  @Override
  final void setColorPointer(GL11 gl, int components, int type, int stride, int offset) {
    gl.glColorPointer(components, type, stride, ((Buffer) data).position(offset));
  }

  @Override
  final void setTexCoordPointer(GL11 gl, int components, int type, int stride, int offset) {
    gl.glTexCoordPointer(components, type, stride, ((Buffer) data).position(offset));
  }

  @Override
  final void drawElements(GL11 gl, int mode, int count, int type, int offset) {
    gl.glDrawElements(mode, count, type, ((Buffer) data).position(offset));
  }
}
