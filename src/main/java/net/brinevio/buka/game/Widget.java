/*
 * Base class for UI elements. It holds layout bounds, alignment, layer, name, container and the
 * enabled and touchable flags, and gives no-op hooks for measuring, drawing, keys and pointer
 * events. Subclasses override measure to report a preferred size and draw to paint inside bounds,
 * which setBounds fills in.
 */
package net.brinevio.buka.game;

import mojo.Bounds;
import mojo.NotifyingNode;

public class Widget extends NotifyingNode {
    private Container container;
    private int layer;
    protected LayoutParams align;
    private String name;
    protected boolean enabled;
    protected Bounds bounds;
    private boolean touchable;

    public Widget() {
        // Widgets start enabled with default alignment, but not touchable until setTouchable(true).
        enabled = true;
        align = LayoutParams.DEFAULT;
        // Each widget owns its own Bounds object. draw implementations read it, and setBounds
        // overwrites its fields in place.
        bounds = new Bounds();
    }

    public void onPointerUp(int mx, int my) {
    }

    public void setBounds(int x, int y, int w, int h) {
        bounds.left = x;
        bounds.top = y;
        bounds.width = w;
        bounds.height = h;
    }

    /**
     * Overrides report their width in size.left and their height in size.top.
     */
    public void measure(Bounds size, int maxWidth, int maxHeight) {
    }

    public final void setContainer(Container container) {
        this.container = container;
    }

    public final void setAlign(LayoutParams align) {
        this.align = align;
    }

    /**
     * Returns itself for any point; subclasses may override this.
     */
    public Widget hitTest(int x, int y) {
        return this;
    }

    public void draw() {
    }

    public void onKeyPressed(int key) {
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void onPointerDown(int mx, int my) {
    }

    public final void setLayer(int layer) {
        this.layer = layer;
    }

    public void onMove(int mx, int my) {
    }

    public final int getLayer() {
        return layer;
    }

    public final String getName() {
        return name;
    }

    public final LayoutParams getAlign() {
        return align;
    }

    public final Container getContainer() {
        return container;
    }

    public final boolean isTouchable() {
        return touchable;
    }

    /**
     * Returns the widget's own Bounds object rather than a copy, so changing its fields moves or
     * resizes the widget.
     */
    public final Bounds getBounds() {
        return bounds;
    }
}
