/*
 * Drives real download tasks through the platform and tells a cached reply from a network one by
 * timing. A listener that has already fired when execute returns means the disk answered. The test
 * then ages every cache file to force a refetch, and runs a one-shot local server to produce a
 * truncated reply.
 */
package mojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import net.brinevio.buka.game.GraphRequest;
import net.brinevio.buka.game.HttpRequest;
import net.brinevio.buka.game.HttpResponse;
import net.brinevio.buka.game.Online;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.GameRunner;

/** HTTP requests and their disk cache: a GET reply with max-age is served from disk until it expires; others always go out; a reply cut off in its body fails. */
@RunWith(GameRunner.class)
public class DiskCacheTest {
    /**
     * Holds the event codes from the current load; each load clears it first.
     */
    private final List<Integer> events = new ArrayList<>();

    /** Returns true when the reply came at once, from the cache, rather than from the network. */
    private boolean load(String url) throws Exception {
        return load(url, 3);
    }

    /** As load(url), for a reply that ends in the given event (3 success, 1 failure). */
    private boolean load(String url, int event) throws Exception {
        events.clear();
        GraphRequest task = Platform.createDownloadTask(HttpRequest.get(url, null, 0), new HttpResponse());
        task.addListener(new EventSink() {
            @Override
            public void notify(int code, Object source, Object data) {
                events.add(code);
            }
        });
        task.execute();
        // Checked straight after execute: only a reply served synchronously has delivered an event
        // by now.
        boolean cached = !events.isEmpty();
        Online.await(() -> !events.isEmpty());
        assertEquals(event, (int) events.get(0));
        return cached;
    }

    private static void expire(File file) {
        // Sets the modification time to 1000 ms after the epoch, older than any max-age. listFiles
        // is null for a plain file, so the recursion stops there.
        file.setLastModified(1000L);
        for (File child : file.listFiles() == null ? new File[0] : file.listFiles()) {
            expire(child);
        }
    }

    @Test
    public void repliesWithMaxAgeAreKeptUntilTheyExpire() throws Exception {
        Online.start();
        String avatar = "https://game-server.example/avatar/9.png";
        assertTrue(!load(avatar));
        assertTrue(load(avatar));
        // Ages both the internal cache tree and the external storage tree, so the next load has to
        // go to the network.
        expire(MainActivity.instance.getCacheDir());
        expire(Environment.getExternalStorageDirectory());
        assertTrue(!load(avatar));
        assertTrue(load(avatar));
        String page = "https://game-server.example/leaderboard";
        // Without max-age the reply goes out every time, so neither load is cached.
        assertTrue(!load(page));
        assertTrue(!load(page));
        // A 200 reply whose body is cut off is a failure, not a success without its body.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The server binds to port 0, which picks a free port, on loopback with a backlog of 1
            // for its single client.
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    // Consumes the request, up to 4096 bytes, before writing the reply.
                    client.getInputStream().read(new byte[4096]);
                    // Announces a chunk of hex 100, which is 256 bytes, sends four of them, and
                    // the socket closes as the try block ends.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n100\r\nhalf".getBytes());
                } catch (IOException e) {
                }
            }).start();
            load("http://127.0.0.1:" + server.getLocalPort() + "/news", 1);
        }
    }
}
