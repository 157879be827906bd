/*
 * Buffer manager that gives each allocation its own dynamic GL buffer and returns that buffer's
 * slot in a growing array as the code. Registering as BufferManager.instance replaces the base
 * manager that the superclass constructor has just registered. offsetOf is zero because each code
 * owns a whole buffer.
 */
package mojo;

import javax.microedition.khronos.opengles.GL11;

public final class ArrayBufferManager extends BufferManager {
	private GlBuffer[] buffers;
	private int count;

	public ArrayBufferManager() {
		buffers = new GlBuffer[4];
		instance = this;
	}

	@Override
	public final int allocate(int size) {
		GlBuffer buffer = GlHolder.instance.createBuffer(size, GL11.GL_DYNAMIC_DRAW);
		GlBuffer[] pool = buffers;
		int poolSize = count;
		int slot = -1;

		int i;
		for (i = 0; i < poolSize; ++i) {
			if (pool[i] == null) {
				slot = i;
				break;
			}
		}

		// When no null slot is found, the buffer is appended, and the array is doubled first if it
		// is full.
		if (slot == -1) {
			if (buffers.length == count) {
				GlBuffer[] newPool = new GlBuffer[count * 2];
				Platform.copyObjects(buffers, 0, newPool, 0, count);
				buffers = newPool;
			}

			slot = count++;
		}

		buffers[slot] = buffer;
		return slot;
	}

	@Override
	public final void release(int code) {
		buffers[code].dispose();
		buffers[code] = null;
	}

	@Override
	public final GlBuffer get(int code) {
		return buffers[code];
	}

	@Override
	public final int offsetOf(int code) {
		return 0;
	}
}
