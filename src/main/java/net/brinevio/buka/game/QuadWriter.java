/*
 * Fills int arrays with the four corners of axis-aligned quads, as x,y pairs in the order
 * left-top, right-top, left-bottom, right-bottom. putQuadScaled turns a pixel rectangle into
 * texture coordinates relative to the texture size, and putQuadFixed shifts pixel edges into
 * 16.16. putTransformedQuad writes a single point mapped through a transform's matrix and
 * translation.
 */
package net.brinevio.buka.game;

import mojo.FixedMath;
import mojo.Sprite;
import mojo.Texture;
import mojo.Transform;

public class QuadWriter {
    /**
     * Each corner starts stride ints after the previous one, so with stride 4 the corners sit at
     * p, p+4, p+8 and p+12, leaving two ints free after each pair.
     */
    public static void putQuad(int[] out, int p, int stride,
                                      int x1, int y1, int x2, int y2) {
        // lt
        out[p + 0] = x1;
        out[p + 1] = y1;
        // rt
        out[p += stride] = x2;
        out[p + 1] = y1;
        // lb
        out[p += stride] = x1;
        out[p + 1] = y2;
        // rb
        out[p += stride] = x2;
        out[p + 1] = y2;
    }

    public static void putQuadScaled(int[] out, int p, int stride, int w, int h,
                                            int u, int v, int uw, int vh) {
        // texture coordinates as fixed-point fractions of the texture size
        int u1 = FixedMath.divide((u << 16) + 0, w << 16);
        int v1 = FixedMath.divide((v << 16) + 0, h << 16);
        int u2 = FixedMath.divide((u + uw << 16) + 0, w << 16);
        int v2 = FixedMath.divide((v + vh << 16) + 0, h << 16);
        // With u 32, uw 32 and a texture 128 wide, u1 is a quarter and u2 is half of the texture
        // width.
        putQuad(out, p, stride, u1, v1, u2, v2);
    }

    public static void putTransformedQuad(int[] out, int p, int x, int y, int offx, int offy, Transform transform) {
        // Applies the 2x2 matrix with fixed-point multiplies, then adds the translation. The
        // offset is added after the transform, so it is never scaled or rotated.
        int cx = FixedMath.multiply(transform.scaleX, x) + FixedMath.multiply(transform.skewX, y) + transform.translateX;
        int cy = FixedMath.multiply(transform.skewY, x) + FixedMath.multiply(transform.scaleY, y) + transform.translateY;
        out[p] = cx + offx;
        out[p + 1] = cy + offy;
    }

    public static void putSprite(int[] out, int p, int stride, Sprite sprite, int x, int y, int w, int h) {
        Texture texture = sprite.getTexture();
        // The sprite's own position in its texture is added, so x and y are relative to the
        // sprite's region.
        putQuadScaled(out, p, 4, texture.getWidth(), texture.getHeight(), sprite.getX() + x, sprite.getY() + y, w, h);
    }

    public static void putRegion(int[] out, int offset, int stride, Texture img, int x, int y, int w, int h) {
        putQuadScaled(out, offset, 4, img.getWidth(), img.getHeight(), x, y, w, h);
    }

    public static void putQuadFixed(int[] out, int offset, int stride,
                                    int left, int top, int right, int bottom) {
        int x1 = left << 16;
        int y1 = top << 16;
        int x2 = right << 16;
        int y2 = bottom << 16;
        putQuad(out, offset, 4, x1, y1, x2, y2);
    }
}
