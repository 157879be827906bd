/*
 * Keeps the 131072-byte dynamic buffers behind a CodeTable and maps a code to its buffer.
 * createBuffer doubles the array when index equals its length, so indices must arrive in order.
 */
package mojo;

import javax.microedition.khronos.opengles.GL11;

import net.brinevio.buka.game.CodeTable;

public final class VertexBufferPool extends CodeTable {
	private GlBuffer[] buffers = new GlBuffer[4];
	private int usage;

	public VertexBufferPool(int usage) {
		super(256, 131072);
		this.usage = usage;
	}

	@Override
	public final void createBuffer(int index) {
		if (index == buffers.length) {
			GlBuffer[] newPool = new GlBuffer[index * 2];
			Platform.copyObjects(buffers, 0, newPool, 0, index);
			buffers = newPool;
		}

		GlHolder gl = GlHolder.instance;
		if (this.usage == 0) {
			buffers[index] = gl.createBuffer(131072, GL11.GL_DYNAMIC_DRAW);
		} else {
			buffers[index] = gl.createBuffer(131072, GL11.GL_DYNAMIC_DRAW);
		}

	}

	public final GlBuffer getBuffer(int code) {
		int offset = code & 16777215;
		// Code 300000 falls in buffer 2, since 300000/131072 is 2.
		int index = offset / 131072;
		return buffers[index];
	}

}
