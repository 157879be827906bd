package mojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import net.brinevio.buka.game.GraphRequest;
import net.brinevio.buka.game.HttpRequest;
import net.brinevio.buka.game.HttpResponse;
import net.brinevio.buka.game.Online;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.GameRunner;

/** The HTTP disk cache: a GET reply with max-age is served from disk until it expires; others always go out. */
@RunWith(GameRunner.class)
public class DiskCacheTest {
    private final List<Integer> events = new ArrayList<>();

    /** Returns true when the reply came at once, from the cache, rather than from the network. */
    private boolean load(String url) throws Exception {
        events.clear();
        GraphRequest task = Platform.createSpriteBuilder(HttpRequest.get(url, null, 0), new HttpResponse());
        task.addListener(new EventSink() {
            @Override
            public void notify(int code, Object source, Object data) {
                events.add(code);
            }
        });
        task.execute();
        boolean cached = !events.isEmpty();
        Online.await(() -> !events.isEmpty());
        assertEquals(3, (int) events.get(0));
        return cached;
    }

    private static void expire(File file) {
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
        expire(MainActivity.instance.getCacheDir());
        expire(Environment.getExternalStorageDirectory());
        assertTrue(!load(avatar));
        assertTrue(load(avatar));
        String page = "https://game-server.example/leaderboard";
        assertTrue(!load(page));
        assertTrue(!load(page));
    }
}
