package net.brinevio.buka.game;

import mojo.Bounds;
import mojo.Platform;
import mojo.SpriteBatch;

public final class DividerView extends Widget {
  private int thickness = 1;
  private int color = 0xffffffff;

  public final void setColor(int color) {
    this.color = color;
  }

  /**
   * Spans all the width offered, with thickness as its height.
   */
  @Override public final void measure(Bounds size, int maxWidth, int maxHeight) {
    size.left = maxWidth;
    size.top = thickness;
  }

  @Override public final void draw() {
    final int left = bounds.left, top = bounds.top, width = bounds.width;
    final SpriteBatch tex = Platform.getSpriteBatch();
    tex.setArgb(color);

    // drawLine is given corner coordinates (left, top, right, top), while fillRect is given a
    // width and height.
    if (thickness == 1) {
      tex.drawLine(left, top, left + width, top);
    } else {
      tex.fillRect(left, top, width, thickness);
    }
  }
}
