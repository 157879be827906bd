/*
 * Checks, without running frames, the lenient JSON reader that the online jobs parse replies with,
 * and the encoding HttpRequest gives parameters in a URL or a form body.
 */
package net.brinevio.buka.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.GameRunner;

/** The rules the online jobs rest on: reading the servers' JSON and encoding requests. */
@RunWith(GameRunner.class)
public class OnlineRulesTest {
    @Test
    public void jsonRepliesAreRead() {
        HashMapTable map = (HashMapTable) CodeTable.parseJson(
                "{\"session\":\"s\\\"1\\u00e9\", 'name': Bob, \"rank\":-3, \"big\":3000000000, \"ratio\":1.5, \"me\":true,"
                + " \"link\":null, \"list\":[1,,{\"a\":[]},],}", null);
        assertEquals("s\"1\u00e9", CodeTable.getString(map, "session", null));
        assertEquals("Bob", CodeTable.getString(map, "name", null));
        assertEquals(-3, CodeTable.getInt(map, "rank", 0));
        // 3000000000 is too large for an int, so it comes back as a Long, and 1.5 comes back as a
        // Double.
        assertEquals(3000000000L, map.get("big"));
        assertEquals(1.5, map.get("ratio"));
        assertEquals(Boolean.TRUE, map.get("me"));
        assertNull(CodeTable.getString(map, "link", null));
        ObjectList list = (ObjectList) map.get("list");
        // [1,,{...},] yields three elements: the empty slot becomes null and the trailing comma
        // adds none.
        assertEquals(3, list.size());
        assertNull(list.get(1));
        assertEquals(0, ((ObjectList) ((HashMapTable) list.get(2)).get("a")).size());
        // Truncated input returns null rather than a partial table.
        assertNull(CodeTable.parseJson("{\"session\":", null));
    }

    @Test
    public void parametersAreFormEncoded() {
        // Names and values alternate, and the last argument is how many pairs are used: 3 takes
        // all of them, 2 drops q, and 0 gives no query at all. A null value leaves the bare name,
        // a space becomes %20, and non-ASCII text is encoded as UTF-8 bytes.
        String[] params = {"name", "J\u00f6 & Co=1+1", "flag", null, "q", "a/b?c"};
        assertEquals("https://h/p?name=J%C3%B6%20%26%20Co%3D1%2B1&flag&q=a%2Fb%3Fc",
                HttpRequest.get("https://h/p", params, 3).getUrl());
        assertEquals("https://h/p", HttpRequest.get("https://h/p", params, 0).getUrl());
        HttpRequest post = HttpRequest.post("https://h/p", params, 2);
        assertEquals("POST", post.getMethodName());
        assertEquals("application/x-www-form-urlencoded", post.getContentType());
        assertEquals("name=J%C3%B6%20%26%20Co%3D1%2B1&flag", new String(post.getBody(), StandardCharsets.UTF_8));
        assertEquals(0, HttpRequest.post("https://h/p", null, 0).getBody().length);
    }
}
