/*
 * Maps a format index from 0 to 4 to its GL pixel type, format, internal format and bit depth
 * through parallel arrays, fills a float array with an orthographic projection, and caches the
 * active texture unit so repeated selections of the same unit skip the GL call.
 */
package mojo;

import javax.microedition.khronos.opengles.GL10;

public final class GlHelper {
	/**
	 * The four arrays share one index, so entry i of each describes the same layout; index 3, for
	 * example, is GL_RGB at 24 bits, and an index outside 0 to 4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static int[] types = {GL10.GL_UNSIGNED_BYTE, GL10.GL_UNSIGNED_BYTE, GL10.GL_UNSIGNED_BYTE, GL10.GL_UNSIGNED_BYTE, GL10.GL_UNSIGNED_BYTE};
	private static int[] formats = {GL10.GL_ALPHA, GL10.GL_LUMINANCE, GL10.GL_LUMINANCE_ALPHA, GL10.GL_RGB, GL10.GL_RGBA};
	private static int[] bitsPerPixel = {8, 8, 16, 24, 32};
	private static int[] internalFormats = {GL10.GL_ALPHA, GL10.GL_LUMINANCE, GL10.GL_LUMINANCE_ALPHA, GL10.GL_RGB, GL10.GL_RGBA};

	static int getBitsPerPixel(int format) {
		return bitsPerPixel[format];
	}

	/**
	 * Writes column-major into m[0..15], so m needs at least 16 elements; with left = 0 and right
	 * = 2, m[0] = 1 and m[12] = -1, which maps x = 0 to -1 and x = 2 to 1.
	 */
	public static void setOrtho(float[] m, float left, float right, float bottom, float top, float near, float far) {
		float width = right - left;
		float height = top - bottom;
		float depth = far - near;
		if (width == 0f || height == 0f || depth == 0f) {
			throw new IllegalArgumentException();
		}
		m[0] = 2f / width;
		m[4] = 0f;
		m[8] = 0f;
		m[12] = -(right + left) / width;
		m[1] = 0f;
		m[5] = 2f / height;
		m[9] = 0f;
		m[13] = -(top + bottom) / height;
		m[2] = 0f;
		m[6] = 0f;
		m[10] = -2f / depth;
		m[14] = -(far + near) / depth;
		m[3] = 0f;
		m[7] = 0f;
		m[11] = 0f;
		m[15] = 1f;
	}

	static int getType(int format) {
		return types[format];
	}

	static int getFormat(int format) {
		return formats[format];
	}

	static int getInternalFormat(int format) {
		return internalFormats[format];
	}

	/**
	 * Starts at 0, and the cache stays correct only while every unit change goes through
	 * setActiveTexture.
	 */
	private static int activeTexture;

	static void setActiveTexture(int texture) {
		if (activeTexture != texture) {
			GlHolder.gl.glActiveTexture(activeTexture = texture);
		}
	}
}
