/*
 * Default manager: allocations come from a VertexBufferPool of 131072-byte buffers, and each code
 * packs a buffer index with a byte offset. It also caches one index buffer that draws quads as
 * triangle pairs.
 */
package mojo;

import javax.microedition.khronos.opengles.GL11;

public class BufferManager {
	public static BufferManager instance;
	private VertexBufferPool pool;
	private int quadCount;
	private GlBuffer quadIndices;

	public BufferManager() {
		new VertexBufferPool(0);
		pool = new VertexBufferPool(1);
		instance = this;
	}

	public int allocate(int size) {
		return pool.allocate(size);
	}

	public void release(int code) {
		pool.release(code);
	}

	public GlBuffer get(int code) {
		return pool.getBuffer(code);
	}

	/**
	 * Code 131088 gives offset 16 within buffer 1.
	 */
	public int offsetOf(int code) {
		return (code & 16777215) % 131072;
	}

	public final GlBuffer getQuadIndices(int quadCount) {
		if (quadCount <= this.quadCount) {
			return quadIndices;
		} else {
			// At least 1024 quads are built, so small requests share one buffer.
			quadCount = Math.max(quadCount, 1024);
			short[] indices = new short[quadCount * 6];
			int vertex = 0;
			int i = 0;

			for (int quad = 0; quad < quadCount; ++quad) {
				// Quad corners 0,1,2,3 become the triangles (0,1,2) and (2,1,3).
				indices[i++] = (short) (vertex + 0);
				indices[i++] = (short) (vertex + 1);
				indices[i++] = (short) (vertex + 2);
				indices[i++] = (short) (vertex + 2);
				indices[i++] = (short) (vertex + 1);
				indices[i++] = (short) (vertex + 3);
				vertex += 4;
			}

			quadIndices = GlHolder.instance.createBuffer(indices.length * 2, GL11.GL_STATIC_DRAW);
			quadIndices.upload(indices, 0, 0, indices.length);
			this.quadCount = quadCount;
			return quadIndices;
		}
	}
}
