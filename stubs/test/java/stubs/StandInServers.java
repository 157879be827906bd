// Stand-in for the game server, the Graph server and the web login page: in-process HTTPS, data in memory.
package stubs;

import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;
import static java.net.HttpURLConnection.HTTP_CONFLICT;
import static java.net.HttpURLConnection.HTTP_NOT_FOUND;
import static java.net.HttpURLConnection.HTTP_OK;
import static java.net.HttpURLConnection.HTTP_UNAUTHORIZED;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game server (https://game-server.example), the Graph server
 * (https://graph.facebook.com) and the login page (https://www.facebook.com/dialog/oauth): one
 * in-process HTTPS server on port 443 of the address the hosts file gives these names (127.0.0.1
 * unless -Dstandin.ip says otherwise), with the key store that the build makes (pom.xml: -Djdk.net.hosts.file, -Djavax.net.ssl.trustStore). It answers from
 * what it is sent and keeps its data in memory. The launcher and the tests start it.
 */
public final class StandInServers {
    static final class Agent {
        String session, id, name, udid, facebook;
        long seen;
        final List<long[]> scores = new ArrayList<>(); // {mode, value, time}
    }

    static final class User {
        String id, name, firstName;
    }

    private static final long DAY = 86400000L;
    private static final String GAME = "https://game-server.example";
    static final List<Agent> agents = new ArrayList<>();
    static final Map<String, User> users = new LinkedHashMap<>(); // by access token
    static final List<String[]> news = new ArrayList<>(); // {time, title, message, link, picture}
    public static final List<Map<String, String>> posts = new ArrayList<>();

    /** Starts the server, once a program (a system property marks it, as each Robolectric sandbox loads this class anew). */
    public static synchronized void start() throws Exception {
        if (System.getProperty("standin.started") != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password);
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("game-server.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", StandInServers::handle);
        // Started from a daemon thread, so its dispatcher thread is a daemon too and ends with the program.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        System.setProperty("standin.started", "yes");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        String[] reply; // {status, content type, body}; a 302 carries its target as body
        synchronized (StandInServers.class) {
            if (host.equals("graph.facebook.com")) {
                reply = graph(path, params);
            } else if (host.equals("www.facebook.com")) {
                reply = login(path, params);
            } else if (path.startsWith("/avatar/")) {
                sendAvatar(exchange, path);
                return;
            } else {
                reply = game(path, params);
            }
        }
        byte[] body = reply[2].getBytes(StandardCharsets.UTF_8);
        if (reply[0].equals("302")) {
            exchange.getResponseHeaders().set("Location", reply[2]);
        }
        exchange.getResponseHeaders().set("Content-Type", reply[1]);
        exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static void parse(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq == -1 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    eq == -1 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static String[] json(int status, String body) {
        return new String[] {String.valueOf(status), "application/json; charset=utf-8", body};
    }

    private static String[] graphError(String message) {
        return json(HTTP_BAD_REQUEST, "{\"error\":{\"type\":\"OAuthException\",\"message\":" + quote(message) + "}}");
    }

    /** Non-ASCII goes out as \\u escapes. */
    static String quote(String text) {
        if (text == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static long secondsAgo(long time) {
        return Math.max(1, (System.currentTimeMillis() - time) / 1000);
    }

    private static void addNews(Agent agent, String message, String link) {
        news.add(0, new String[] {String.valueOf(System.currentTimeMillis()), agent.name, message, link,
                GAME + "/avatar/" + agent.id + ".png"});
    }

    /** A session this stand-in never gave out (its data lives only in memory) starts a new agent. */
    private static Agent agent(String session) {
        for (Agent agent : agents) {
            if (session.equals(agent.session)) {
                return agent;
            }
        }
        Agent agent = new Agent();
        agent.session = session;
        agent.id = String.valueOf(agents.size() + 1);
        agent.name = "Player " + agent.id;
        agents.add(agent);
        return agent;
    }

    /** The best score in mode made since from, as {value, time}, or null. */
    private static long[] best(Agent agent, int mode, long from) {
        long[] best = null;
        for (long[] score : agent == null ? new ArrayList<long[]>() : agent.scores) {
            if (score[0] == mode && score[2] >= from && (best == null || score[1] > best[0])) {
                best = new long[] {score[1], score[2]};
            }
        }
        return best;
    }

    private static String[] game(String path, Map<String, String> params) {
        if (path.equals("/auth/session")) {
            String udid = params.get("udid");
            if (udid == null || params.get("project") == null || params.get("version") == null) {
                return json(HTTP_BAD_REQUEST, "{\"error\":\"project, version and udid are required\"}");
            }
            Agent agent = null;
            for (Agent known : agents) {
                agent = udid.equals(known.udid) ? known : agent;
            }
            if (agent == null) {
                agent = agent(UUID.randomUUID().toString());
                agent.udid = udid;
                addNews(agent, "joined the game on " + params.get("model"), null);
            }
            agent.session = UUID.randomUUID().toString();
            agent.seen = System.currentTimeMillis();
            return json(HTTP_OK, "{\"session\":" + quote(agent.session) + ",\"name\":" + quote(agent.name)
                    + ",\"id\":" + quote(agent.id) + "}");
        }
        if (path.equals("/leaderboard")) {
            return new String[] {"200", "text/plain; charset=utf-8", leaderboard(null, 0, 3)};
        }
        String session = params.get("session");
        if (session == null || !path.startsWith("/me/")) {
            return json(session == null ? HTTP_UNAUTHORIZED : HTTP_NOT_FOUND, "{\"error\":\"no such call\"}");
        }
        Agent me = agent(session);
        me.seen = System.currentTimeMillis();
        String mode = params.getOrDefault("mode", "0");
        int scope = Integer.parseInt(params.getOrDefault("scope", "3"));
        if (path.equals("/me/agent") && params.containsKey("name")) {
            String name = params.get("name").trim();
            for (Agent other : agents) {
                if (name.isEmpty() || other != me && other.name.equalsIgnoreCase(name)) {
                    return json(HTTP_CONFLICT, "{\"error\":\"This username is not available\"}");
                }
            }
            String old = me.name;
            me.name = name;
            addNews(me, "is the new name of " + old, null);
            return json(HTTP_OK, "{}");
        }
        if (path.equals("/me/agent") && params.containsKey("facebook")) {
            me.facebook = params.get("facebook");
            return json(HTTP_OK, "{}");
        }
        if (path.equals("/me/leaderboard") && params.containsKey("value")) {
            long value = Long.parseLong(params.get("value"));
            me.scores.add(new long[] {Long.parseLong(mode), value, me.seen});
            addNews(me, "scored " + value, GAME + "/leaderboard");
            return json(HTTP_OK, "{}");
        }
        if (path.equals("/me/leaderboard")) {
            return json(HTTP_OK, leaderboard(me, Integer.parseInt(mode), scope));
        }
        if (path.equals("/me/friends")) {
            return json(HTTP_OK, friends(me, Integer.parseInt(mode), scope, params.containsKey("filter")));
        }
        if (path.equals("/me/news")) {
            StringBuilder out = new StringBuilder("[");
            for (int i = 0; i < news.size() && i < 20; i++) {
                String[] item = news.get(i);
                out.append(i == 0 ? "{" : ",{").append("\"time\":").append(secondsAgo(Long.parseLong(item[0])))
                        .append(",\"title\":").append(quote(item[1])).append(",\"message\":").append(quote(item[2]))
                        .append(",\"link\":").append(quote(item[3])).append(",\"picture\":").append(quote(item[4]))
                        .append('}');
            }
            return json(HTTP_OK, out.append(']').toString());
        }
        return json(HTTP_NOT_FOUND, "{\"error\":\"no such call\"}");
    }

    /** The agents' best scores, highest first, as JSON for the game or (me null) as text for a browser. */
    private static String leaderboard(Agent me, int mode, int scope) {
        long from = scope == 1 ? System.currentTimeMillis() - DAY : scope == 2 ? System.currentTimeMillis() - 7 * DAY : 0;
        List<Object[]> rows = new ArrayList<>();
        for (Agent agent : agents) {
            long[] best = best(agent, mode, from);
            if (best != null) {
                rows.add(new Object[] {agent, best});
            }
        }
        rows.sort((a, b) -> Long.compare(((long[]) b[1])[0], ((long[]) a[1])[0]));
        StringBuilder out = new StringBuilder(me == null ? "" : "[");
        for (int rank = 0; rank < rows.size(); rank++) {
            Agent agent = (Agent) rows.get(rank)[0];
            long[] best = (long[]) rows.get(rank)[1];
            if (me == null) {
                out.append(rank + 1).append(". ").append(agent.name).append("  ").append(best[0]).append('\n');
            } else {
                out.append(rank == 0 ? "{" : ",{").append("\"me\":").append(agent == me ? 1 : 0).append(",\"time\":")
                        .append(secondsAgo(best[1])).append(",\"rank\":").append(rank).append(",\"score\":")
                        .append(best[0]).append(",\"name\":").append(quote(agent.name)).append('}');
            }
        }
        return me == null ? out.toString() : out.append(']').toString();
    }

    /**
     * Everyone who signed in to the Graph stand-in is everyone's friend. A friend who links an agent
     * plays (time = seconds since last seen, score = best in scope); top10 keeps the ten best players.
     */
    private static String friends(Agent me, int mode, int scope, boolean top10) {
        if (me.facebook == null) {
            return "[]";
        }
        long from = scope == 1 ? System.currentTimeMillis() - DAY : scope == 2 ? System.currentTimeMillis() - 7 * DAY : 0;
        List<String[]> rows = new ArrayList<>(); // {uid, name, time, score}
        for (User user : users.values()) {
            Agent player = null;
            for (Agent agent : agents) {
                player = user.id.equals(agent.facebook) ? agent : player;
            }
            long[] best = best(player, mode, from);
            if (player != null || !top10) {
                rows.add(new String[] {user.id, player == null ? user.name : player.name,
                        String.valueOf(player == null ? 0 : secondsAgo(player.seen)), String.valueOf(best == null ? 0 : best[0])});
            }
        }
        rows.sort((a, b) -> a[2].equals("0") != b[2].equals("0") ? (a[2].equals("0") ? 1 : -1)
                : Long.compare(Long.parseLong(b[3]), Long.parseLong(a[3])));
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < rows.size() && (!top10 || i < 10); i++) {
            String[] row = rows.get(i);
            out.append(i == 0 ? "{" : ",{").append("\"uid\":").append(quote(row[0])).append(",\"name\":")
                    .append(quote(row[1])).append(",\"time\":").append(row[2]).append(",\"score\":").append(row[3]).append('}');
        }
        return out.append(']').toString();
    }

    /** A token this stand-in has not seen yet (the sign-in stand-in makes its own) signs a new user in. */
    private static User user(String token) {
        User user = users.get(token);
        if (user == null) {
            user = new User();
            user.id = String.valueOf(100001 + users.size());
            user.firstName = "User" + (users.size() + 1);
            user.name = user.firstName + " Example";
            users.put(token, user);
        }
        return user;
    }

    private static String[] graph(String path, Map<String, String> params) {
        String token = params.get("access_token");
        if (token == null || token.isEmpty()) {
            return graphError("Error validating access token.");
        }
        User me = user(token);
        if (path.equals("/me")) {
            return json(HTTP_OK, "{\"id\":" + quote(me.id) + ",\"name\":" + quote(me.name) + ",\"first_name\":"
                    + quote(me.firstName) + "}");
        }
        if (path.endsWith("/feed") && path.indexOf('/', 1) == path.length() - 5) {
            String target = path.substring(1, path.length() - 5);
            target = target.equals("me") ? me.id : target;
            Map<String, String> post = new HashMap<>(params);
            post.remove("access_token");
            post.put("from", me.id);
            post.put("to", target);
            posts.add(post);
            return json(HTTP_OK, "{\"id\":" + quote(target + "_" + posts.size()) + "}");
        }
        return graphError("Unknown path components: " + path);
    }

    /** The OAuth page: redirects at once with a new token, as after a user's consent. */
    private static String[] login(String path, Map<String, String> params) {
        String redirect = params.get("redirect_uri");
        if (!path.equals("/dialog/oauth") || redirect == null) {
            return new String[] {"404", "text/plain", "no such page"};
        }
        if (params.get("client_id") == null) {
            return new String[] {"302", "text/plain", redirect + "?error=invalid_request"};
        }
        String token = "oauth-" + UUID.randomUUID();
        user(token);
        // offline_access asks for a token that does not expire
        String expiresIn = params.getOrDefault("scope", "").contains("offline_access") ? "0" : "3600";
        return new String[] {"302", "text/plain", redirect + "#access_token=" + token + "&expires_in=" + expiresIn};
    }

    /** A solid square whose colour follows the agent id, cacheable for an hour. */
    private static void sendAvatar(HttpExchange exchange, String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(Math.floorMod(path.hashCode(), 360) / 360f, 0.6f, 0.9f);
        for (int i = 0; i < 48 * 48; i++) {
            image.setRGB(i % 48, i / 48, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.getResponseHeaders().set("Cache-Control", "max-age=3600");
        exchange.sendResponseHeaders(HTTP_OK, png.size());
        exchange.getResponseBody().write(png.toByteArray());
        exchange.close();
    }
}
