/*
 * Draws one text string inside the widget's bounds, aligned by anchor bits and tinted by color.
 * The text layout is built lazily from the font in measure and laid out again only after
 * setTextAndFont marks it dirty. draw uses the layout without creating it, so measure must have
 * run since the last font change. A pointer press sends event 0 with no body.
 */
package net.brinevio.buka.game;

import mojo.Font;
import mojo.Platform;
import mojo.SpriteBatch;

public final class AnchoredText extends Widget {
    private Font font;
    private String text;
    private mojo.TextAppender layout;
    private boolean dirty;
    private int color;
    private int anchor;

    public AnchoredText() {
        this.color = -1;
        this.anchor = 0;
    }

    public final void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public final void setTextAndFont(String text, Font font) {
        this.text = text;
        if (this.font != font) {
            // Dropping the layout makes the next measure build a new one from the new font;
            // passing the same font keeps the existing layout.
            this.layout = null;
            this.font = font;
        }
        this.dirty = true;
    }

    @Override
    public final void measure(mojo.Bounds size, int maxWidth, int maxHeight) {
        if (layout == null) layout = font.createText();
        if (dirty) {
            dirty = false;
            layout.setText(text, anchor);
        }
        size.left = layout.getWidth();
        size.top = layout.getHeight();
    }

    @Override
    public final void draw() {
        if (dirty) {
            dirty = false;
            layout.setText(text, anchor);
        }
        int l = bounds.left;
        int t = bounds.top;
        int w = bounds.width;
        int h = bounds.height;
        SpriteBatch textures = Platform.getSpriteBatch();
        int posX = l + textures.getOriginX();
        int posY = t + textures.getOriginY();
        // horizontal: 0x10 centre, 2 right; vertical: 0x20 centre, 8 bottom
        int newAnchor = 0;
        // Centre wins over right, and middle over bottom, when both bits are set. With bounds left
        // 10, width 100 and anchor 0x10, posX becomes 10 plus the origin plus 50, and the text is
        // drawn centred on that point.
        if ((anchor & 0x10) != 0) {
            posX += w >> 1;
            newAnchor |= 0x10;
        } else if ((anchor & 2) != 0) {
            posX += w;
            newAnchor |= 2;
        }

        if ((anchor & 0x20) != 0) {
            posY += h >> 1;
            newAnchor |= 0x20;
        } else if ((anchor & 8) != 0) {
            posY += h;
            newAnchor |= 8;
        }
        layout.setColor(color);
        layout.drawAligned(posX, posY, newAnchor);
    }

    public final void setColor(int color) {
        this.color = color;
    }

	@Override
	public final void onPointerDown(int mx, int my) {
		dispatchEvent(0, null);
	}
}
