/*
 * Keeps one GL11 context in static state and drives its fixed-function pipeline for 2D drawing.
 * attach has to run first: it stores the context and the instance other code reaches, turns off
 * depth testing, turns on blending and the vertex array, and sets the viewport. A draw then sets a
 * colour, a model-view matrix, a bound texture and a vertex array before drawArrays or
 * drawElements. The projection setters end in GL_MODELVIEW mode, so later matrix loads always
 * reach the model-view matrix.
 */
package mojo;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The current GL and its drawing state: textures, vertex buffers, matrices, colour and blending.
 * Matrices and translations are in 16.16 fixed point.
 */
public final class GlHolder {
    /**
     * Set only by attach; every static helper here reads it, so none may run before attach.
     */
    public static GL11 gl;
    public static GlHolder instance;
    /**
     * One-element buffer for the single texture name passed to glGenTextures and glDeleteTextures;
     * its value is read right after each call.
     */
    static final int[] scratch = new int[1];
    /**
     * Running total, in bytes, of the textures createTexture has allocated.
     */
    static int textureMemory;
    /**
     * Reused by loadMatrix and setTransform to hand 16 values to glLoadMatrixx.
     */
    private static final int[] matrix = new int[16];
    private GlBuffer indexBuffer;
    private int indexOffset;
    private int indexType;
    /**
     * Percentage used by setColor; 100 leaves the alpha unchanged.
     */
    private int alpha = 100;

    static void checkError() {
        // glGetError reports one stored error per call, so a single check can leave others queued.
        final int error = gl.glGetError();
        if (error != GL10.GL_NO_ERROR) {
            Platform.printLine("GL error " + error);
        }
    }

    static void deleteTexture(int name) {
        scratch[0] = name;
        gl.glDeleteTextures(1, scratch, 0);
    }

    /**
     * Clamped and linear, the values Texture starts with. w and h are powers of two.
     */
    static Texture createTexture(int w, int h, int format) {
        final Texture texture = new Texture();
        texture.target = GL10.GL_TEXTURE_2D;
        gl.glGenTextures(1, scratch, 0);
        texture.handle.handle = scratch[0];
        texture.width = w;
        texture.height = h;
        // Binding first makes the allocation and the parameters below apply to this texture; null
        // pixel data allocates storage without contents.
        texture.bind();
        gl.glTexImage2D(texture.target, 0, GlHelper.getInternalFormat(format), w, h, 0, GlHelper.getFormat(format), GlHelper.getType(format), null);
        gl.glTexParameteri(texture.target, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameteri(texture.target, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameteri(texture.target, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameteri(texture.target, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // Bytes from width, height and bits per pixel: 256 by 256 at 32 bits is 262144 bytes.
        texture.handle.size = w * h * GlHelper.getBitsPerPixel(format) / 8;
        textureMemory += texture.handle.size;
        return texture;
    }

    /**
     * The arguments go to glOrthox, so they are fixed point too: a right edge of 480 is passed as
     * 480 << 16.
     */
    public static void setOrtho(int left, int right, int bottom, int top, int near, int far) {
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthox(left, right, bottom, top, near, far);
        // Returning to model-view means translate, setTransform and setMatrix never touch the
        // projection.
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    public static void setProjection(Matrix4 m) {
        gl.glMatrixMode(GL10.GL_PROJECTION);
        loadMatrix(m);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    // Column-major, as GL reads it
    private static void loadMatrix(Matrix4 m) {
        final int[] a = matrix;
        // a[12], a[13] and a[14] take m03, m13 and m23, so the translation of m lands where GL
        // expects it.
        a[0] = m.m00; a[1] = m.m10; a[2] = m.m20; a[3] = m.m30;
        a[4] = m.m01; a[5] = m.m11; a[6] = m.m21; a[7] = m.m31;
        a[8] = m.m02; a[9] = m.m12; a[10] = m.m22; a[11] = m.m32;
        a[12] = m.m03; a[13] = m.m13; a[14] = m.m23; a[15] = m.m33;
        gl.glLoadMatrixx(a, 0);
    }

    void attach(GL10 g) {
        gl = (GL11) g;
        instance = this;
        // With no depth test, later draws cover earlier ones in call order.
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_BLEND);
        setMode(0);
        // The vertex array stays enabled from here on; setVertexArray only toggles the colour and
        // texture coordinate arrays.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glViewport(0, 0, GameSurfaceView.screenWidth, GameSurfaceView.screenHeight);
    }

    void endFrame() {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Vertex data stays in client memory, so every buffer, index data included, is a client
     * buffer.
     */
    GlBuffer createBuffer(int bytes, int usage) {
        final GlBuffer buffer = new ClientVertexBuffer();
        buffer.allocate(gl, GL11.GL_ARRAY_BUFFER, bytes, usage);
        return buffer;
    }

    /**
     * 0 is the normal alpha blend, 1 adds the colour; both reset the alpha of setAlpha.
     */
    public void setMode(int mode) {
        alpha = 100;
        // The source is always scaled by its alpha; mode 1 adds it onto the destination, and any
        // other value blends it over.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, mode == 1 ? GL10.GL_ONE : GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * A percentage applied to the alpha of every later setColor, until setMode.
     */
    public void setAlpha(int percent) {
        alpha = percent;
    }

    // Blending back on; the argument is not read
    public void enableBlending(int unused) {
        gl.glEnable(GL10.GL_BLEND);
    }

    public void setBlendFunc(int src, int dst) {
        gl.glBlendFunc(src, dst);
    }

    void setColor(int argb) {
        // Multiplying a channel by 257 maps 255 to 65535, just under 1.0 (65536); with
        // setAlpha(50) an alpha of 255 becomes 32767, about half. The unsigned shift keeps the
        // alpha positive for colours like -1, opaque white.
        gl.glColor4x((argb >> 16 & 255) * 257, (argb >> 8 & 255) * 257, (argb & 255) * 257, (argb >>> 24) * 257 * alpha / 100);
    }

    /**
     * A null texture turns texturing off on that unit.
     */
    void bindTexture(int unit, Texture texture) {
        // Unit 1 selects GL_TEXTURE1; enabling, disabling and binding then apply to that active
        // unit.
        GlHelper.setActiveTexture(GL10.GL_TEXTURE0 + unit);
        if (texture == null) {
            gl.glDisable(GL10.GL_TEXTURE_2D);
        } else {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(texture.target, texture.handle.handle);
        }
    }

    void setTextureEnv(int unit, BlendFunc f) {
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, f.getValue());
    }

    // Absolute: replaces the model-view matrix
    void translate(int x, int y, int z) {
        gl.glLoadIdentity();
        gl.glTranslatex(x, y, z);
    }

    /**
     * Builds a column-major affine matrix, so a point maps to x' = scaleX*x + skewX*y + translateX
     * and y' = skewY*x + scaleY*y + translateY; 65536 keeps z and w at 1.0.
     */
    void setTransform(Transform t) {
        final int[] a = matrix;
        a[0] = t.scaleX; a[1] = t.skewY; a[2] = 0; a[3] = 0;
        a[4] = t.skewX; a[5] = t.scaleY; a[6] = 0; a[7] = 0;
        a[8] = 0; a[9] = 0; a[10] = 65536; a[11] = 0;
        a[12] = t.translateX; a[13] = t.translateY; a[14] = 0; a[15] = 65536;
        gl.glLoadMatrixx(a, 0);
    }

    void setMatrix(Matrix4 m) {
        loadMatrix(m);
    }

    // Vertices already in screen space
    void loadIdentity() {
        gl.glLoadIdentity();
    }

    private static final int[] glTypes = {GL10.GL_BYTE, GL10.GL_UNSIGNED_BYTE, GL10.GL_SHORT, GL11.GL_UNSIGNED_SHORT, GL10.GL_FIXED, GL10.GL_FLOAT};

    /**
     * Attribute type 0 is the position, 2 the colour and 4 the texture coordinate.
     */
    void setVertexArray(GlBuffer buffer, int byteOffset, VertexLayout layout) {
        buffer.bind(gl);
        final PixelFormat[] attributes = layout.getAttributes();
        final int[] offsets = layout.getOffsets();
        final int stride = layout.getStride();
        boolean color = false;
        boolean texCoord = false;
        for (int i = 0; i < attributes.length; i++) {
            final PixelFormat a = attributes[i];
            // componentType indexes glTypes, so 2 means GL_SHORT and 4 GL_FIXED; a value past 5
            // throws.
            final int type = glTypes[a.componentType];
            final int offset = byteOffset + offsets[i];
            if (a.type == 0) {
                buffer.setVertexPointer(gl, a.components, type, stride, offset);
            } else if (a.type == 2) {
                color = true;
                buffer.setColorPointer(gl, a.components, type, stride, offset);
            } else if (a.type == 4) {
                texCoord = true;
                buffer.setTexCoordPointer(gl, a.components, type, stride, offset);
            }
        }
        // Arrays the layout does not name are disabled, so GL does not read a pointer left by an
        // earlier layout.
        setClientState(GL10.GL_COLOR_ARRAY, color);
        setClientState(GL10.GL_TEXTURE_COORD_ARRAY, texCoord);
    }

    private static void setClientState(int array, boolean on) {
        if (on) {
            gl.glEnableClientState(array);
        } else {
            gl.glDisableClientState(array);
        }
    }

    void drawArrays(int mode, int first, int count) {
        gl.glDrawArrays(mode, first, count);
    }

    void setIndexBuffer(GlBuffer buffer, int byteOffset, int type) {
        // Only stored; drawElements reads these later, so this has to be called before it.
        indexBuffer = buffer;
        indexOffset = byteOffset;
        indexType = type;
    }

    void drawElements(int mode, int first, int count) {
        // first counts two-byte indices, so first 3 starts 6 bytes past the stored offset.
        indexBuffer.drawElements(gl, mode, count, indexType, indexOffset + first * 2);
    }

    void setScissor(int x, int y, int w, int h) {
        // Takes effect only after setScissorTest(true); GL measures the box from the bottom-left
        // of the window.
        gl.glScissor(x, y, w, h);
    }

    void setScissorTest(boolean on) {
        if (on) {
            gl.glEnable(GL10.GL_SCISSOR_TEST);
        } else {
            gl.glDisable(GL10.GL_SCISSOR_TEST);
        }
    }
}
