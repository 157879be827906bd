/*
 * Starts the real activity at chosen screen sizes through the launcher and checks the engine from
 * the outside: the frame counter, scenes, dialogs, the GL surface and the input that a recording
 * scene receives. The input tests swap that scene in by reflection and compare its ordered log.
 * Physical coordinates come out scaled to the virtual screen.
 */
package mojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import net.brinevio.buka.game.Assets;
import net.brinevio.buka.game.GameMain;
import net.brinevio.buka.game.Scene;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import stubs.GameRunner;
import stubs.GlStandIn;
import stubs.Launcher;

/** The start, the licence refusal, input, pause and resume, drawing, and the rules under them. */
@RunWith(GameRunner.class)
public class EngineTest {
    /**
     * Ordered log written by the recording scene and compared whole by the input tests.
     */
    private final List<String> events = new ArrayList<>();

    /** Starts the game and puts a scene on screen that records what GameMain hands it. */
    private MainActivity startRecording() {
        final MainActivity activity = Launcher.start(800, 480);
        // Forty frames first let start-up reach the main menu, so later input reaches the
        // recording scene rather than a start-up one.
        Launcher.frames(40);
        // Set by reflection, so the recording scene replaces the current one directly rather than
        // through a scene change.
        ReflectionHelpers.setField(GameMain.instance, "currentScene", new Scene() {
            public void onPointerPressed(int x, int y) { events.add("down " + x + " " + y); }
            public void onPointerDragged(int x, int y) { events.add("move " + x + " " + y); }
            public void onPointerReleased(int x, int y) { events.add("up " + x + " " + y); }
            public void onKeyPressed(int key) { events.add("key " + key); }
            public void onKeyReleased(int key) { events.add("keyup " + key); }
            public void onTrackball(int dx, int dy) { events.add("ball " + dx + " " + dy); }
        });
        return activity;
    }

    private static int frameCount() {
        return ReflectionHelpers.getField(Launcher.view(), "frameCount");
    }

    @Test
    public void theStartCreatesTheGameAndReachesTheFrameLoop() {
        Launcher.start(800, 480);
        assertSame(GameMain.instance, GameCore.instance);
        final int frames = frameCount();
        Launcher.frames(40);
        assertEquals(frames + 40, frameCount());
        assertTrue(Launcher.describe(), Launcher.describe().startsWith("scene MainMenu"));
    }

    @Test
    public void theLicenceIsRefusedAndDismissingTheDialogFinishes() {
        final MainActivity activity = Launcher.start(800, 480);
        // The licence dialog is up from the start, yet frames still run beneath it until the main
        // menu shows.
        final AlertDialog dialog = (AlertDialog) Launcher.dialog();
        assertEquals("License Manager", Shadows.shadowOf(dialog).getTitle());
        Launcher.frames(40);
        assertTrue(Launcher.describe(), Launcher.describe().startsWith("scene MainMenu"));
        Launcher.command("dialog-button 1");
        assertNull(Launcher.dialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchAndKeysReachTheSceneInVirtualCoordinates() {
        startRecording();
        Launcher.command("tap 400 240");
        Launcher.command("drag 0 0 80 48 2");
        Launcher.command("key back");
        Launcher.command("trackball 0.5 0");
        // At 800x480 the virtual screen is 1000x600, a factor of 1.25. The tap at 400,240 arrives
        // as 500,300, and the two-step drag to 80,48 passes through 50,30 to 100,60. Back is key
        // 20, and a trackball move of 0.5 becomes 32768, which is 0.5 in 16.16 fixed point.
        assertEquals(List.of("down 500 300", "up 500 300", "down 0 0", "move 50 30", "move 100 60", "up 100 60",
                "key 20", "keyup 20", "ball 32768 0"), events);
    }

    @Test
    public void tiltReachesTheGameOnlyWhileTheSensorFlagIsOn() {
        Launcher.start(800, 480);
        // Flag 2 gates tilt: the first tilt arrives while the flag is clear and leaves targetZ at
        // 0.
        Platform.clearFlag(2);
        Launcher.command("tilt 1 2 3");
        assertEquals(0, (int) ReflectionHelpers.getField(GameMain.instance, "targetZ"));
        Platform.setFlag(2);
        Launcher.command("tilt 1 2 3");
        // Clearing the flag again keeps the value that the second tilt set.
        Platform.clearFlag(2);
        assertEquals(-20048, (int) ReflectionHelpers.getField(GameMain.instance, "targetZ"));
    }

    @Test
    public void pauseStopsTheLoopAndFocusRestartsIt() {
        Launcher.start(800, 480);
        Launcher.command("pause");
        final int frames = frameCount();
        Launcher.frames(5);
        // While the game is paused no frame runs and the EGL surface is released.
        assertEquals(frames, frameCount());
        assertNull(ReflectionHelpers.getStaticField(GameSurfaceView.class, "eglSurface"));
        Launcher.command("resume");
        Launcher.frames(5);
        // After resume, the five stepped frames plus one more have run, and the surface exists
        // again.
        assertEquals(frames + 6, frameCount());
        assertNotNull(ReflectionHelpers.getStaticField(GameSurfaceView.class, "eglSurface"));
    }

    @Test
    public void framesDrawTheAtlasPagesDecodedFromThePngs() {
        Launcher.start(800, 480);
        Launcher.frames(40);
        assertEquals(1024, Assets.getImage(17).getTexture().getWidth());
        // The frame summary must report at least one draw and a 1024x1024 texture.
        assertTrue(GlStandIn.lastFrame(), GlStandIn.lastFrame().matches("draws=[1-9][0-9]* textures=.*:1024x1024.*"));
    }

    @Test
    public void keysMapToGameKeyBitsAndCharacters() {
        final MainActivity activity = startRecording();
        Launcher.command("key center");
        Launcher.command("key 7");
        Launcher.command("key a");
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 1));
        activity.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Launcher.frames(1);
        // The center key and '7' give codes 14 and 7, and a character sets bit 16 over its code,
        // as in 0x10000 | 'a'. The menu press and the trackball press together add one key 14 and
        // no release.
        assertEquals(List.of("key 14", "keyup 14", "key 7", "keyup 7", "key " + (0x10000 | 'a'), "keyup " + (0x10000 | 'a'), "key 14"), events);
    }

    /**
     * idXY holds triples of pointer id, x and y; any trailing values short of a full triple are
     * ignored.
     */
    private static MotionEvent pointers(int action, int... idXY) {
        final int n = idXY.length / 3;
        final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = idXY[i * 3];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = idXY[i * 3 + 1];
            coords[i].y = idXY[i * 3 + 2];
        }
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aSecondFingerMovesAndTheGameSeesOnlyOnePointer() {
        final MainActivity activity = startRecording();
        activity.dispatchTouchEvent(pointers(MotionEvent.ACTION_DOWN, 0, 80, 48));
        Launcher.frames(1);
        // Pointer index 1 is shifted into the action's index bits, marking the second finger.
        activity.dispatchTouchEvent(pointers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 80, 48, 1, 160, 96));
        Launcher.frames(1);
        activity.dispatchTouchEvent(pointers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 80, 48, 1, 160, 96));
        Launcher.frames(1);
        activity.dispatchTouchEvent(pointers(MotionEvent.ACTION_UP, 0, 80, 48));
        Launcher.frames(1);
        // The second finger gives no down of its own. It shows as a move to its place, 160,96
        // scaled to 200,120, and its lift shows as a move back to the first finger.
        assertEquals(List.of("down 100 60", "move 200 120", "move 100 60", "up 100 60"), events);
    }

    @Test
    public void theVirtualScreenIsAtLeast960By600AndEven() {
        // Read in groups of four: physical width and height, then the expected virtual width and
        // height; 1001x601 becomes 1002x602, evened up.
        final int[] sizes = {800, 480, 1000, 600, 1280, 800, 1280, 800, 2560, 1600, 1440, 900, 1001, 601, 1002, 602};
        for (int i = 0; i < sizes.length; i += 4) {
            Launcher.start(sizes[i], sizes[i + 1]);
            assertEquals(sizes[i + 2] + "x" + sizes[i + 3], GameCore.virtualWidth + "x" + GameCore.virtualHeight);
            // The scale is virtual over physical in 16.16: 1000 * 65536 / 800 = 81920.
            assertEquals(sizes[i + 2] * 65536 / sizes[i], GameCore.scaleToVirtualX);
        }
    }
}
