/*
 * Places every child with layoutChild, using the container's full rectangle as the slot, so
 * children overlap and each is aligned by its own LayoutParams. measure claims all the space it is
 * offered.
 */
package net.brinevio.buka.game;

import mojo.Bounds;

/**
 * A simple layout that gives every child the whole container bounds.
 */
public final class FillLayout extends Layout {
  @Override public final void layout(Container container) {
    final Bounds bounds = container.getBounds();
    final int left = bounds.left;
    final int top = bounds.top;

    final int width = bounds.width;
    final int height = bounds.height;

    for (int i = 0, stop = container.getChildCount(); i < stop; i++) {
      layoutChild(container.getChild(i), left, top, width, height);
    }
  }

  @Override public final void measure(Container container, Bounds size, int maxWidth, int maxHeight) {
    size.left = maxWidth;
    size.top = maxHeight;
  }
}
