/*
 * Holds an ordered list of child widgets in a growable array and hands their sizing and placement
 * to a Layout. setBounds reruns that layout once children exist, so placing a container also
 * places its children. draw paints enabled children from first to last, and hitTest checks
 * children from last to first, returning the first containing child's own hitTest result. As a
 * result, the child drawn on top also wins the hit.
 */
package net.brinevio.buka.game;

import mojo.Bounds;
import mojo.Platform;

public class Container extends Widget {
  /**
   * Shared zero-length array, so a container allocates nothing until its first child is added.
   */
  private static final Widget[] EMPTY_CHILDREN = new Widget[0];

  private Widget[] children = EMPTY_CHILDREN;

  private int childCount;

  private Layout layout = EvenLayout.HORIZONTAL;

  public final Widget getChild(int i) {
    return children[i];
  }

  @Override public final void setBounds(int left, int top, int width, int height) {
    super.setBounds(left, top, width, height);

    if (childCount > 0) {
      relayout();
    }
  }

  @Override public void measure(Bounds size, int maxWidth, int maxHeight) {
    layout.measure(this, size, maxWidth, maxHeight);
  }

  public final void setLayout(Layout layout) {
    this.layout = layout;
  }

  public final void addChild(Widget widget) {
    final int wantedSize = childCount + 1;

    if (children.length < wantedSize) {
      // Grows by about a quarter and rounds up to a multiple of 4, since + binds tighter than &.
      // An empty array needing 1 slot gets (1 + 0 + 3) & ~3 = 4. A full array of 4 needing 5 gets
      // (5 + 1 + 3) & ~3 = 8.
      Widget[] newChildren = new Widget[wantedSize + children.length / 4 + 3 & ~3];
      Platform.copyObjects(children, 0, newChildren, 0, children.length);
      children = newChildren;
    }

    children[childCount++] = widget;
    // Links the child back to this container, which is the link later walks through getContainer
    // follow.
    widget.setContainer(this);
  }

  @Override public Widget hitTest(int x, int y) {
    for (int i = childCount - 1; i >= 0; i--) {
      Widget widget = children[i];

      if (widget.getBounds().contains(x, y)) {
        return widget.hitTest(x, y);
      }
    }

    // No child contains the point, so the container itself is the hit.
    return this;
  }

  @Override public void draw() {
    for (int i = 0, stop = childCount; i < stop; i++) {
      Widget widget = children[i];

      if (widget.enabled) {
        widget.draw();
      }
    }
  }

  public final boolean isEmpty() {
    return childCount == 0;
  }

  public final int getChildCount() {
    return childCount;
  }

  /**
   * Removes from the end, nulling each slot so the array keeps no stale references, and detaches
   * each child from this container.
   */
  public final void removeAllChildren() {
    for (int i = childCount - 1; i >= 0; i--) {
      final Widget removeWidget = children[i];

      if (i != --childCount) {
        Platform.copyObjects(children, i + 1, children, i, childCount - i);
      }

      children[childCount] = null;
      removeWidget.setContainer(null);
    }
  }

  public final Layout getLayout() {
    return layout;
  }

  public void relayout() {
    layout.layout(this);
  }
}
