/*
 * Base class for a game. Subclasses override the empty callbacks for lifecycle, input and paint
 * events, and the constructor records the newest instance in the static instance field. Static
 * fields hold the virtual screen size, the scale factors and the dirty and visible flags that
 * other code reads.
 */
package mojo;

public abstract class GameCore extends NotifyingNode {
    public void onInit() {
    }

    public void onTick() {
    }

    public void onPause() {
    }

    public void onPointerMove(int x, int y) {
    }

    public void onPointerDown(int x, int y) {
    }

    public void onAccelerometer(int x, int y, int z) {
    }

    public void onPointerUp(int x, int y) {
    }

    public void onTrackball(int dx, int dy) {
    }

    public void onKey(int key) {
    }

    public void onKeyUp(int key) {
    }

    public void onPaint() {
    }

    public static int scaleToVirtualY;
    public static GameCore instance;

    public static int scaleToScreenX;
    public static int scaleToVirtualX;
    public static int scaleToScreenY;

    public static int virtualHeight;
    public static int virtualWidth;

    /**
     * Shifting by 16 multiplies by 65536, so virtualWidth 320 becomes 20971520. The depth range ±65536
     * is ±1 on the same scale.
     */
    public static void applyViewport() {
        GlHolder.setOrtho(0, virtualWidth << 16, virtualHeight << 16, 0, -65536, 65536);
    }

    public static String getLocale() {
        return Localizer.locale;
    }

    public static boolean dirty;
    public static boolean visible;

    public GameCore() {
        // Each new GameCore replaces the previous one as instance.
        instance = this;
    }
}
