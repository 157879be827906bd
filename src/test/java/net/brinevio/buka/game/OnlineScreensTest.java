/*
 * Opens each online screen through the taps a player would use, starting every test from STATS. It
 * checks what each screen lists, which screen a row opens, which links are handed to the system
 * and how failures show. Other players are created by calling the servers directly with
 * Online.fetch, so their rows appear when the game asks. open waits both for the scene and for its
 * screen to stop being the overlay, which a busy or failed screen shows in place of its content.
 * Row buttons are addressed as row << 8 | 2, so row 3 is layer 770.
 */
package net.brinevio.buka.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import stubs.GameRunner;
import stubs.Launcher;
import stubs.StandInServers;

/** The online screens, each opened as a player does (main menu, STATS, its button), against the stand-in servers. */
@RunWith(GameRunner.class)
public class OnlineScreensTest {
    private static final String GAME = "https://game-server.example";

    @Before
    public void toStats() throws Exception {
        Online.start();
        Online.await(() -> Online.scene() instanceof MainMenu);
        Online.tap(4);
        Online.await(() -> Online.scene() == StatsScreen.instance);
    }

    /** Taps a button and waits until the scene it leads to shows and has nothing pending (no busy overlay). */
    private static MenuScreen open(int layer, Class<?> scene) throws Exception {
        Online.tap(layer);
        Online.await(() -> scene.isInstance(Online.scene()) && ((MenuScreen) Online.scene()).screen != ((MenuScreen) Online.scene()).overlay);
        return (MenuScreen) Online.scene();
    }

    private static String field(String json, String name) {
        // Matches only a string value that contains no quote; a missing field fails the test with
        // the whole reply as the message.
        final Matcher m = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
        assertTrue(json, m.find());
        return m.group(1);
    }

    /** Another player, signed in to Facebook with an agent of the given name and score; returns the Facebook id. */
    private static String otherPlayer(String name, int score) throws Exception {
        // The session from the first reply authorises the three posts that link the Facebook id,
        // set the name and submit the score in mode 0.
        final String session = field(Online.fetch(GAME + "/auth/session?project=p&version=v&udid=" + name, null), "session");
        final String id = field(Online.fetch("https://graph.facebook.com/me?access_token=" + name, null), "id");
        Online.fetch(GAME + "/me/agent", "facebook=" + id + "&session=" + session);
        Online.fetch(GAME + "/me/agent", "name=" + name + "&session=" + session);
        Online.fetch(GAME + "/me/leaderboard", "mode=0&value=" + score + "&session=" + session);
        return id;
    }

    private static String openedUrl() {
        // Reads the intent of the next activity the app started, which is how links handed to the
        // system are seen.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    @Test
    public void socialHubConnectsAndFriendRowsOpenTheShareTemplateForTheirState() throws Exception {
        // 700 is below and 1000000 is above the player's 800, and Pebble gets a Facebook id but
        // never joins the game, so the three friends cover each row state.
        final String beaten = otherPlayer("Rocky", 700);
        final String beating = otherPlayer("Boulder", 1000000);
        final String offline = field(Online.fetch("https://graph.facebook.com/me?access_token=Pebble", null), "id");
        // With flag 2 on, which SocialSessionTest shows is needed for sending, the recorded 800
        // can be submitted once the hub signs in.
        GameMain.setFlag(2, true);
        SocialSession.recordScore(0, 800);
        final MenuScreen hub = open(2, MainMenuScreen.class);
        assertTrue(SocialSession.instance.isPublishAllowed());
        assertEquals(List.of("Share", "Friends", "Leaderboard", "Sign out"), Online.texts(hub.screen));
        final MenuScreen friends = open(3, HomeScreen.class);
        final List<String> rows = Online.texts(friends.screen);
        // A friend's name sits two texts before the score, and an Offline label is followed by its
        // INVITE button.
        assertEquals("Rocky", rows.get(rows.indexOf("700") - 2));
        assertEquals("INVITE", rows.get(rows.indexOf("Offline") + 1));
        final String[] uids = {offline, beaten, beating};
        // The ShareScreen expected for the offline, beaten and beating friend is the one
        // registered under 22, 20 and 21 in turn.
        final int[] templates = {22, 20, 21};
        final ScoreEntry[] players = ReflectionHelpers.getField(friends, "players");
        for (int t = 0; t < 3; t++) {
            int row = 0;
            // Finds each friend's row in the players array, which fixes the layer of its button.
            while (!uids[t].equals(players[row].userId)) {
                row++;
            }
            final ShareScreen share = (ShareScreen) open(row << 8 | 2, ShareScreen.class);
            assertSame(ObjectRegistry.get(templates[t]), share);
            assertEquals(uids[t], share.targetId);
            // Back returns to the same friends screen before the next row is tried.
            Launcher.command("key back");
            Online.await(() -> Online.scene() == friends);
        }
    }

    /** Signed in, signed out, the hub fails with no connection; Friends, once it is back, lists the friends and opens a share. */
    @Test
    public void friendsShowAfterSignOutWithNoRowMarkedAsThePlayer() throws Exception {
        otherPlayer("Rocky", 700);
        open(2, MainMenuScreen.class);
        Online.tap(6); // Sign out
        Online.await(() -> Online.scene() == StatsScreen.instance);
        Launcher.command("network off");
        // With the network off, opening the hub ends on the overlay with its failure message, and
        // a tap at the centre of the 800x480 screen dismisses it.
        Online.tap(2);
        Online.await(() -> Online.scene() instanceof MainMenuScreen && ((MenuScreen) Online.scene()).screen == ((MenuScreen) Online.scene()).overlay);
        assertEquals("Connection Failed", ReflectionHelpers.getField(((MenuScreen) Online.scene()).overlay, "message"));
        Launcher.command("tap 400 240");
        Launcher.command("network on");
        final MenuScreen friends = open(3, HomeScreen.class);
        assertTrue(Online.texts(friends.screen).contains("Rocky"));
        final ScoreEntry[] players = ReflectionHelpers.getField(friends, "players");
        assertTrue(Arrays.stream(players).noneMatch(entry -> entry.isSelf));
        int row = 0;
        while (!"Rocky".equals(players[row].name)) {
            row++;
        }
        // Signed out, Rocky's row still opens the share registered under 21.
        assertSame(ObjectRegistry.get(21), open(row << 8 | 2, ShareScreen.class));
        Launcher.command("key back"); // HomeScreen skips its next sync once, on the way back
        Online.await(() -> Online.scene() == friends);
    }

    @Test
    public void friendsScoresFollowTheirTabs() throws Exception {
        otherPlayer("Rocky", 700);
        open(2, MainMenuScreen.class);
        // The score screen opens on period 3; the tab is button 2 of row 1, and the wait checks
        // that a new entries array has arrived and the overlay is gone.
        final ItemListScreen scores = (ItemListScreen) open(4, SortedScoreScreen.class);
        final ScoreEntry[] allTime = scores.style.entries;
        assertEquals(3, scores.style.selectedPeriod);
        Online.tap(1 << 8 | 2); // DAILY
        Online.await(() -> scores.style.entries != allTime && scores.screen != scores.overlay);
        assertEquals(1, scores.style.selectedPeriod);
        assertTrue(Online.texts(scores.screen).contains("Rocky"));
    }

    @Test
    public void globalLeaderboardRenamesThePlayerAndReopensTheDialogOnARefusedName() throws Exception {
        otherPlayer("Rocky", 700);
        final ItemListScreen board = (ItemListScreen) open(3, ProfileScreen.class);
        assertTrue(Online.texts(board.screen).contains("700"));
        // Layer 2 opens the rename dialog; Rocky is already taken by the other player, so the
        // dialog comes back with a refusal before Ace is accepted.
        Online.tap(2);
        rename("Rocky");
        Online.await(() -> Launcher.dialog() != null && "This username is not available".contentEquals(shadowOf((AlertDialog) Launcher.dialog()).getMessage()));
        rename("Ace");
        Online.await(() -> "Ace".equals(SocialSession.instance.getPlayerName()) && board.screen != board.overlay);
    }

    private static void rename(String name) {
        // Works on the dialog the launcher shows now; the positive button submits the text typed
        // into its EditText.
        final AlertDialog dialog = (AlertDialog) Launcher.dialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void newsShowAvatarsFromTheDiskCacheAndOpenLinks() throws Exception {
        otherPlayer("Rocky", 700);
        final MenuScreen news = open(4, LeaderboardScreen.class);
        final ScoreRecord[] items = ReflectionHelpers.getField(news, "scores");
        // The first entry must have its avatar loaded by the time the overlay is gone.
        assertNotNull(items[0].avatar);
        final ResponseCache fresh = new ResponseCache();
        fresh.load(items[0].pictureUrl); // answered at once, with no frame run: from the disk cache
        assertNotNull(fresh.get(items[0].pictureUrl));
        int row = 0;
        // Rows without a link are skipped, and the first row with one is tapped; its url must be
        // the one handed to the system.
        while (items[row].url == null) {
            row++;
        }
        Online.tap(row << 8 | 2);
        assertEquals(items[row].url, openedUrl());
    }

    @Test
    public void shareIsPostedAndAFailureShown() throws Exception {
        open(2, MainMenuScreen.class);
        final ShareScreen share = (ShareScreen) open(2, ShareScreen.class);
        // The servers keep every post, so the count taken before the tap picks out the new one,
        // whose caption must match the screen's.
        final int before = StandInServers.posts.size();
        Online.tap(1);
        Online.await(() -> StandInServers.posts.size() > before && share.screen != share.overlay);
        assertEquals(share.caption, StandInServers.posts.get(before).get("caption"));
        // Signed out, the same tap fails and the overlay shows the failure.
        SocialSession.instance.logout();
        Online.tap(1);
        Online.await(() -> share.screen == share.overlay);
        assertEquals("Connection Failed", ReflectionHelpers.getField(share.overlay, "message"));
    }

    @Test
    public void aboutOpensItsLinks() throws Exception {
        final MenuScreen about = open(5, ScoreListScreen.class);
        assertTrue(Online.texts(about.screen).contains(BaseScreen.versionTag));
        // Layer 2 opens the first of the screen's link URLs.
        Online.tap(2);
        assertEquals(((String[]) ReflectionHelpers.getField(about, "linkUrls"))[0], openedUrl());
    }

    @Test
    public void moreGamesStepsAndOpensTheCentredGame() throws Exception {
        final CarouselScreen games = (CarouselScreen) open(6, CarouselScreen.class);
        // scrollPos is 16.16 fixed point, so the shift gives the index of the centred game: 131072
        // is game 2. One right key and 10 frames move to the next game, so the tap opens
        // links[first + 1].
        final int first = ReflectionHelpers.<Integer>getField(games, "scrollPos") >> 16;
        Launcher.command("key right");
        Launcher.frames(10);
        Online.tap(2);
        assertEquals(((String[]) ReflectionHelpers.getField(games, "links"))[first + 1], openedUrl());
    }

    @Test
    public void getTheAppOpensTheStoreAndLeaves() throws Exception {
        open(7, RateAppScene.class);
        // The store link names the app's id, and the scene then returns to STATS by itself.
        Online.tap(1);
        assertEquals("market://details?id=com.example.app.hd", openedUrl());
        Online.await(() -> Online.scene() == StatsScreen.instance);
    }
}
