/*
 * Horizontal slider that maps a pointer x to a progress value between minValue and maxValue. It
 * draws a track sprite and, over it, a fill sprite cropped to the progress. Whenever the value
 * changes, it dispatches the new value as the event id. Pointer down and move both update the
 * value, and release does nothing.
 */
package net.brinevio.buka.game;

import mojo.Bounds;
import mojo.Platform;
import mojo.Sprite;
import mojo.SpriteBatch;

public final class SeekBar extends Widget {
  private Sprite track;
  private Sprite fill;

  private int progress;
  private int minValue;
  private int maxValue;
  private int topPadding;

  public SeekBar() {
    setTouchable(true);
    minValue = 0;
    maxValue = 100;
  }

  /**
   * Takes x relative to the bar's left edge. On a bar 200 wide with range 0..100, x = 50 gives 50
   * * 100 / 200 = 25, raised by one to 26.
   */
  private void updateProgress(int x) {
    final int range = maxValue - minValue;
    final int trackWidth = bounds.width - 0;

    int progress = (x - 0) * range / trackWidth + minValue;

    // Any positive x adds one, so x = 200 gives 101, which setProgress clamps to 100. A negative x
    // clamps to minValue.
    if (x > 0) {
      progress++;
    }

    setProgress(progress);
  }

  public final void setTopPadding(int topPadding) {
    this.topPadding = topPadding;
  }

  @Override public final void onPointerUp(int x, int y) {

  }

  public final void setDrawables(Sprite track, Sprite fill) {
    this.track = track;
    this.fill = fill;
  }

  @Override public final void measure(Bounds size, int maxWidth, int maxHeight) {
    size.left = track.getWidth() + 0;
    // The top padding is applied both above and below the track.
    size.top = track.getHeight() + topPadding * 2;
  }

  @Override public final void draw() {
    final SpriteBatch tex = Platform.getSpriteBatch();
    final int range = maxValue - minValue;
    final int trackWidth = bounds.width - 0;

    // The fill's drawn width is proportional to progress: 25 out of 0..100 on a width of 200
    // gives 50.
    final int fillWidth = (progress - minValue) * trackWidth / range;
    final int x = bounds.left + 0;
    final int y = bounds.top + topPadding;

    // The track is drawn with its top-left corner at the padded position.
    track.drawAligned(x, y, 0);

    // The fill is drawn as a strip cropped from its left edge, and nothing is drawn at the
    // minimum.
    if (fillWidth > 0) {
      tex.setColor(fill.getColor());
      tex.drawImage(fill, 0, 0, fillWidth, fill.getHeight(),
        0, x, y, 0);
    }
  }

  public final void setMaxValue(int maxValue) {
    this.maxValue = maxValue;
  }

  public final void setProgress(int progress) {
    // Clamps the value and fires an event only on a real change, so repeated moves over the same
    // value dispatch once.
    progress = Rand.clampToRange(progress, minValue, maxValue);

    if (this.progress != progress) {
      this.progress = progress;
      dispatchEvent(progress, null);
    }
  }

  @Override public final void onPointerDown(int x, int y) {
    updateProgress(x - bounds.left - 0);
  }

  @Override public final void onMove(int x, int y) {
    updateProgress(x - bounds.left);
  }
}
