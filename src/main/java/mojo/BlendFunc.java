/*
 * Holds one GL texture environment mode as an int, read through getValue; the public constructor
 * and the MODULATE constant both carry GL_MODULATE.
 */
package mojo;

import javax.microedition.khronos.opengles.GL10;

public final class BlendFunc
{
    public static final BlendFunc MODULATE;
    private int value;

    static {
        // These are GL texture environment modes.
        new BlendFunc(GL10.GL_ADD);
        new BlendFunc(GL10.GL_DECAL);
        new BlendFunc(GL10.GL_REPLACE);
        MODULATE = new BlendFunc(GL10.GL_MODULATE);
    }
    
    public BlendFunc() {
        this(GL10.GL_MODULATE);
    }
    
    private BlendFunc(final int value) {
        this.value = value;
    }
    
    public final int getValue() {
        return this.value;
    }
}
