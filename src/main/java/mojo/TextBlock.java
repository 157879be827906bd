/*
 * A text node that shows a string rendered by TextFont as one textured sprite. setText resets the
 * size, disposes the mesh and asks the font to render. The font then calls setTexture back with
 * the texture and the text extent. Drawing is skipped while the width is zero.
 */
package mojo;

public final class TextBlock extends TextAppender
{
    private int width;
    private int height;
    private Sprite mesh;
    private TextFont font;
    
    TextBlock(final TextFont font) {
        super(font);
        this.mesh = new Sprite();
        this.font = font;
    }
    
    @Override
    public final int getWidth() {
        return this.width;
    }
    
    @Override
    public final TextAppender setText(final char[] array, final int offset, final int count, final int flags) {
        this.width = 0;
        this.height = 0;
        // Empty text leaves the width and height at zero and the mesh disposed, so both draw
        // methods do nothing.
        this.mesh.dispose();
        if (count != 0) {
            this.font.renderText(this, array, offset, count, flags);
        }
        return this;
    }

    @Override
    public final void setColor(int color) {
        mesh.setColor(color);
    }

    @Override
    public final void drawAligned(int x, int y, int align) {
        if (width > 0) {
            mesh.drawAligned(x, y, align);
        }
    }

    final void setTexture(Texture texture, int width, int height) {
        this.width = width;
        this.height = height;
        // The mesh spans the text extent from the origin, not the full texture size.
        mesh.init(0, 0, width, height, texture);
    }

    @Override
    public final void drawWithTransform(Transform transform) {
        if(width > 0) {
            mesh.drawWithTransform(transform);
        }
    }

    @Override
    public final int getHeight() {
        return this.height;
    }
}
