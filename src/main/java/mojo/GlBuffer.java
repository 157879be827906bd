/*
 * Base for GPU buffer wrappers: subclasses implement allocation, binding, attribute pointers and
 * indexed drawing through GL11, and may override the two upload overloads, which do nothing here.
 * appendTo adds size, plus usage and target in hex, to the NotifyingNode debug string.
 */
package mojo;

import javax.microedition.khronos.opengles.GL11;

public abstract class GlBuffer extends NotifyingNode {
    int size;
    int usage;
    int target;

    public void upload(int[] data, int offset, int destOffset, int length) {
    }

    public void upload(short[] data, int offset, int destOffset, int length) {
    }

    abstract void allocate(GL11 gl, int target, int size, int usage);

    abstract void bind(GL11 gl);

    abstract void setVertexPointer(GL11 gl, int components, int type, int stride, int pointer);

    abstract void setColorPointer(GL11 gl, int components, int type, int stride, int pointer);

    abstract void setTexCoordPointer(GL11 gl, int components, int type, int stride, int pointer);

    abstract void drawElements(GL11 gl, int mode, int count, int indexType, int indices);

    @Override
    public final void appendTo(CharBuilder cb) {
        NumberUtil.appendInt(cb.appendObject(" size="), size);
        cb.appendObject(" usage=").appendObject(Integer.toHexString(usage));
        cb.appendObject(" target=").appendObject(Integer.toHexString(target));
    }

    /**
     * Nothing to release at this level.
     */
    @Override
    public void dispose() {
    }
}
