/*
 * Draws a textured rectangle cut from a Texture. All sprites share one GL vertex buffer, and each
 * sprite claims a 16-int slot of quad positions and texture coordinates the first time it is
 * drawn. Each draw method sets color, position or matrix, and texture on GlHolder, then calls
 * render, which claims the slot if needed and draws the strip. derive makes a sub-rectangle sprite
 * on the same texture, init rewrites an existing slot, and dispose releases the texture.
 */
package mojo;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import net.brinevio.buka.game.QuadWriter;

public final class Sprite extends NotifyingNode {
    int originX;
    int originY;

    int frameWidth;
    int frameHeight;

    Texture texture;

    /**
     * This is only stored and passed to GlHolder.setColor on each draw. -1 until setColor is
     * called.
     */
    private int color = -1;

    /**
     * -1 means no slot yet; otherwise this holds the index of the first vertex of this sprite's
     * quad.
     */
    private int firstVertex = -1;
    private static GlBuffer vertexBuffer;
    private static int[] vertexData;
    private static int spriteCount; // slots are never freed

    static {
        new Transform();
    }

    /**
     * Positions go at the slot start and texture coordinates at offset + 2 within the same 16
     * ints; sizes are shifted into 16.16 fixed point, so a 32-pixel width becomes 2097152. Only
     * this slot's 16 ints are then uploaded.
     */
    private static void writeVertices(int slot, Sprite sprite) {
        int offset = slot * 16;
        QuadWriter.putQuad(vertexData, offset, 4, 0, 0, sprite.frameWidth << 16, sprite.frameHeight << 16);
        QuadWriter.putRegion(vertexData, offset + 2, 4, sprite.texture, sprite.originX, sprite.originY,
                sprite.frameWidth, sprite.frameHeight);
        vertexBuffer.upload(vertexData, offset, offset, 16);
    }

    // Allocates a slot in the shared vertex buffer on first use, then draws the quad
    private void render(GlHolder renderer) {
        if (firstVertex == -1) {
            GlHolder gl = GlHolder.instance;
            if (vertexBuffer == null) {
                // The first buffer holds 0x400 ints, which is 64 slots of 16; its byte size is the
                // int count times 4.
                vertexData = new int[0x400];
                vertexBuffer = gl.createBuffer(vertexData.length * 4, GL11.GL_STATIC_DRAW);
            } else if (spriteCount == vertexData.length / 16) {
                int[] newVertexData = new int[spriteCount * 2 * 16];
                Platform.copyInts(vertexData, 0, newVertexData, 0, spriteCount * 16);
                vertexData = newVertexData;
                vertexBuffer.dispose();
                vertexBuffer = gl.createBuffer(vertexData.length * 4, GL11.GL_STATIC_DRAW);
                vertexBuffer.upload(vertexData, 0, 0, spriteCount * 16);
            }
            int slot = spriteCount++;
            writeVertices(slot, this);
            // firstVertex counts vertices, not ints, for drawArrays. Slot 3 starts at vertex 12.
            firstVertex = slot * 4;
        }

        renderer.setVertexArray(vertexBuffer, 0, VertexLayout.POSITION_TEX_COORD_2D);
        renderer.drawArrays(GL10.GL_TRIANGLE_STRIP, firstVertex, 4);

    }

    public final Sprite derive(int x, int y, int width, int height) {
        // The derived sprite shares the texture, measures x and y from this sprite's origin, and
        // has no slot, so it claims its own slot on first draw.
        Sprite sprite = new Sprite();
        sprite.originX = originX + x;
        sprite.originY = originY + y;
        sprite.frameWidth = width;
        sprite.frameHeight = height;
        sprite.texture = texture;

        return sprite;
    }

    public final void setColor(int argb) {
        color = argb;
    }

    public final void drawAligned(int x, int y, int style) {

        // Horizontally, flag 0x10 centres on x, otherwise flag 2 puts the right edge at x;
        // vertically, 0x20 centres on y, otherwise 8 puts the bottom at y. For example, width 40
        // with 0x10 moves x left by 20.
        if ((style & 0x10) != 0) {
            x -= frameWidth >> 1;
        } else if ((style & 2) != 0) {
            x -= frameWidth;
        }

        if ((style & 0x20) != 0) {
            y -= frameHeight >> 1;
        } else if ((style & 8) != 0) {
            y -= frameHeight;
        }
        GlHolder gl = GlHolder.instance;
        gl.setColor(color);
        // Pixel coordinates become 16.16 fixed point to match the vertex data.
        gl.translate(x << 16, y << 16, 0);
        gl.bindTexture(0, texture);
        render(gl);
    }

    final void init(int originX, int originY, int width, int height, Texture texture) {
        this.originX = originX;
        this.originY = originY;
        this.frameWidth = width;
        this.frameHeight = height;
        this.texture = texture;

        // A sprite that already owns a slot has its vertices rewritten so the change appears on
        // the next draw; otherwise render writes them on first use.
        if (firstVertex != -1) {
            writeVertices(firstVertex / 4, this);
        }
    }

    public final void drawWithTransform(Matrix4 matrix) {
        GlHolder gl = GlHolder.instance;
        gl.setColor(color);
        gl.setMatrix(matrix);
        gl.bindTexture(0, texture);
        render(gl);
    }

    public final void drawWithTransform(Transform transform) {
        GlHolder gl = GlHolder.instance;
        gl.setColor(color);
        gl.setTransform(transform);
        gl.bindTexture(0, texture);
        render(gl);
    }

    public final int getColor() {
        return color;
    }

    public final boolean isReleased() {
        return texture == null || texture.isReleased();
    }

    protected Sprite() {
    }

    @Override
    public final void dispose() {
        // Only this sprite's reference is cleared; sprites made by derive still hold the same
        // Texture, and their isReleased result depends on texture.isReleased.
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }

    public final int getX() {
        return originX;
    }

    public final int getY() {
        return originY;
    }

    public final int getWidth() {
        return frameWidth;
    }

    public final int getHeight() {
        return frameHeight;
    }

    public final Texture getTexture() {
        return texture;
    }
}
