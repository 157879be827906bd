/*
 * Holds one laid-out string as GPU geometry and draws it. BitmapFont.fillBatch computes the quads
 * and calls setGlyphs, which stores the size, uploads the vertices into a region obtained from
 * BufferManager and records the index count. The two draw methods then bind the sprite's texture,
 * apply the color and either a position or a transform, and draw two triangles per quad from a
 * quad index buffer supplied by BufferManager.
 */
package mojo;

import javax.microedition.khronos.opengles.GL10;

import net.brinevio.buka.game.LinkedPool;

public final class TextBatch extends TextAppender {

    static {
        new Transform();
    }

    private final PooledBufferHandle bufferHandle = new PooledBufferHandle();
    private GlBuffer indexBuffer;
    private GlBuffer vertexBuffer;
    private Sprite sprite;
    private BitmapFont owner;
    private int width, height, indexCount;
    private int color;
    /**
     * Byte size of the current region; it only grows, so shorter text reuses a larger region.
     */
    private int vertexCapacity;
    private int vertexOffset;
    boolean smooth;

    public TextBatch(BitmapFont owner) {
        super(owner);
        // Default until fillBatch copies the font's smooth flag.
        this.smooth = true;
        this.owner = owner;
        this.color = 0xffffffff;
        Platform.registerCleanup(this, bufferHandle);
    }

    /**
     * Sets the filter on the texture object itself, so the setting stays on that texture until
     * changed.
     */
    private void applyFilter(Texture texture) {
        if (smooth) {
            texture.setMinFilter(GL10.GL_LINEAR);
            texture.setMagFilter(GL10.GL_LINEAR);
        } else {
            texture.setMinFilter(GL10.GL_NEAREST);
            texture.setMagFilter(GL10.GL_NEAREST);
        }
    }

    @Override
    public final int getWidth() {
        return width;
    }

    @Override
    public final TextAppender setText(char[] chars, int offset, int length, int align) {
        owner.fillBatch(this, chars, offset, length, align);
        return this;
    }

    @Override
    public final void setColor(int color) {
        this.color = color;
    }

    /**
     * Center flags take precedence over right and bottom. Example: width 40 drawn at x 100 starts
     * at 80 with 0x10, or at 60 with 0x02; the position goes to translate in 16.16 fixed point.
     */
    @Override
    public final void drawAligned(int ix, int iy, int align) {
        if (indexCount != 0) {
            Texture texture = sprite.texture;
            applyFilter(texture);

            int dx, dy;
            dx = ix;
            dy = iy;

            // 0x10: horizontal center, 0x02: right
            if ((align & 0x10) != 0) {
                dx = ix - (width >> 1);
            } else if ((align & 0x02) != 0) {
                dx = ix - (width);
            }

            // 0x20: vertical center, 0x08: bottom
            if ((align & 0x20) != 0) {
                dy = iy - (height >> 1);
            } else if ((align & 0x08) != 0) {
                dy = iy - (height);
            }

            GlHolder holder = GlHolder.instance;
            holder.setColor(color);
            holder.bindTexture(0, texture);
            holder.setTextureEnv(0, BlendFunc.MODULATE);
            holder.translate(dx << 16, dy << 16, 0);

            holder.setIndexBuffer(indexBuffer, 0, GL10.GL_UNSIGNED_SHORT);
            holder.setVertexArray(vertexBuffer, vertexOffset, VertexLayout.POSITION_TEX_COORD_2D);
            holder.drawElements(GL10.GL_TRIANGLES, 0, indexCount);
        }
    }

    final void setGlyphs(Sprite sprite, int width, int height, int[] array, int quads) {
        this.sprite = sprite;
        this.width = width;
        this.height = height;
        BufferManager manager = BufferManager.instance;
        // quads times 4 vertices times 4 ints times 4 bytes. Example: 3 quads need 192 bytes, and
        // the region becomes at least 256 bytes.
        int required = quads * 4 * (2 + 2) * 4;
        if (required > vertexCapacity) {
            // Free previous allocation
            if (bufferHandle.code != 0) {
                // Code 0 means nothing has been allocated yet.
                manager.release(bufferHandle.code);
            }

            // Allocate batch vertex space
            vertexCapacity = Math.max(LinkedPool.nextPowerOfTwo(required), 256);
            bufferHandle.code = manager.allocate(vertexCapacity);
            vertexBuffer = manager.get(bufferHandle.code);
            vertexOffset = manager.offsetOf(bufferHandle.code);
        }

        // Six indices per quad
        indexCount = quads * 6;

        // With no quads nothing is uploaded and both draw methods skip drawing; otherwise the byte
        // offset and byte size are divided by 4 for the int upload.
        if (indexCount > 0) {
            this.indexBuffer = manager.getQuadIndices(quads);

            // Upload vertices
            vertexBuffer.upload(array, 0, vertexOffset / 4, required / 4);
        }
    }

    /**
     * Same drawing as drawAligned, but placed by the given transform instead of a translation and
     * alignment.
     */
    @Override
    public final void drawWithTransform(Transform t) {
        if (indexCount != 0) {
            applyFilter(sprite.texture);
            GlHolder holder = GlHolder.instance;

            holder.setColor(color);
            holder.setTransform(t);
            holder.bindTexture(0, sprite.texture);
            holder.setTextureEnv(0, BlendFunc.MODULATE);

            holder.setIndexBuffer(indexBuffer, 0, GL10.GL_UNSIGNED_SHORT);
            holder.setVertexArray(vertexBuffer, vertexOffset, VertexLayout.POSITION_TEX_COORD_2D);
            holder.drawElements(GL10.GL_TRIANGLES, 0, indexCount);
        }
    }

    @Override
    public final int getHeight() {
        return height;
    }
}
