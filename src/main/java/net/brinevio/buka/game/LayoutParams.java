/*
 * Per-widget record of sizing modes, sizes, margins and alignment, read by the layouts. Each size
 * is read through its mode: FIXED_SIZE is pixels, PERCENT_OF_PARENT is a percent of the available
 * space, and WEIGHTED is a share weight. A weight of 0 means the widget measures itself.
 */
package net.brinevio.buka.game;

import mojo.NotifyingNode;

public final class LayoutParams extends NotifyingNode {
  public static final int FIXED_SIZE = 0x00;
  public static final int PERCENT_OF_PARENT = 0x01;
  public static final int WEIGHTED = 0x02;

  /**
   * Horizontal alignment takes LEFT, RIGHT, CENTER or STRETCH, and vertical takes TOP, BOTTOM,
   * CENTER or STRETCH.
   */
  public static final int ALIGN_PARENT_LEFT = 0x01;
  public static final int ALIGN_PARENT_RIGHT = 0x02;
  public static final int ALIGN_PARENT_TOP = 0x03;
  public static final int ALIGN_PARENT_BOTTOM = 0x04;
  public static final int ALIGN_CENTER = 0x00;
  public static final int ALIGN_STRETCH = 0x05;

  /**
   * DEFAULT and FILL are shared instances with public mutable fields, so changing one changes it
   * for every widget that holds it.
   */
  public static final LayoutParams DEFAULT = LayoutParams.create(
    ALIGN_CENTER, ALIGN_CENTER);

  public static final LayoutParams FILL = LayoutParams.create(
    ALIGN_STRETCH, ALIGN_STRETCH);

  /**
   * WEIGHTED with a size of 0 means the widget is measured by itself.
   */
  public int widthMode = WEIGHTED;
  public int heightMode = WEIGHTED;

  public int width;
  public int height;

  public int marginTop;
  public int marginRight;
  public int marginBottom;
  public int marginLeft;

  public int horizontalAlign = ALIGN_CENTER;
  public int verticalAlign = ALIGN_CENTER;

  public static LayoutParams create(final int horizontal,
                                    final int vertical) {
    LayoutParams lp = new LayoutParams();
    lp.horizontalAlign = horizontal;
    lp.verticalAlign = vertical;
    return lp;
  }

  public final void setMargins(final int all) {
    marginTop = marginRight = marginBottom = marginLeft
      = all;
  }

  /**
   * The first value sets both top and bottom, and the second sets both left and right.
   */
  public final void setInsets(final int top, final int horizontal) {
    marginBottom = marginTop = top;
    marginLeft = marginRight = horizontal;
  }

  public final void setWidth(final int desiredWidth, final int mode) {
    widthMode = mode;
    width = desiredWidth;
  }

  public final void setHeight(final int desiredHeight, final int mode) {
    height = desiredHeight;
    heightMode = mode;
  }
}
