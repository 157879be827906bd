/*
 * A widget that shows one of two images and flips between them on pointer down. It sends event 1
 * when turned on and event 0 when turned off. Release and move are ignored, so each press toggles
 * exactly once.
 */
package net.brinevio.buka.game;

import mojo.Sprite;

/**
 * Flips between two images on each press and reports the new state.
 */
public final class ToggleSprite extends Widget {
    private Sprite onImage;
    private Sprite offImage;
    private boolean on;

    public ToggleSprite() {
        // Touchable from construction, unlike the base widget.
        setTouchable(true);
    }

    @Override
    public final void onPointerUp(int mx, int my) {
    }

    public final void setImages(Sprite on, Sprite off) {
        this.onImage = on;
        this.offImage = off;
    }

    @Override
    public final void measure(mojo.Bounds size, int maxWidth, int maxHeight) {
        // Both states are measured by the on image; the off image's size is never used.
        size.left = onImage.getWidth();
        size.top = onImage.getHeight();
    }

    public final void setOn(boolean on) {
        // Setting the state it already has sends no event.
        if (this.on != on) {
            this.on = on;
            dispatchEvent(this.on ? 1 : 0, null);
        }
    }

    @Override
    public final void draw() {
        int l = bounds.left;
        int t = bounds.top;
        (on ? onImage : offImage).drawAligned(l, t, 0);
    }

    @Override
    public final void onPointerDown(int mx, int my) {
        setOn(!on);
    }

    @Override
    public final void onMove(int mx, int my) {
    }
}
