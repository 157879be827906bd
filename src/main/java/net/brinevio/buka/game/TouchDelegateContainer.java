package net.brinevio.buka.game;

public class TouchDelegateContainer extends Container {
  private Widget touchTarget;

  public TouchDelegateContainer() {
    setTouchable(true);
    touchTarget = this;
  }

  /**
   * Finds the deepest widget under the point, then walks up to its nearest touchable ancestor. The
   * walk stops at this container at latest, since the constructor makes it touchable.
   */
  private Widget findTouchTarget(int x, int y) {
    Widget target = hitTest(x, y);

    if (target == null) {
      target = this;
    } else {
      while (!target.isTouchable()) {
        target = target.getContainer();
      }
    }

    return target;
  }

  @Override public void onPointerUp(int x, int y) {
    if (touchTarget != this) {
      touchTarget.onPointerUp(x, y);
    }
  }

  @Override public final void onKeyPressed(int key) {
    if (touchTarget != this) {
      touchTarget.onKeyPressed(key);
    }
  }

  /**
   * The target is chosen when the touch starts, and later events go to it.
   */
  @Override public final void onPointerDown(int x, int y) {
    touchTarget = findTouchTarget(x, y);

    if (touchTarget != this) {
      touchTarget.onPointerDown(x, y);
    }
  }

  @Override public final void onMove(int x, int y) {
    // Moves look for a target only while none has been found yet.
    if (touchTarget == this) {
      touchTarget = findTouchTarget(x, y);
    }

    if (touchTarget != this) {
      touchTarget.onMove(x, y);
    }
  }
}
