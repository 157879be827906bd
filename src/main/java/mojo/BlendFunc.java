package mojo;

public final class BlendFunc
{
    public static final BlendFunc MODULATE;
    private int value;

    static {
        // These are GL texture environment modes: 260 GL_ADD, 8449 GL_DECAL, 7681 GL_REPLACE and
        // 8448 GL_MODULATE.
        new BlendFunc(260);
        new BlendFunc(8449);
        new BlendFunc(7681);
        MODULATE = new BlendFunc(8448);
    }
    
    public BlendFunc() {
        this(8448);
    }
    
    private BlendFunc(final int value) {
        this.value = value;
    }
    
    public final int getValue() {
        return this.value;
    }
}
