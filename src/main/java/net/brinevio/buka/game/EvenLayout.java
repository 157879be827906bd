/*
 * Gives every child of a container the same cell size along one axis and the full extent of the
 * container along the other. measure offers each child an equal share of the space, takes the
 * largest result and multiplies it by the child count. layout later places the children at fixed
 * steps from the container's top-left corner. The shared VERTICAL and HORIZONTAL instances have
 * zero spacing, and the public constructor gives a row with zero spacing.
 */
package net.brinevio.buka.game;

import mojo.Bounds;
import mojo.CharBuilder;
import mojo.NumberUtil;

/**
 * Lays children out in a row or a column, splitting the space equally between them.
 */
public final class EvenLayout extends Layout {
  /**
   * Scratch rectangle shared by every instance; each measureChild call overwrites it.
   */
  private static final Bounds TEMP_RECT = new Bounds();

  /**
   * Direction 2 is one of the values that make a column.
   */
  public static final EvenLayout VERTICAL = new EvenLayout(0, 2);
  public static final EvenLayout HORIZONTAL = new EvenLayout(0, 1);

  /**
   * Pixels left between neighbouring cells; a layout with n children has n - 1 gaps.
   */
  private int spacing;
  // 1 lays children out in a row, anything else in a column
  private int direction = 1;

  public EvenLayout() {
  }

  private EvenLayout(int spacing, int direction) {
    this.direction = direction;
  }

  @Override public final void appendTo(CharBuilder sb) {
    super.appendTo(sb);
    // Adds the two settings of this layout to the parent's debug text.
    NumberUtil.appendInt(sb.appendObject(" spacing="), spacing);
    NumberUtil.appendInt(sb.appendObject(" direction="), direction);
  }

  @Override public final void layout(Container container) {
    int i, stop;

    // This check keeps the divisions by childCount below from ever seeing zero.
    if (!container.isEmpty()) {
      if (direction == 1) {
        final int childCount = container.getChildCount();
        final Bounds bounds = container.getBounds();
        final int left = bounds.left;
        final int top = bounds.top;

        // Equal share of the width after the gaps, with the remainder dropped. For example, width
        // 100, 3 children and spacing 5 give (100 - 10) / 3 = 30.
        final int width = (bounds.width - (childCount - 1) * spacing) / childCount;
        final int height = bounds.height;

        // Both cursors start at the container's top-left corner, and only the axis being split
        // moves.
        int x = left, y = top;

        // Each cell starts one width plus spacing after the previous one.
        for (i = 0, stop = childCount; i < stop; i++, x += width + spacing) {
          // The remainder from the integer division stays unused at the far end: width 101 with 3
          // children and spacing 5 gives cells of 30, and the last one ends 1 pixel short of the
          // right edge.
          layoutChild(container.getChild(i), x, y, width, height);
        }
      } else {
        final int childCount = container.getChildCount();
        final Bounds bounds = container.getBounds();
        final int left = bounds.left;
        final int top = bounds.top;

        // A column cell keeps the container's full width.
        final int width = bounds.width;
        // Same split along the vertical axis.
        final int height = (bounds.height - (childCount - 1) * spacing) / childCount;

        int x = left, y = top;

        // Each cell starts one height plus spacing below the one before it.
        for (i = 0, stop = childCount; i < stop; i++, y += height + spacing) {
          layoutChild(container.getChild(i), x, y, width, height);
        }
      }
    }
  }

  @Override public final void measure(Container container, Bounds size, int maxWidth, int maxHeight) {
    int childCount = container.getChildCount();

    // An empty container measures 0 x 0.
    if (childCount == 0) {
      // Here size.left carries the measured width and size.top the measured height, which is also
      // how tmpRect reports each child below.
      size.left = 0;
      size.top = 0;
    } else {
      if (direction == 1) {
        // Each child is measured against an equal share of maxWidth. The row is then sized so that
        // every cell can hold the widest child.
        final int width = maxWidth / childCount;
        // Every child writes its size into the one shared rectangle, so each result is folded into
        // the maximum before the next child is measured.
        Bounds tmpRect = TEMP_RECT;
        int measureX = 0, measureY = 0, i, stop;

        for (i = 0, stop = childCount; i < stop; i++) {
          // The child gets the full maxHeight but only its share of the width.
          measureChild(container.getChild(i), tmpRect, width, maxHeight);
          measureX = Math.max(measureX, tmpRect.left);
          measureY = Math.max(measureY, tmpRect.top);
        }

        // For example, a widest child of 40, 3 children and spacing 5 give 40 * 3 + 2 * 5 = 130.
        measureX = measureX * childCount + (childCount - 1) * spacing;

        // The height is the tallest child, because every cell in a row gets the same height.
        size.left = measureX;
        size.top = measureY;
      } else {
        // The column splits maxHeight the same way the row splits maxWidth.
        final int height = maxHeight / childCount;
        Bounds tmpRect = TEMP_RECT;
        int measureX = 0, measureY = 0, i, stop;

        for (i = 0, stop = childCount; i < stop; i++) {
          // Each child may use the full maxWidth, so the column width becomes the widest child.
          measureChild(container.getChild(i), tmpRect, maxWidth, height);
          measureX = Math.max(measureX, tmpRect.left);
          measureY = Math.max(measureY, tmpRect.top);
        }

        // The column height is the tallest child times the count, plus the gaps.
        measureY = measureY * childCount + (childCount - 1) * spacing;

        // With 4 children, a tallest child of 20 and spacing 5, the height is 20 * 4 + 3 * 5 = 95.
        size.left = measureX;
        size.top = measureY;
      }
    }
  }
}
