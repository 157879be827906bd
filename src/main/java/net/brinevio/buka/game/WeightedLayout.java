/*
 * Lays children out in one row or column. It splits the main axis among children by their
 * LayoutParams modes, and each child gets the full cross-axis extent. measureWidths and
 * measureHeights fill childSizes with each child's main-axis size. Fixed and percent sizes come
 * first, then self-measured weight-0 children, then weighted children, which share what is left in
 * proportion to their weights. layout and measure read childSizes right after that pass. Spacing
 * is removed before the split and put back between children.
 */
package net.brinevio.buka.game;

import mojo.Bounds;

public final class WeightedLayout extends Layout {
  /**
   * Separate scratch rectangle from the one in Layout, used for the child measurements made here.
   */
  private static final Bounds TEMP_RECT = new Bounds();

  // 1 lays children out in a row, anything else in a column
  private int orientation = 1;
  private int spacing;
  /**
   * Reused across passes and only ever grown, so slots past the current child count hold old
   * values.
   */
  private int[] childSizes = new int[0];

  public WeightedLayout(int spacing, int orientation) {
    this.spacing = spacing;
    this.orientation = orientation;
  }

  private int measureWidths(Container parent, int maxWidth, int maxHeight) {
    final int childCount = parent.getChildCount();

    // Grows to exactly the child count and never shrinks.
    if (childSizes.length < childCount) {
      childSizes = new int[childCount];
    }

    int fixedSize = 0, weights = 0, autoChildren = 0;
    final int[] childSizes = this.childSizes;

    int i, stop;

    for (i = 0, stop = childCount; i < stop; i++) {
      LayoutParams align = parent.getChild(i).align;

      switch (align.widthMode) {
        case LayoutParams.WEIGHTED:
          weights += align.width;

          // A weight-0 child counts as self-measured and adds nothing to the total weight.
          if (align.width == 0) {
            autoChildren++;
          }

          break;

        case LayoutParams.PERCENT_OF_PARENT:
          // Percent of the space left after spacing, so 25 percent of 380 gives 95.
          childSizes[i] = align.width * maxWidth / 100;
          fixedSize += childSizes[i];
          break;

        case LayoutParams.FIXED_SIZE:
          childSizes[i] = align.width;
          fixedSize += childSizes[i];
          break;
      }
    }

    if (autoChildren > 0) {
      int measureSize = 0;

      // Equal share per self-measured child of the space left after fixed and percent sizes.
      int eachWidth = (maxWidth - fixedSize) / autoChildren;
      int maxAutoWidth = eachWidth;

      for (i = 0, stop = childCount; i < stop; i++) {
        Widget child = parent.getChild(i);

        final LayoutParams align = child.align;

        if (align.widthMode == LayoutParams.WEIGHTED && align.width == 0) {
          Bounds tmpRect = TEMP_RECT;
          // The allowance grows by one share per child, minus what earlier ones used. With 300 px
          // for three children: if the first takes 60 of its 100, the second may use 200 - 60 =
          // 140.
          measureChild(child, tmpRect, maxAutoWidth - measureSize, maxHeight);

          childSizes[i] = tmpRect.left;
          measureSize += childSizes[i];
          maxAutoWidth += eachWidth;
        }
      }

      // Self-measured sizes count as taken before the weighted split.
      fixedSize += measureSize;
    }

    if (weights > 0) {
      int measureSize = 0;
      int leftOver = maxWidth - fixedSize;

      for (i = 0, stop = childCount; i < stop; i++) {
        LayoutParams align = parent.getChild(i).align;

        if (align.widthMode == LayoutParams.WEIGHTED && align.width != 0) {
          // Splits the rest by weight. 200 px with weights 1 and 3 gives 50 and 150. With weights
          // 1, 1 and 1 it gives 66 each, and integer division leaves 2 px unassigned.
          measureSize = align.width * leftOver / weights;
          childSizes[i] = measureSize;
          fixedSize += measureSize;
        }
      }
    }

    // Total main-axis size of all children, spacing excluded.
    return fixedSize;
  }

  /**
   * Same three-step pass as measureWidths, applied to heightMode and height along the vertical
   * axis.
   */
  private int measureHeights(Container parent, int maxWidth, int maxHeight) {
    final int childCount = parent.getChildCount();

    if (childSizes.length < childCount) {
      childSizes = new int[childCount];
    }

    int fixedSize = 0, weights = 0, autoChildren = 0;
    final int[] childSizes = this.childSizes;

    int i, stop;

    for (i = 0, stop = childCount; i < stop; i++) {
      LayoutParams align = parent.getChild(i).align;

      switch (align.heightMode) {
        case LayoutParams.WEIGHTED:
          weights += align.height;

          if (align.height == 0) {
            autoChildren++;
          }

          break;

        case LayoutParams.PERCENT_OF_PARENT:
          childSizes[i] = align.height * maxHeight / 100;
          fixedSize += childSizes[i];
          break;

        case LayoutParams.FIXED_SIZE:
          childSizes[i] = align.height;
          fixedSize += childSizes[i];
          break;
      }
    }

    if (autoChildren > 0) {
      int measureSize = 0;

      int eachHeight = (maxHeight - fixedSize) / autoChildren;
      int maxAutoHeight = eachHeight;

      for (i = 0, stop = childCount; i < stop; i++) {
        Widget child = parent.getChild(i);

        final LayoutParams align = child.align;

        if (align.heightMode == LayoutParams.WEIGHTED && align.height == 0) {
          Bounds tmpRect = TEMP_RECT;
          measureChild(child, tmpRect, maxWidth, maxAutoHeight - measureSize);

          childSizes[i] = tmpRect.top;
          measureSize += childSizes[i];
          maxAutoHeight += eachHeight;
        }
      }

      fixedSize += measureSize;
    }

    if (weights > 0) {
      int measureSize = 0;
      int leftOver = maxHeight - fixedSize;

      for (i = 0, stop = childCount; i < stop; i++) {
        LayoutParams align = parent.getChild(i).align;

        if (align.heightMode == LayoutParams.WEIGHTED && align.height != 0) {
          measureSize = align.height * leftOver / weights;
          childSizes[i] = measureSize;
          fixedSize += measureSize;
        }
      }
    }

    return fixedSize;
  }

  @Override public final void layout(Container container) {
    int i;

    // An empty container is left untouched, which also avoids subtracting spacing for a child
    // count of zero.
    if (!container.isEmpty()) {
      final Bounds bounds = container.getBounds();

      if (orientation == 1) {
        final int childCount = container.getChildCount();
        // Three children with spacing 4 in a width of 300 leave 300 - 8 = 292 px to split.
        final int scaleWidth = bounds.width - (childCount - 1) * spacing;
        measureWidths(container, scaleWidth, bounds.height);
        int left = bounds.left;
        int top = bounds.top;

        final int height = bounds.height;

        for (i = 0; i < childCount; i++) {
          Widget child = container.getChild(i);
          final int width = childSizes[i];
          // Each slot is the child's computed width and the full height, and layoutChild aligns
          // the child within it.
          layoutChild(child, left, top, width, height);
          left += width + spacing;
        }
      } else {
        final int childCount = container.getChildCount();
        final int scaleHeight = bounds.height - (childCount - 1) * spacing;
        // Column case: heights are split and every slot spans the full width.
        measureHeights(container, bounds.width, scaleHeight);
        int left = bounds.left;
        int top = bounds.top;

        final int width = bounds.width;

        for (i = 0; i < childCount; i++) {
          Widget child = container.getChild(i);
          final int height = childSizes[i];
          layoutChild(child, left, top, width, height);
          top += height + spacing;
        }
      }
    }
  }

  @Override public final void measure(Container container, Bounds size, int maxWidth, int maxHeight) {
    int i, stop;

    if (container.isEmpty()) {
      size.left = 0;
      size.top = 0;
    } else {
      if (orientation == 1) {
        final int childCount = container.getChildCount();
        final int scaleWidth = maxWidth - (childCount - 1) * spacing;
        // maxWidth now holds the summed child widths, which become the measured width.
        maxWidth = measureWidths(container, scaleWidth, maxHeight);

        Bounds tmpRect = TEMP_RECT;
        int measureHeight = 0;

        for (i = 0, stop = childCount; i < stop; i++) {
          // Each child is measured against its own slot width to find the tallest, margins
          // included.
          measureChild(container.getChild(i), tmpRect, childSizes[i], maxHeight);
          measureHeight = Math.max(measureHeight, tmpRect.top);
        }

        // Spacing goes back in, so three children of 50 with spacing 4 measure 150 + 8 = 158.
        maxWidth += (childCount - 1) * spacing;

        size.left = maxWidth;
        size.top = measureHeight;
      } else {
        final int childCount = container.getChildCount();
        final int scaleHeight = maxHeight - (childCount - 1) * spacing;
        // maxHeight now holds the summed child heights. Each child is then measured against its
        // slot height to find the widest.
        maxHeight = measureHeights(container, maxWidth, scaleHeight);

        Bounds tmpRect = TEMP_RECT;
        int measureWidth = 0;

        for (i = 0, stop = childCount; i < stop; i++) {
          measureChild(container.getChild(i), tmpRect, maxWidth, childSizes[i]);
          measureWidth = Math.max(measureWidth, tmpRect.left);
        }

        maxHeight += (childCount - 1) * spacing;

        size.left = measureWidth;
        size.top = maxHeight;
      }
    }
  }
}
