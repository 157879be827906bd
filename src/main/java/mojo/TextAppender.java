package mojo;

/**
 * Base class for text nodes. The String and CharBuilder forms of setText both end in the char
 * array one. The font argument is not stored.
 */
public abstract class TextAppender extends NotifyingNode
{
    protected TextAppender(final Font font) {
    }
    
    public abstract int getWidth();
    
    public final TextAppender setText(final String s, final int flags) {
        return this.setText(Font.measureBuffer(s), flags);
    }
    
    public final TextAppender setText(final CharBuilder charBuilder, final int flags) {
        // Passes the builder's own buffer, so only the first length chars are used.
        return this.setText(charBuilder.buffer, 0, charBuilder.length, flags);
    }
    
    public abstract TextAppender setText(final char[] chars, final int offset, final int length, final int flags);
    
    public abstract void setColor(final int color);
    
    public abstract void drawAligned(final int x, final int y, final int align);
    
    public abstract void drawWithTransform(final Transform transform);
    
    public abstract int getHeight();
}
