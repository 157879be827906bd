/*
 * Loads sprite models from a data file and draws them through GlHolder. The static load reads
 * every model record in order, each with quads, optional hit shapes and named frames. It works out
 * each model's pixel bounds from its quads and the sheet's slice sizes, then writes the quads of
 * all models into one GL buffer and notes where each model's vertices begin. Afterwards getSprite
 * hands out a model, setCurrentFrame picks one of its quads, and draw sets colour, transform and
 * texture before drawing that quad; intersects tests the stored bounds against a screen rectangle.
 */
package mojo;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import net.brinevio.buka.game.QuadWriter;

/**
 * A sprite built from quads. The geometry of every sprite lives in one shared static vertex
 * buffer. Each quad record in vertices is six shorts: x, y, slice, pivotX, pivotY and one more
 * that is not read here.
 */
public final class SpriteModel extends Section
{
    /**
     * The bounds are 16.16 fixed point, so a value of 65536 is one pixel.
     */
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
    /**
     * Set by the static load and shared by every model; loading again replaces all three.
     */
    private static SpriteSheet spriteSheet;
    private static SpriteModel[] sprites;
    private static GlBuffer vertexBuffer;
    private short[] vertices;
    private short[] frameData;
    private String[] frameNames;
    private short[] hitData;
    private int[] hitOffsets;
    private int maxHitCount;
    /**
     * The first vertex of this model in vertexBuffer, set by the static load.
     */
    private int vertexOffset;
    /**
     * The quad index draw uses; the static load resets it to 0.
     */
    private int currentFrame;
    private int color;

    static {
        new Transform();
    }
    
    /**
     * draw passes color to GlHolder.setColor, so -1 is what it uses until setColor is
     * called.
     */
    public SpriteModel() {
        this.color = -1;
    }
    
    public final void setColor(final int color) {
        this.color = color;
    }
    
    @Override
    public final void load(final DataReader dataReader) {
        // The model name is read and not kept.
        dataReader.readString();
        // Sizes hitData for the hit shapes below; a record with no hit shapes can carry 0, as
        // MakeAssets writes.
        final int pointCount = dataReader.readShort();
        final int quadCount = dataReader.readShort();
        this.vertices = new short[quadCount * 6];
        dataReader.readShorts(this.vertices, 0, quadCount * 6);
        final int hitCount = dataReader.readShort();
        if (hitCount > 0) {
            // hitData holds pointCount x,y pairs, so the shape sizes must add up to no more than
            // pointCount * 2 shorts.
            this.hitData = new short[pointCount * 2];
            this.hitOffsets = new int[hitCount + 1];
            int read = 0;
            int max = 0;
            for (int i = 0; i < hitCount; ++i) {
                final int size = dataReader.readShort();
                dataReader.readShorts(this.hitData, read, size);
                // Offsets are counted in points, not shorts. The extra last entry holds the end,
                // so shape i spans hitOffsets[i] to hitOffsets[i + 1]. With sizes 8 and 6 the
                // offsets are 0, 4 and 7.
                this.hitOffsets[i] = read / 2;
                read += size;
                max = Math.max(max, size);
            }
            // This stays 0 when there are no hit shapes. In that case hitData is null and the pass
            // below is skipped.
            this.maxHitCount = max / 2;
            this.hitOffsets[hitCount] = read / 2;
        }
        final int frameCount = dataReader.readShort();
        this.frameData = new short[frameCount * 3];
        this.frameNames = new String[frameCount];
        for (int j = 0; j < frameCount; ++j) {
            this.frameNames[j] = dataReader.readString();
            dataReader.readShorts(this.frameData, j * 3, 3);
        }
        final int length = this.vertices.length / 6;
        final short[] uvs = SpriteModel.spriteSheet.getUvs();
        int bottom = Integer.MIN_VALUE;
        int right = Integer.MIN_VALUE;
        int top = Integer.MAX_VALUE;
        int left = Integer.MAX_VALUE;
        // The bounds cover every quad, not only the one drawn, so they stay the same whatever
        // frame is current; a single 96 by 96 quad at -48, -48 with pivot 0 gives left and top
        // -48, right and bottom 48.
        for (int k = 0; k < length; ++k) {
            final int base = k * 6;
            final int x = this.vertices[base + 0] - this.vertices[base + 3];
            final int y = this.vertices[base + 1] - this.vertices[base + 4];
            final short slice = this.vertices[base + 2];
            // Each slice has four uv shorts, and the third and fourth are its width and height.
            final short width = uvs[slice * 4 + 2];
            final short height = uvs[slice * 4 + 3];
            left = Math.min(left, x);
            top = Math.min(top, y);
            right = Math.max(right, x + (int)width);
            bottom = Math.max(bottom, (int)height + y);
        }
        // Each bound is shifted into 16.16 fixed point, so it must fit in a signed 16-bit range.
        // For example, left 10 becomes 655360.
        this.minX = left << 16;
        this.maxX = right << 16;
        this.minY = top << 16;
        this.maxY = bottom << 16;
        if (this.maxHitCount > 0) {
            final int pointTotal = this.hitData.length / 2;
            int index = 0;
            int hitBottom = Integer.MIN_VALUE;
            int hitTop = Integer.MAX_VALUE;
            int hitRight = Integer.MIN_VALUE;
            int hitLeft = Integer.MAX_VALUE;
            for (int l = 0; l < pointTotal; ++l) {
                final short hitX = this.hitData[index++];
                final short hitY = this.hitData[index++];
                hitLeft = Math.min(hitLeft, hitX);
                hitTop = Math.min(hitTop, hitY);
                hitRight = Math.max(hitRight, hitX);
                hitBottom = Math.max(hitBottom, hitY);
            }
        }
    }
    
    /**
     * Draws only the quad at currentFrame. That index counts quads, not entries of frameData. The
     * GL_TRIANGLE_STRIP draws four vertices from the sprite's first vertex plus four
     * per quad.
     */
    public final void draw(final Transform transform) {
        final int currentFrame = this.currentFrame;
        // No range check: currentFrame has to be below the quad count, or this lookup throws.
        final short slice = this.vertices[currentFrame * 6 + 2];
        final Sprite sprite = SpriteModel.spriteSheet.getTexture(slice);
        final GlHolder renderer = GlHolder.instance;
        renderer.setColor(this.color);
        // The transform is loaded whole, so nothing from an earlier draw carries over.
        renderer.setTransform(transform);
        renderer.bindTexture(0, sprite.texture);
        // The shared buffer and layout are set again on each draw, so nothing depends on what the
        // previous draw left bound.
        renderer.setVertexArray(SpriteModel.vertexBuffer, 0, VertexLayout.POSITION_TEX_COORD_2D);
        renderer.drawArrays(GL10.GL_TRIANGLE_STRIP, currentFrame * 4 + this.vertexOffset, 4);
    }
    
    /**
     * Only the translation of the transform is applied, and the bounds are truncated to whole
     * pixels. The test is against 0..width and 0..height, inclusive at both edges.
     */
    public final boolean intersects(final Transform transform, final int x, final int y, final int width, final int height) {
        // The addition happens before the shift, and >> rounds toward minus infinity: -98304 (-1.5
        // pixels) gives -2, not -1.
        final int left = this.minX + transform.translateX >> 16;
        final int top = this.minY + transform.translateY >> 16;
        final int right = this.maxX + transform.translateX >> 16;
        final int bottom = this.maxY + transform.translateY >> 16;
        return left <= width + 0 && right >= 0 && top <= height + 0 && bottom >= 0;
    }
    
    /**
     * frameData holds three shorts per frame: an index, an x offset and a y offset.
     */
    public final int getFrameIndex(final int index) {
        return this.frameData[index * 3 + 0];
    }
    
    public final int getFrameOffsetX(final int index) {
        return this.frameData[index * 3 + 1];
    }
    
    public final int getFrameOffsetY(final int index) {
        return this.frameData[index * 3 + 2];
    }
    
    public final void setCurrentFrame(final int currentFrame) {
        // Not checked here; draw uses the index directly.
        this.currentFrame = currentFrame;
    }
    
    public static void load(final String assetPath) {
        // SpriteSheet.loadAll must have run first, because this looks up the sheet named "sprite".
        // The file has a count, one skipped short per sprite, and then the sprite records in
        // order.
        final DataReader reader = Platform.loadAsset(assetPath);
        SpriteModel.spriteSheet = SpriteSheet.findByName("sprite");
        final int count = reader.readShort();
        // The count sizes the array, and the skipped shorts carry nothing this reader uses.
        SpriteModel.sprites = new SpriteModel[count];
        for (int i = 0; i < count; ++i) {
            reader.readShort();
        }
        for (int j = 0; j < count; ++j) {
            final SpriteModel sprite;
            (sprite = new SpriteModel()).load(reader);
            SpriteModel.sprites[j] = sprite;
        }
        int quadTotal = 0;
        int maxQuads = 0;
        for (final SpriteModel sprite : SpriteModel.sprites) {
            final int quads = sprite.vertices.length / 6;
            maxQuads = Math.max(maxQuads, quads);
            quadTotal += quads;
        }
        // Each quad takes 64 bytes, which is 16 ints of 4 bytes each. The buffer is GL_STATIC_DRAW,
        // because the data is uploaded once below.
        SpriteModel.vertexBuffer = GlHolder.instance.createBuffer(quadTotal * 64, GL11.GL_STATIC_DRAW);
        final int[] array = new int[quadTotal * 16];
        int start = 0;
        for (final SpriteModel sprite : SpriteModel.sprites) {
            final short[] vertices = sprite.vertices;
            final short[] bounds = SpriteModel.spriteSheet.getBounds();
            final short[] indices = SpriteModel.spriteSheet.getIndices();
            final short[] uvs = SpriteModel.spriteSheet.getUvs();
            final int length = vertices.length / 6;
            int offset = start;
            // Each quad takes 16 ints: per vertex two position ints followed by two texture ints.
            for (int k = 0; k < length; ++k, offset += 16) {
                // Position ints go at offset + 0 and texture ints at offset + 2, each with a
                // stride of 4. This interleaves the two per vertex.
                final int base = k * 6;
                final short x = vertices[base + 0];
                final short y = vertices[base + 1];
                final short slice = vertices[base + 2];
                final short pivotX = vertices[base + 3];
                final short pivotY = vertices[base + 4];
                // indices maps a slice to its entry in bounds, two shorts per entry.
                final short boundsIndex = indices[slice];
                final short boundsX = bounds[boundsIndex * 2 + 0];
                final short boundsY = bounds[boundsIndex * 2 + 1];
                final short u = uvs[slice * 4 + 0];
                final short v = uvs[slice * 4 + 1];
                final short width = uvs[slice * 4 + 2];
                final short height = uvs[slice * 4 + 3];
                // The pivot is subtracted before the shift. With x 10, pivotX 4 and width 8, the
                // quad spans from 6 << 16 to 14 << 16.
                final int left = x - (int)pivotX << 16;
                final int top = y - (int)pivotY << 16;
                QuadWriter.putQuad(array, offset + 0, 4, left, top, left + (width << 16), top + (height << 16));
                // Texture coordinates combine the bounds entry of the slice's texture page with
                // the slice's uv rectangle.
                QuadWriter.putQuadScaled(array, offset + 2, 4, boundsX, boundsY, u, v, width, height);
            }
            // start counts ints and each vertex takes four, so the offset is in vertices. After
            // one sprite with 3 quads, start is 48 and the next vertexOffset is 12.
            sprite.vertexOffset = start / 4;
            sprite.currentFrame = 0;
            // Advances by 16 ints per quad of this model, the same stride the inner loop used.
            start = sprite.vertices.length / 6 * 16 + start;
        }
        // The whole array goes to the buffer in one upload, after every model is laid out.
        SpriteModel.vertexBuffer.upload(array, 0, 0, array.length);
        // Nothing below reads the file, so the reader is released once every record is in.
        reader.release();
    }
    
    public static SpriteModel getSprite(final int index) {
        // No range check; valid only after the static load, where index is the record's position
        // in the file.
        return SpriteModel.sprites[index];
    }
}
