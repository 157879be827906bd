/*
 * Shows one sprite, tinted with color and centered in its bounds, and reports a press as event 0
 * with a null payload. The measured size is the sprite's own size, so setDrawable must run before
 * measure or draw.
 */
package net.brinevio.buka.game;

import mojo.Bounds;
import mojo.Platform;
import mojo.Sprite;
import mojo.SpriteBatch;

public final class IconView extends Widget {
  private Sprite drawable;

  /**
   * -1 has every bit set, the same value as 0xffffffff.
   */
  private int color = -1;

  public final void setColor(int color) {
    this.color = color;
  }

  public final void setDrawable(Sprite drawable) {
    this.drawable = drawable;
  }

  @Override public final void measure(Bounds size, int maxWidth, int maxHeight) {
    size.left = drawable.getWidth();
    size.top = drawable.getHeight();
  }

  @Override public final void draw() {
    final int left = bounds.left, top = bounds.top, width = bounds.width, height = bounds.height;
    final SpriteBatch tex = Platform.getSpriteBatch();
    // Both coordinates are shifted by the batch origin before the sprite is drawn.
    final int x = left + tex.getOriginX();
    final int y = top + tex.getOriginY();
    drawable.setColor(color);
    // draw at the center of the bounds
    drawable.drawAligned(x + width / 2, y + height / 2, 48);
  }

  @Override public final void onPointerDown(int x, int y) {
    dispatchEvent(0, null);
  }
}
