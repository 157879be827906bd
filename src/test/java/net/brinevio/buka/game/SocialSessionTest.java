/*
 * Checks SocialSession's sign-in, score submission and sign-out through the event codes its
 * listener receives. Each test starts signed in: the hub is opened and frames run until publishing
 * is authorised.
 */
package net.brinevio.buka.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import mojo.EventSink;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.GameRunner;

/** The social hub's sign-in and sign-out, and score submission, against the stand-in servers. */
@RunWith(GameRunner.class)
public class SocialSessionTest {
    /**
     * Event codes in the order they arrive, listened to from before the hub opens.
     */
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        Online.start();
        SocialSession.instance.addListener(new EventSink() {
            @Override
            public void notify(int code, Object source, Object data) {
                events.add(code);
            }
        });
        Online.open(MainMenuScreen.instance);
        Online.await(() -> events.contains(SocialSession.MSG_PUBLISH_AUTHORIZED));
    }

    @Test
    public void scoreIsSentOnlyWithSendScoreOn() throws Exception {
        // Flag 2 gates sending, and its value is kept so it can be put back at the end.
        final boolean sendScore = GameMain.hasFlag(2);
        GameMain.setFlag(2, false);
        SocialSession.recordScore(0, 4321);
        // With the flag off, loading the ranking sends nothing and the server's leaderboard has no
        // 4321.
        Online.open(ProfileScreen.instance);
        Online.await(() -> events.contains(SocialSession.MSG_RANKING_LOADED));
        assertFalse(events.contains(SocialSession.MSG_RANKING_SUBMITTED));
        assertFalse(Online.fetch("https://game-server.example/leaderboard", null).contains("4321"));
        GameMain.setFlag(2, true);
        // With the flag on, reopening the hub and then the profile submits the score, after which
        // SocialSession no longer holds it.
        Online.open(MainMenuScreen.instance);
        Online.open(ProfileScreen.instance);
        Online.await(() -> events.contains(SocialSession.MSG_RANKING_SUBMITTED));
        assertTrue(Online.fetch("https://game-server.example/leaderboard", null).contains("4321"));
        assertFalse(SocialSession.hasScore(0));
        GameMain.setFlag(2, sendScore);
    }

    @Test
    public void signOutEndsTheSession() throws Exception {
        // Layer 6 on the hub signs out, and the change takes effect at once, with no frame run.
        Online.tap(6);
        assertFalse(SocialSession.instance.isPublishAllowed());
        assertNull(SocialSession.instance.getFacebookName());
    }
}
