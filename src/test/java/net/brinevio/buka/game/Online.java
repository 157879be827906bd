/*
 * Helpers the online tests share: starting the game and servers, reading the scene GameMain shows,
 * stepping frames until a condition holds, tapping a widget by layer, collecting texts, and plain
 * HTTP requests. tap and texts walk the widget tree depth first from a scene's screen field. start
 * and open wait through await, while tap only sends the command and runs no frame itself.
 */
package net.brinevio.buka.game;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import mojo.GameCore;
import org.robolectric.util.ReflectionHelpers;
import stubs.Launcher;
import stubs.StandInServers;

/** Test helpers: the game with the stand-in servers, the scene on screen, waiting on replies, tapping a widget, its texts, a request. */
public final class Online {
    /** Starts the game on 800x480 and the stand-in servers, and runs it until the first fade is over. */
    public static void start() throws Exception {
        StandInServers.start();
        Launcher.start(800, 480);
        await(() -> !(scene() instanceof FadeTransition));
    }

    public static Scene scene() {
        // currentScene is private to GameMain, so it is read by reflection; during a fade it holds
        // the FadeTransition.
        return ReflectionHelpers.getField(GameMain.instance, "currentScene");
    }

    /** Opens a scene on top of the one shown, as a button that leads to it does, and waits out the fade. */
    public static void open(Scene scene) throws InterruptedException {
        GameMain.instance.pushScene(scene);
        await(() -> scene() == scene);
    }

    /** Runs frames, in real time as the replies come from other threads, until done holds (10 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time, so a reply that never comes fails the test after 10
        // seconds instead of hanging, and the 2 ms sleep lets other threads answer between frames.
        final long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(2);
            Launcher.frames(1);
        }
    }

    /** Taps, as a finger would, the widget of the given layer on the scene GameMain shows. */
    public static void tap(int layer) {
        final Widget widget = find(ReflectionHelpers.getField(scene(), "screen"), layer);
        assertTrue("no widget of layer " + layer, widget != null);
        // The widget's centre is shifted into 16.16 fixed point and divided by the scale to give
        // the coordinates the tap command takes: a centre of 130 with scale 65536 stays 130, and
        // with 131072 it becomes 65. Addition binds before the shift, and a centre of 32768 or
        // more overflows int.
        final int x = (widget.getBounds().left + widget.getBounds().width / 2 << 16) / GameCore.scaleToVirtualX;
        final int y = (widget.getBounds().top + widget.getBounds().height / 2 << 16) / GameCore.scaleToVirtualY;
        Launcher.command("tap " + x + " " + y);
    }

    private static Widget find(Widget widget, int layer) {
        // Pre-order search: the first touchable widget of the layer wins, and a matching but
        // untouchable widget is passed over while its children are still searched.
        if (widget.getLayer() == layer && widget.isTouchable()) {
            return widget;
        }
        for (int i = 0; widget instanceof Container && i < ((Container) widget).getChildCount(); i++) {
            final Widget found = find(((Container) widget).getChild(i), layer);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of a widget and of all it holds, in order. */
    public static List<String> texts(Widget widget) {
        final List<String> texts = new ArrayList<>();
        // A text widget that is also a container adds its own text before its children's.
        if (widget instanceof AnchoredText) {
            texts.add(ReflectionHelpers.getField(widget, "text"));
        }
        for (int i = 0; widget instanceof Container && i < ((Container) widget).getChildCount(); i++) {
            texts.addAll(texts(((Container) widget).getChild(i)));
        }
        return texts;
    }

    /** Sends a request (a POST when form is not null) and returns the body, or the redirect target. */
    public static String fetch(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so a 3xx reply returns its Location; WebLoginTest reads the
        // login redirect this way.
        connection.setInstanceFollowRedirects(false);
        if (form != null) {
            // Enabling output turns the request into a POST.
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        if (status / 100 == 3) {
            return connection.getHeaderField("Location");
        }
        // Any status other than 200 is read from the error stream, so the body of a failed reply
        // is still returned.
        InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
