/*
 * Base for container layouts, whose layout and measure hooks are empty here. It offers static
 * helpers that size a child from its LayoutParams and then place it inside a slot. layoutChild
 * first calls measureChild, which writes width into left and height into top of the scratch
 * Bounds, margins included. layoutChild then derives position and final size from the alignment of
 * each axis. Every call overwrites the single shared scratch rectangle.
 */
package net.brinevio.buka.game;

import mojo.Bounds;
import mojo.NotifyingNode;

public abstract class Layout extends NotifyingNode {
  /**
   * Scratch result of measureChild, reused by every layoutChild call.
   */
  private static final Bounds TEMP_RECT = new Bounds();

  /**
   * FIXED_SIZE clamps the desired size to the maximum. PERCENT_OF_PARENT takes that percent of
   * the maximum, so 50 of 300 gives 150. Any other mode gives 0, which tells measureChild to ask
   * the child itself.
   */
  private static int resolveSize(int sizeMode, int desiredSize, int maxSize) {
    int size = 0;

    switch (sizeMode) {
      case LayoutParams.FIXED_SIZE:
        size = Math.min(desiredSize, maxSize);
        break;

      case LayoutParams.PERCENT_OF_PARENT:
        size = maxSize * desiredSize / 100;
        break;
    }

    return size;
  }

  public static void layoutChild(Widget child, int left, int top, int maxWidth, int maxHeight) {
    measureChild(child, TEMP_RECT, maxWidth, maxHeight);

    final LayoutParams align = child.align;
    int width = TEMP_RECT.left, height = TEMP_RECT.top;

    // Clamps only when the child overflows its slot, so alignment math never centers or
    // right-aligns past the slot edge.
    if (width > maxWidth || height > maxHeight) {
      width = Math.min(maxWidth, width);
      height = Math.min(maxHeight, height);
    }

    // the clamped size only positions the child, which keeps its measured size
    int x, y;

    switch (align.horizontalAlign) {
      case LayoutParams.ALIGN_CENTER:
        // Slot 100 wide and child measured 40: x = left + 30. The width is then reset from the
        // unclamped measure minus the margins.
        x = left + (maxWidth - width) / 2;
        width = TEMP_RECT.left - (align.marginLeft + align.marginRight);
        break;

      case LayoutParams.ALIGN_PARENT_LEFT:
        x = left;
        width = TEMP_RECT.left - (align.marginLeft + align.marginRight);
        break;

      case LayoutParams.ALIGN_PARENT_RIGHT:
        x = left + maxWidth - width;
        width = TEMP_RECT.left - (align.marginLeft + align.marginRight);
        break;

      // Stretch ignores the measured width and fills the slot minus the margins.
      case LayoutParams.ALIGN_STRETCH:
        x = left;
        width = maxWidth;
        width -= (align.marginLeft + align.marginRight);
        break;

      default:
        // An alignment that is not a horizontal choice, such as ALIGN_PARENT_TOP, leaves the
        // child's bounds unchanged.
        return;
    }

    // The margin moves the child inside the space it was aligned into.
    left = x + align.marginLeft;

    switch (align.verticalAlign) {
      case LayoutParams.ALIGN_CENTER:
        y = top + (maxHeight - height) / 2;
        height = TEMP_RECT.top - (align.marginBottom + align.marginTop);
        break;

      case LayoutParams.ALIGN_PARENT_TOP:
        y = top;
        height = TEMP_RECT.top - (align.marginBottom + align.marginTop);
        break;

      case LayoutParams.ALIGN_PARENT_BOTTOM:
        y = top + maxHeight - height;
        height = TEMP_RECT.top - (align.marginBottom + align.marginTop);
        break;

      case LayoutParams.ALIGN_STRETCH:
        y = top;
        height = maxHeight;
        height -= (align.marginBottom + align.marginTop);
        break;

      default:
        // An alignment that is not a vertical choice leaves the child's bounds unchanged.
        return;
    }

    top = y + align.marginTop;

    child.setBounds(left, top, width, height);
  }

  /**
   * FIXED_SIZE or PERCENT_OF_PARENT sizes come from the params. Any dimension that resolves to 0
   * comes from the child's own measure with the margins removed. Margins are added back at the
   * end. Fixed width 80, slot 100 and margins 10 + 10: min(80, 80) = 80, then 80 + 20 = 100.
   */
  public static void measureChild(Widget child, Bounds outRect, int maxWidth, int maxHeight) {
    LayoutParams align = child.align;

    final int vertMargins = align.marginBottom + align.marginTop;
    final int horizMargins = align.marginLeft + align.marginRight;

    int width = resolveSize(align.widthMode, align.width, maxWidth - horizMargins);
    int height = resolveSize(align.heightMode, align.height, maxHeight - vertMargins);

    // A fixed size of 0 also resolves to 0, so it falls back to the child's own measure as well.
    if (width == 0 || height == 0) {
      child.measure(outRect, maxWidth - horizMargins, maxHeight - vertMargins);
    }

    if (width != 0) {
      outRect.left = width;
    }

    if (height != 0) {
      outRect.top = height;
    }

    outRect.left += horizMargins;
    outRect.top += vertMargins;
  }

  public void layout(Container container) {
  }

  public void measure(Container container, Bounds size, int maxWidth, int maxHeight) {
  }
}
