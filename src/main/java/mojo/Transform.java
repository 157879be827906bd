/*
 * Holds a 2D affine transform as six public ints: a 2x2 part laid out as rows (scaleX, skewX) and
 * (skewY, scaleY), plus a translation. The setters overwrite the 2x2 part with a scale, or with a
 * rotation built from FixedMath sine and cosine. Only setScaleAndTranslate, setTranslation and
 * translate change the translation. Products of two values go through FixedMath.multiply.
 */
package mojo;

public final class Transform
{
    /**
     * These fields are public, so callers may change them directly.
     */
    public int skewX;
    public int translateX;
    public int skewY;
    public int translateY;
    public int scaleX;
    public int scaleY;

    static {
        new Transform();
    }
    
    public Transform() {
        // Only the scales are set here; the skews and the translation stay zero.
        this.scaleX = 65536;
        this.scaleY = 65536;
    }
    
    /**
     * Leaves the translation untouched, like setScale.
     */
    public final void setUniformScale(final int scale) {
        this.scaleX = scale;
        this.skewX = 0;
        this.skewY = 0;
        this.scaleY = scale;
    }
    
    public final void setScale(final int scaleX, final int scaleY) {
        this.scaleX = scaleX;
        this.skewX = 0;
        this.skewY = 0;
        this.scaleY = scaleY;
    }
    
    public final void setScaleAndTranslate(final int x, final int y, final int scaleX, final int scaleY) {
        this.scaleX = scaleX;
        this.skewX = 0;
        this.skewY = 0;
        this.scaleY = scaleY;
        // The translation is minus each scale times the given coordinate, so under this transform
        // the point (x, y) lands at the origin.
        this.translateX = -FixedMath.multiply(scaleX, x);
        this.translateY = -FixedMath.multiply(scaleY, y);
    }
    
    /**
     * Copies all six fields by value, so later changes to either transform do not affect the
     * other.
     */
    public final void copyFrom(final Transform transform) {
        this.scaleX = transform.scaleX;
        this.skewX = transform.skewX;
        this.translateX = transform.translateX;
        this.skewY = transform.skewY;
        this.scaleY = transform.scaleY;
        this.translateY = transform.translateY;
    }
    
    /**
     * Writes a rotation matrix with cosine on the diagonal, -sin in skewX and sin in skewY. Any
     * earlier scale is lost, and the translation is kept.
     */
    public final void setRotation(final int angle) {
        final int cos = FixedMath.cos(angle);
        final int sin = FixedMath.sin(angle);
        this.scaleX = cos;
        this.skewX = -sin;
        this.skewY = sin;
        this.scaleY = cos;
    }
    
    public final void setRotationScaled(final int angle, final int scale) {
        final int cos = FixedMath.cos(angle);
        final int sin = FixedMath.sin(angle);
        // Each entry is the rotation entry times scale, the same as setRotation followed by a
        // uniform scale of the 2x2 part.
        this.scaleX = FixedMath.multiply(cos, scale);
        this.skewX = FixedMath.multiply(-sin, scale);
        this.skewY = FixedMath.multiply(sin, scale);
        this.scaleY = FixedMath.multiply(cos, scale);
    }
    
    public final void setTranslation(final int translateX, final int translateY) {
        this.translateX = translateX;
        this.translateY = translateY;
    }
    
    public final void translate(final int dx, final int dy) {
        this.translateX += dx;
        this.translateY += dy;
    }
    
    @Override
    public final boolean equals(final Object o) {
        // Casts without a type check: null returns false, and an object of another type throws
        // ClassCastException.
        final Transform transform = (Transform)o;
        return transform != null && this.scaleX == transform.scaleX && this.skewX == transform.skewX && this.translateX == transform.translateX && this.skewY == transform.skewY && this.scaleY == transform.scaleY && this.translateY == transform.translateY;
    }
}
