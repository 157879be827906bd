package mojo;

/**
 * Holds the app's callbacks. Every hook defaults to a no-op, so subclasses override only what they
 * need.
 */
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

    public static int sceneCount;
    public static GameCore instance;

    public static int lastTick;
    public static int frameRate;
    public static int deltaTime;

    public static int offsetY;
    public static int offsetX;

    /**
     * Shifting by 16 multiplies by 65536, so offsetX 320 becomes 20971520. The depth range ±65536
     * is ±1 on the same scale.
     */
    public static void applyViewport() {
        GlHolder.setOrtho(0, offsetX << 16, offsetY << 16, 0, -65536, 65536);
    }

    public static String getAppName() {
        return Localizer.locale;
    }

    public static boolean dirty;
    public static boolean visible;

    /**
     * The last constructed instance replaces any earlier one as the global instance.
     */
    public GameCore() {
        instance = this;
    }
}
