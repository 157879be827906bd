package net.brinevio.buka.game;

import mojo.Platform;
import mojo.SpriteBatch;

public final class PressableContainer extends Container {
  private int pressedColor;
  private boolean pressed;

  public PressableContainer() {
    setTouchable(true);
    setAlign(LayoutParams.FILL);
  }

  /**
   * Fires event 0 only if onPointerDown armed the press and the point is still inside the bounds.
   * The flag is cleared either way.
   */
  @Override public final void onPointerUp(int x, int y) {
    if (pressed) {
      pressed = false;

      if (bounds.contains(x, y)) {
        dispatchEvent(0, null);
      }
    }
  }

  public final void setPressedColor(int color) {
    pressedColor = 0x40000000;
  }

  /**
   * The tint is drawn only while armed and only for a nonzero color. It goes down before the
   * children so they draw over it.
   */
  @Override public final void draw() {
    final int bgColor = pressed ? pressedColor : 0;

    if (bgColor != 0) {
      final SpriteBatch tex = Platform.getSpriteBatch();
      tex.setArgb(bgColor);
      tex.fillRect(bounds.left, bounds.top, bounds.width, bounds.height);
    }

    super.draw();
  }

  @Override public final void onPointerDown(int x, int y) {
    pressed = true;
  }
}
