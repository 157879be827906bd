package net.brinevio.buka.game;

import mojo.Bounds;
import mojo.GameCore;
import mojo.Platform;
import mojo.SpriteBatch;

public final class ScrollContainer extends Container {
  /**
   * Default content layout is a single column with no spacing.
   */
  private static final WeightedLayout DEFAULT_LAYOUT =
    new WeightedLayout(0, 2);

  private int contentHeight;
  private int scrollOffset;
  // fixed point, 16 fractional bits
  private int velocity;
  private int lastTouchY;
  private int dragVelocity;
  private Widget activeChild;
  private boolean dragging;

  private Bounds clipRect = new Bounds();

  public ScrollContainer() {
    setTouchable(true);
    setLayout(DEFAULT_LAYOUT);
    setAlign(LayoutParams.FILL);
  }

  /**
   * Ends the gesture: the child gets the content-space y, and a drag hands its last speed to the
   * fling.
   */
  @Override public final void onPointerUp(int x, int y) {
    if (activeChild != null) {
      activeChild.onPointerUp(x, scrollOffset + y);
    }

    if (dragging) {
      velocity = dragVelocity;
    }
  }

  @Override public final void measure(Bounds size, int maxWidth, int maxHeight) {
    // Children are measured with unbounded height to get the full content height, which is kept
    // for scrolling. The reported size is then clamped to the space offered.
    super.measure(size, maxWidth, Integer.MAX_VALUE);

    contentHeight = size.top;

    size.left = Math.min(size.left, maxWidth);
    size.top = Math.min(size.top, maxHeight);
  }

  /**
   * Takes every hit itself; onPointerDown routes touches to children in content coordinates.
   */
  @Override public final Widget hitTest(int x, int y) {
    return this;
  }

  @Override public final void draw() {
    final int viewHeight = bounds.height;
    final int maxScroll = Math.max(0, contentHeight - viewHeight);

    // The integer part of the 16.16 velocity moves the offset, clamped to 0..maxScroll. The
    // velocity then decays by at most 0.5 px per frame, so 3.0 (196608) stops after 6 frames, and
    // anything under 0.5 stops at once.
    scrollOffset = Rand.clampToRange(scrollOffset - (velocity >> 16), 0, maxScroll);
    final int acceleration = Rand.clampToRange(-velocity, -32768, 32768);
    velocity += acceleration;

    // The visible window in content coordinates: the view shifted down by scrollOffset.
    final int clipX = bounds.left, clipY = bounds.top + scrollOffset,
      clipWidth = bounds.width, clipHeight = bounds.height;
    Bounds clipRect = this.clipRect;
    clipRect.left = clipX;
    clipRect.top = clipY;
    clipRect.width = clipWidth;
    clipRect.height = clipHeight;

    final SpriteBatch tex = Platform.getSpriteBatch();
    tex.setClip(0, bounds.top,
      GameCore.virtualWidth, bounds.height);
    // Children are drawn in content coordinates; the shift is undone after the loop.
    tex.translate(0, -scrollOffset);

    for (int i = 0, stop = getChildCount(); i < stop; i++) {
      Widget widget = getChild(i);

      if (widget.enabled) {
        final Bounds childRect = widget.getBounds();

        // draw only children that overlap the visible area
        if (childRect == clipRect
          || childRect.left < clipRect.left + clipRect.width
          && childRect.top < clipRect.top + clipRect.height
          && childRect.left + childRect.width > clipRect.left
          && childRect.top + childRect.height > clipRect.top) {
          widget.draw();
        }
      }
    }

    tex.translate(0, scrollOffset);
    tex.endClip();
  }

  /**
   * Starts a gesture: motion is reset, the touch y is recorded, and the touchable child under the
   * content-space point is found. A hit that resolves to this container counts as no child.
   */
  @Override public final void onPointerDown(int x, int y) {
    velocity = 0;
    dragVelocity = 0;
    lastTouchY = y;
    dragging = false;
    activeChild = null;

    y += scrollOffset;
    activeChild = super.hitTest(x, y);

    if (activeChild != null) {
      while (!activeChild.isTouchable()) {
        activeChild = activeChild.getContainer();
      }

      if (activeChild == this) {
        activeChild = null;
      }
    }

    if (activeChild != null) {
      activeChild.onPointerDown(x, y);
    }
  }

  /**
   * lastTouchY moves only while dragging, so before a drag starts, delta is measured from the
   * touch start.
   */
  @Override public final void onMove(int x, int y) {
    final int viewHeight = bounds.height;
    final int maxScroll = Math.max(0, contentHeight - viewHeight);

    final int delta = y - lastTouchY;
    // Half the move delta in 16.16, so a delta of 4 gives 131072, which is 2.0.
    dragVelocity = 32768 * delta;

    // More than 6 px of movement turns the touch into a scroll. The child under it gets
    // onPointerUp(-1, -1) and is dropped, so it no longer receives this touch.
    if (!dragging && Math.abs(delta) > 6) {
      dragging = true;

      if (activeChild != null) {
        activeChild.onPointerUp(-1, -1);
        activeChild = null;
      }
    }

    if (dragging) {
      scrollOffset = Rand.clampToRange(scrollOffset - delta, 0, maxScroll);
      lastTouchY = y;
    }
  }

  /**
   * Children are laid out against the full content height from the last measure. The view height
   * is then restored so draw clips to the view.
   */
  @Override public final void relayout() {
    int oldHeight = bounds.height;
    bounds.height = contentHeight;
    getLayout().layout(this);
    bounds.height = oldHeight;
  }
}
