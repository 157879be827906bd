/*
 * Keeps children where they already are. layout reruns layoutChild with each child's current
 * bounds as its slot, so alignment and margins apply inside that rectangle. measure reports the
 * box around the children's existing bounds, so it reflects the last layout rather than a fresh
 * measure.
 */
package net.brinevio.buka.game;

import mojo.Bounds;

public final class OverlayLayout extends Layout {
  @Override public final void layout(Container container) {
    int i, stop;

    for (i = 0, stop = container.getChildCount(); i < stop; i++) {
      Widget child = container.getChild(i);
      Bounds bounds = child.getBounds();
      layoutChild(child, bounds.left, bounds.top, bounds.width, bounds.height);
    }
  }

  /**
   * Measures the union of the children's rectangles: width goes in size.left and height in
   * size.top. maxWidth and maxHeight play no part.
   */
  @Override public final void measure(Container container, Bounds size, int maxWidth, int maxHeight) {
    int childCount = container.getChildCount();

    if (childCount == 0) {
      // With no children the size is 0 by 0.
      size.left = size.top = 0;
    } else {
      int i, minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE,
        maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;

      for (i = 0; i < childCount; i++) {
        Bounds childRect = container.getChild(i).getBounds();
        minX = Math.min(minX, childRect.left);
        minY = Math.min(minY, childRect.top);
        maxX = Math.max(maxX, childRect.left + childRect.width);
        maxY = Math.max(maxY, childRect.top + childRect.height);
      }

      // Children spanning x 10..50 and 30..90 give a width of 90 - 10 = 80.
      size.left = maxX - minX;
      size.top = maxY - minY;
    }
  }
}
