/*
 * A small set of fixed format descriptors is built once in the static block, and only POSITION_2D
 * and TEX_COORD_2D are kept in fields. Two formats are equal when all three ints match.
 */
package mojo;

/**
 * Describes a pixel format by its type, component type and component count.
 */
public final class PixelFormat
{
    public static final PixelFormat POSITION_2D = new PixelFormat(0, 4, 2);
    public static final PixelFormat TEX_COORD_2D;
    /**
     * These fields are package-visible and are not changed after construction within this class.
     */
    int type;
    int componentType;
    int components;

    static {
        new PixelFormat(0, 4, 3);
        new PixelFormat(0, 4, 4);
        new PixelFormat(1, 4, 3);
        new PixelFormat(2, 4, 3);
        new PixelFormat(2, 4, 4);
        TEX_COORD_2D = new PixelFormat(4, 4, 2);
        new PixelFormat(2, 1, 4);
    }
    
    public PixelFormat() {
    }
    
    private PixelFormat(final int type, final int componentType, final int components) {
        this.type = type;
        this.componentType = componentType;
        this.components = components;
    }
    
    @Override
    public final boolean equals(final Object o) {
        // Casts without a type check, so an argument of another type throws ClassCastException.
        final PixelFormat pixelFormat = (PixelFormat)o;
        return this.componentType == pixelFormat.componentType && this.components == pixelFormat.components && this.type == pixelFormat.type;
    }
}
