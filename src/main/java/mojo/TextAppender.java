package mojo;

/**
 * Base class for text nodes. appendString and appendBuilder both end in appendChars. The font
 * argument is not stored.
 */
public abstract class TextAppender extends NotifyingNode
{
    protected TextAppender(final Font font) {
    }
    
    public abstract int getWidth();
    
    public final TextAppender appendString(final String s, final int flags) {
        return this.appendBuilder(Font.measureBuffer(s), flags);
    }
    
    public final TextAppender appendBuilder(final CharBuilder charBuilder, final int flags) {
        // Passes the builder's own buffer, so only the first length chars are used.
        return this.appendChars(charBuilder.buffer, 0, charBuilder.length, flags);
    }
    
    public abstract TextAppender appendChars(final char[] p0, final int p1, final int p2, final int p3);
    
    public abstract void setColor(final int color);
    
    public abstract void drawAligned(final int x, final int y, final int align);
    
    public abstract void drawWithTransform(final Transform transform);
    
    public abstract int getHeight();
}
