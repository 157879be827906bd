/*
 * Drives the whole game through its menus with frames and taps. It checks which scene each entry
 * leads to, what options and quit write to the save, what a later start reads back, and the order
 * of hooks around a scene change. Every test begins with start, which turns saving off before
 * launching so that only the start-up read of slot 0 can turn it back on. tap and back each run 30
 * frames afterwards, so the fade between scenes has ended before the next check. On the main menu,
 * layers 1 to 5 are the five entries in the order they are listed.
 */
package net.brinevio.buka.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import mojo.MainActivity;
import mojo.MusicTrack;
import mojo.Platform;
import mojo.PooledSound;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;
import stubs.GameRunner;
import stubs.Launcher;

/** Title, main menu, confirmation, options, stats, quit, the save, and the scene changes under them. */
@RunWith(GameRunner.class)
public class MenusTest {
    /** Starts as a new process would: nothing allowed to save until start-up has read the save. */
    private static void start() {
        // Cleared first because the field is static and an earlier test in the same process may
        // have left it on; withoutASaveTheGameStartsFresh shows that start-up sets it again, and
        // aShortSaveStopsTheStart shows that a failed read leaves it off.
        GameMain.saveEnabled = false;
        Launcher.start(800, 480);
        Launcher.frames(30);
    }

    private static void tap(int layer) {
        Online.tap(layer);
        Launcher.frames(30);
    }

    private static void back() {
        Launcher.command("key back");
        Launcher.frames(30);
    }

    @Test
    public void mainMenuEntriesLeadWhereTheyShould() {
        start();
        assertSame(MainMenu.instance, Online.scene());
        assertEquals(List.of("CONTINUE", "NEW GAME", "OPTIONS", "STATS", "QUIT"), Online.texts(MainMenu.instance.screen));
        // Layer 3 is OPTIONS and layer 4 is STATS; back from either one returns to the main menu.
        tap(3);
        assertSame(OptionsMenu.instance, Online.scene());
        back();
        tap(4);
        assertSame(StatsScreen.instance, Online.scene());
        back();
        assertSame(MainMenu.instance, Online.scene());
        // CONTINUE leads to the level, and backing out of the level records it as the main menu's
        // previous scene.
        tap(1);
        assertSame(LevelScreen.activeScreen, Online.scene());
        back();
        assertSame(MainMenu.instance, Online.scene());
        assertSame(LevelScreen.activeScreen, MainMenu.instance.previousScene);
        // While the level is still playing, NEW GAME asks first.
        tap(2);
        assertTrue(Online.scene() instanceof ChoiceScene);
        back();
        // Once playing is false, NEW GAME goes straight to the level with no question.
        LevelScreen.activeScreen.playing = false;
        tap(2);
        assertSame(LevelScreen.activeScreen, Online.scene());
    }

    @Test
    @Config(qualifiers = "ja")
    public void japaneseMainMenuHasTheCloseIconForContinue() throws Exception {
        try {
            start();
            final List<String> texts = Online.texts(MainMenu.instance.screen);
            // Only four texts show and the first is the translated NEW GAME, so CONTINUE has no
            // text here, yet layer 1 still leads to the level.
            assertEquals(4, texts.size());
            assertEquals(MainMenu.localize("NEW GAME"), texts.get(0));
            assertNotEquals("NEW GAME", texts.get(0));
            tap(1);
            assertSame(LevelScreen.activeScreen, Online.scene());
        } finally {
            // The translated strings sit in a static field, so it is reset to null here whatever
            // the outcome, which keeps the Japanese table out of later tests.
            ReflectionHelpers.setStaticField(Class.forName("mojo.Localizer"), "strings", null);
        }
    }

    @Test
    public void newGameWhilePlayingAsksFirst() {
        start();
        final LevelScreen level = LevelScreen.activeScreen;
        // A non-zero index shows below whether NEW GAME reset the level or left it alone.
        level.levelIndex = 2;
        tap(2);
        assertTrue(Online.scene() instanceof ChoiceScene);
        // Layer 2 of the choice declines: the game is back at the main menu with the index still
        // 2.
        tap(2);
        assertSame(MainMenu.instance, Online.scene());
        assertEquals(2, level.levelIndex);
        // Asking again and confirming with layer 1 reuses the same level object and resets its
        // index to 0.
        tap(2);
        tap(1);
        assertSame(level, Online.scene());
        assertEquals(0, level.levelIndex);
    }

    @Test
    public void optionsSetVolumesAndFlags() {
        start();
        // Volume 0 starts at 100 and the flags at 0 so that each tap's effect can be seen; the
        // first tap(3) opens OPTIONS, and later layers refer to that screen.
        Platform.setVolume(0, 100);
        GameMain.flags = 0;
        tap(3);
        // From 100, one tap of layer 3 leaves volume 0 at 60, and layer 2 then sets volume 1 to 60
        // as well.
        tap(3);
        assertEquals(60, Platform.getVolume(0));
        tap(2);
        assertEquals(60, Platform.getVolume(1));
        tap(4);
        assertTrue(GameMain.hasFlag(1));
        // Layer 5 toggles flag 2, so two taps leave it as it was.
        tap(5);
        assertTrue(GameMain.hasFlag(2));
        tap(5);
        assertFalse(GameMain.hasFlag(2));
        tap(1);
        assertSame(MainMenu.instance, Online.scene());
        // Leaving through layer 1 writes the save; only the first three bytes of slot 0 are
        // compared, and copyOf would pad a shorter save with zeros.
        assertArrayEquals(new byte[] {60, 60, 1 ^ 2}, java.util.Arrays.copyOf(Platform.loadBytes(0), 3));
    }

    /** Each button of STATS is tapped in OnlineScreensTest, which opens every online screen from here. */
    @Test
    public void statsShowTheTotals() {
        start();
        final LevelScreen level = LevelScreen.activeScreen;
        // Distinct totals make each value traceable to its row.
        level.bestScore = 4321;
        level.totalBaddies = 17;
        level.totalHappiness = 9;
        level.totalCrashes = 3;
        // 3720 seconds is 3600 + 120, shown as 1h 2m.
        level.elapsedSeconds = 3720;
        tap(4);
        // Only the first twelve texts, six label and value pairs, are compared, because the STATS
        // buttons follow them.
        assertEquals(List.of("Best score", "4321", "Progress", "0%", "Baddies", "17", "Happiness", "9", "Crashes", "3",
                "Time played", "1h 2m"), Online.texts(StatsScreen.instance.screen).subList(0, 12));
        back();
        assertSame(MainMenu.instance, Online.scene());
    }

    /** The volumes set in OPTIONS reach a click and the music; the level's track starts with the level. */
    @Test
    public void aClickAndTheMusicPlayAtTheVolumesSetAndTheLevelChangesTrack() {
        start();
        // Opens OPTIONS, sets both volumes with layers 3 and 2, and toggles flag 1 with layer 4,
        // whose click is read below.
        tap(3);
        tap(3);
        tap(2);
        tap(4);
        // The click is the last playback recorded by the shadow of the game's static SoundPool;
        // with both volumes at 60 its left volume must be 0.36.
        final List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf((SoundPool) ReflectionHelpers.getStaticField(PooledSound.class, "soundPool")), "playedSounds");
        assertEquals(0.36f, played.get(played.size() - 1).leftVolume, 0.001f);
        // Back to the main menu, then NEW GAME, then confirm, because the level is still playing.
        tap(1);
        tap(2);
        tap(1);
        final LevelScreen level = LevelScreen.activeScreen;
        final Object[] tracks = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(LevelScreen.class, "audio"), "tracks");
        // Right after the change, the level's audio has track 1 as the current track.
        assertSame(tracks[1], ReflectionHelpers.getStaticField(MusicTrack.class, "current"));
        // Runs frames until the level reports busy, at most 400, after which track 0 must have
        // taken over at the same 0.36.
        for (int i = 0; i < 400 && !level.isBusy(); i++) {
            Launcher.frames(1);
        }
        final Object track = ReflectionHelpers.getStaticField(MusicTrack.class, "current");
        assertSame(tracks[0], track);
        assertEquals(0.36f, shadowOf((MediaPlayer) ReflectionHelpers.getField(track, "player")).getLeftVolume(), 0.001f);
    }

    @Test
    public void quitSavesAndEnds() {
        start();
        // Volume 1 is set to 30 so that byte 1 of the save shows that quitting wrote the current
        // value.
        Platform.setVolume(1, 30);
        final SecurityManager manager = System.getSecurityManager();
        // This manager permits everything except exit, which it turns into an exception, so the
        // game's exit call ends the tap instead of the test process; the old manager is restored
        // in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            tap(5);
            fail("the program goes on");
        } catch (RuntimeException e) {
            // The exception reaches the test wrapped, so the cause chain is walked down to the
            // SecurityException, whose message carries exit status 0.
            Throwable cause = e;
            while (!(cause instanceof SecurityException)) cause = cause.getCause();
            assertEquals("exit 0", cause.getMessage());
        } finally {
            System.setSecurityManager(manager);
        }
        // Although exit was stopped, the exit screen is shown, the activity is finishing and the
        // save holds volume 1.
        assertSame(ExitScreen.instance, Online.scene());
        assertTrue(((MainActivity) ReflectionHelpers.getStaticField(MainActivity.class, "instance")).isFinishing());
        assertEquals(30, Platform.loadBytes(0)[1]);
    }

    @Test
    public void pauseSaveReadsBackAtTheNextStart() {
        start();
        Platform.setVolume(0, 40);
        Platform.setVolume(1, 70);
        GameMain.flags = 1;
        final LevelScreen level = LevelScreen.activeScreen;
        level.levelIndex = 1;
        level.totalBaddies = 12;
        level.bestScore = 3456;
        Launcher.command("pause");
        // The values set before the pause are overwritten here, so the checks after the second
        // start can pass only if the values come from the save the pause wrote.
        Platform.setVolume(0, 100);
        Platform.setVolume(1, 100);
        GameMain.flags = 0;
        // A second start builds a new level screen, which must take its index, totals, best score
        // and playing state from the save.
        start();
        assertEquals(40, Platform.getVolume(0));
        assertEquals(70, Platform.getVolume(1));
        assertEquals(1, GameMain.flags);
        assertTrue(level != LevelScreen.activeScreen);
        assertEquals(1, LevelScreen.activeScreen.levelIndex);
        assertEquals(12, LevelScreen.activeScreen.totalBaddies);
        assertEquals(3456, LevelScreen.activeScreen.bestScore);
        assertTrue(LevelScreen.activeScreen.playing);
        // CONTINUE then resumes at level 1, and the game is still on the level after 200 frames.
        tap(1);
        Launcher.frames(200);
        assertSame(LevelScreen.activeScreen, Online.scene());
        assertEquals(1, LevelScreen.activeScreen.levelIndex);
    }

    @Test
    public void withoutASaveTheGameStartsFresh() {
        start();
        // With an empty files directory there is no save, yet start-up still enables saving.
        assertNull(Platform.loadBytes(0));
        assertEquals(0, LevelScreen.activeScreen.levelIndex);
        assertTrue(LevelScreen.activeScreen.playing);
        assertTrue(GameMain.saveEnabled);
    }

    @Test
    public void aShortSaveStopsTheStart() throws Exception {
        // Writes a two-byte file named 0, which loadBytes(0) reads as slot 0; the start must then
        // fail.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("0", 0)) {
            out.write(new byte[] {50, 20});
        }
        try {
            start();
            fail("a short save was read");
        } catch (RuntimeException expected) {
        }
        // The first byte was already applied as volume 0 before the read failed, saving stays off,
        // and the file keeps its two bytes because nothing was written over it.
        assertEquals(50, Platform.getVolume(0));
        assertFalse(GameMain.saveEnabled);
        assertEquals(2, Platform.loadBytes(0).length);
    }

    /** Records the hooks GameMain calls, in order. */
    private static final class Probe extends Scene {
        final List<String> log;
        final String name;

        Probe(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        @Override public void onLoad() { log.add(name + " load"); }
        @Override public void onShow() { log.add(name + " show"); }
        @Override public void onSuspend() { log.add(name + " suspend"); }
        @Override public void onHide() { log.add(name + " hide"); }
        /**
         * Logs a tick only when the last entry is not already this probe's tick, so a run of
         * frames counts as one entry and the log does not depend on how many frames a fade takes.
         */
        @Override public void tickTime() { if (log.isEmpty() || !log.get(log.size() - 1).equals(name + " tick")) log.add(name + " tick"); }
    }

    @Test
    public void scenesFadeOutSwapFadeInAndBackReturns() {
        start();
        final List<String> log = new ArrayList<>();
        final Probe a = new Probe("a", log);
        final Probe b = new Probe("b", log);
        // changeScene installs a, and 30 frames end its fade; the log is then cleared so that only
        // the push is recorded.
        GameMain.instance.changeScene(a);
        Launcher.frames(30);
        assertSame(a, Online.scene());
        log.clear();
        // pushScene shows a FadeTransition at once; a is suspended and hidden before b loads and
        // shows, with ticks between each step.
        GameMain.instance.pushScene(b);
        assertTrue(Online.scene() instanceof FadeTransition);
        Launcher.frames(30);
        assertSame(b, Online.scene());
        assertSame(a, b.previousScene);
        assertEquals(List.of("a suspend", "a tick", "a hide", "b load", "b tick", "b show", "b tick"), log);
        log.clear();
        // Back pops to b's previous scene with the same sequence in reversed roles, ending with a
        // shown.
        back();
        assertSame(a, Online.scene());
        assertEquals(List.of("b tick", "b suspend", "b tick", "b hide", "a load", "a tick", "a show", "a tick"), log);
    }
}
