/*
 * Plays the shipped levels frame by frame through the launcher. Helpers set up each case: they
 * start a game, tap through the message panel and place rocks at pixel positions. Private state of
 * LevelScreen and the ship is read and set by reflection. Every wait runs in a bounded frame loop
 * that fails naming the state, frame and scene. The save record written to the files directory
 * ties these tests to TitleScreen's loading.
 */
package net.brinevio.buka.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import stubs.GameRunner;
import stubs.Launcher;

/** Play on the shipped data, through the launcher's screen of 800x480 (virtual 1000x600). */
@RunWith(GameRunner.class)
public class LevelScreenTest {
    /**
     * The active LevelScreen, taken in newGame or by the continue test; every helper reads it.
     */
    private LevelScreen level;

    /** NEW GAME as the main menu starts it, then frames until the first intro line is up. */
    private void newGame() {
        Launcher.start(800, 480);
        // Thirty frames bring start-up to the menu before the level is taken.
        Launcher.frames(30);
        level = LevelScreen.activeScreen;
        // Rand is seeded from the clock: a fixed seed sends the waves' rocks the same way every run.
        ReflectionHelpers.setStaticField(Rand.class, "seed", 1L);
        // restartLevel before changeScene starts a new game rather than carrying on the restored
        // one.
        level.restartLevel();
        GameMain.instance.changeScene(level);
        // isBusy turns true once the intro panel is up; the wait is bounded at 400 frames.
        until(() -> level.isBusy(), 400);
    }

    /** Plays on from newGame: the intro lines tapped away and the ship in play. */
    private void play() {
        newGame();
        tapThroughThePanel();
        assertTrue(level.ship.isInPlay());
        until(() -> count(Rock.class) > 0, 200);
    }

    /** Taps the panel's lines away, one a tap, as a player reads them. */
    private void tapThroughThePanel() {
        // Each tap is followed by 20 frames so the panel can advance before isBusy is checked
        // again.
        while (level.isBusy()) {
            tap(100, 100);
            Launcher.frames(20);
        }
    }

    private void until(BooleanSupplier done, int frames) {
        // Stops as soon as done holds. The assertion checks it once more after the last frame and,
        // on failure, names the state, frame counter and scene.
        for (int i = 0; i < frames && !done.getAsBoolean(); i++) {
            Launcher.frames(1);
        }
        assertTrue("waited " + frames + " frames: state " + state() + " frame " + level.frameCounter + " " + Launcher.describe(), done.getAsBoolean());
    }

    /** Input goes in physical pixels; the game reads virtual ones (1000 / 800 = 1.25). */
    private static String at(int x, int y) {
        // Multiplies before dividing so the result truncates only once: 250,150 becomes 200 120,
        // which the game scales back up by 1.25.
        return x * 4 / 5 + " " + y * 4 / 5;
    }

    private static void tap(int x, int y) {
        Launcher.command("tap " + at(x, y));
    }

    private int state() {
        return ReflectionHelpers.getField(level, "state");
    }

    private int damage() {
        return ReflectionHelpers.getField(level.ship, "damage");
    }

    /** A still copy of registry object id, as a wave launches it, at (x, y) pixels. */
    private Rock rock(int id, int x, int y) {
        // Copies the registry prototype, so the shared object is left unchanged. Positions are
        // shifted into 16.16 fixed point, matching ship positions that are read back with >> 16.
        Rock rock = (Rock) ((GameObject) ObjectRegistry.get(id)).newCopy();
        rock.init(new RankingScene(), x << 16, y << 16, 0, 0, 0);
        level.addSprite(rock);
        return rock;
    }

    private int count(Class<?> type) {
        // refreshSprites first brings the sprites array up to date. Inactive entries and other
        // types are not counted; subclasses of type are.
        ReflectionHelpers.callInstanceMethod(level, "refreshSprites");
        int n = 0;
        for (Object o : (Object[]) ReflectionHelpers.getField(level, "sprites")) {
            n += type.isInstance(o) && ((GameObject) o).isActive() ? 1 : 0;
        }
        return n;
    }

    /** Takes every rock out, as if the wave had been cleared. */
    private void clearWave() {
        // Iterates over a clone so that removals cannot disturb the loop.
        for (Object o : ((Object[]) ReflectionHelpers.getField(level, "sprites")).clone()) {
            if (o instanceof Rock && ((GameObject) o).isActive()) {
                level.removeSprite((GameObject) o);
            }
        }
    }

    @Test
    public void levelStartsWithTheShipDropAndIntroThenTheWave() {
        newGame();
        // The state is already playing while the intro shows, and the ship has not yet dropped in.
        assertEquals(LevelScreen.STATE_PLAYING, state());
        assertEquals("Welcome aboard!\nFlick the ship to move it.", ReflectionHelpers.<String[]>getField(level, "panelTexts")[0]);
        assertFalse(level.ship.isInPlay());
        tap(100, 100);
        Launcher.frames(20);
        assertEquals(2, (int) ReflectionHelpers.getField(level, "panelIndex"));
        tap(100, 100);
        // After the second tap the panel closes within 20 frames and the ship is in play; the
        // first wave then brings three rocks.
        until(() -> !level.isBusy(), 20);
        assertTrue(level.ship.isInPlay());
        until(() -> count(Rock.class) == 3, 200);
    }

    @Test
    public void aFlickAndTheDirectionKeysMoveTheShip() {
        play();
        int x = level.ship.posX >> 16, y = level.ship.posY >> 16;
        // A three-step drag from the ship's own pixel, 200 right and 200 up, reads as a flick in
        // that direction.
        Launcher.command("drag " + at(x, y) + " " + at(x + 200, y - 200) + " 3");
        assertTrue("a flick goes faster than a key's push", ReflectionHelpers.<Integer>getField(level.ship, "velX") > 0x60000);
        Launcher.frames(10);
        // Screen y grows downward, so moving up lowers posY.
        assertTrue(level.ship.posX >> 16 > x + 20);
        assertTrue(level.ship.posY >> 16 < y - 20);
        until(() -> !level.ship.isMoving(), 300);
        x = level.ship.posX >> 16;
        Launcher.command("key left");
        Launcher.frames(10);
        assertTrue(level.ship.posX >> 16 < x);
        // A press on the very pixel the ship stands on gives no direction: the ship stays still.
        until(() -> !level.ship.isMoving(), 300);
        level.ship.posX = 500 << 16;
        level.ship.posY = 400 << 16;
        Launcher.command("press " + at(500, 400));
        Launcher.command("release " + at(500, 400));
        assertFalse(level.ship.isMoving());
    }

    @Test
    public void aShortHoldPushesARockAndALongHoldDestroysIt() {
        play();
        // 100 px away: out of the missile's own box, inside its blast.
        Rock pushed = rock(4, 150, 150);
        // Pressing and releasing at once is a short hold. The blast at x 250 lies to the right of
        // the rock at 150, so the push is leftward.
        Launcher.command("press " + at(250, 150));
        Launcher.command("release " + at(250, 150));
        Launcher.frames(2);
        assertTrue(pushed.isActive());
        assertTrue("pushed away from the blast", ReflectionHelpers.<Integer>getField(pushed, "velocityX") < 0);
        assertEquals(1, level.shots);

        Rock big = rock(4, 800, 150);
        int score = level.score;
        // Thirty frames between press and release make a long hold.
        Launcher.command("press " + at(800, 150));
        Launcher.frames(30);
        Launcher.command("release " + at(800, 150));
        Launcher.frames(2);
        assertFalse(big.isActive());
        assertEquals(1, level.baddies);
        assertTrue("split into pieces", count(Rock.class) >= 3);
        until(() -> count(Missile.class) == 0, 200);
        // The kill adds 10 points, checked once every missile has gone.
        assertEquals(score + 10, level.score);

        // A chain-bomb bonus that touches a rock sets off a charged blast there.
        Rock bomb = rock(12, 300, 300);
        bomb.setCollision(4, 8);
        Rock target = rock(4, 320, 300);
        Launcher.frames(3);
        assertFalse(bomb.isActive());
        assertFalse(target.isActive());
        assertEquals(2, level.baddies);
        assertEquals("the bomb's blast is no shot of the player's", 2, level.shots);

        // After a dragged launch, a missile released where it was made is dropped still.
        Launcher.command("drag " + at(200, 150) + " " + at(250, 150) + " 3");
        Launcher.command("press " + at(800, 300));
        // The press grabs a missile, which is read from the ship's grabbed field before the
        // release.
        Missile dropped = ReflectionHelpers.getField(level.ship, "grabbed");
        Launcher.command("release " + at(800, 300));
        assertEquals(0, (int) ReflectionHelpers.getField(dropped, "velX"));
    }

    @Test
    public void aRockHitDamagesTheShipAndABonusRepairsIt() {
        play();
        int x = level.ship.posX >> 16, y = level.ship.posY >> 16;
        rock(4, x, y - 50);
        Launcher.frames(2);
        // One hit adds 0x10000 damage, one stage, and counts one crash.
        assertEquals(0x10000, damage());
        assertEquals(1, level.crashes);
        Rock bonus = rock(8, x, y + 50);
        bonus.setCollision(4, 0);
        int score = level.score;
        Launcher.frames(2);
        // The bonus below the ship clears all damage, adds 25 points and one happiness, and is
        // used up.
        assertEquals(0, damage());
        assertEquals(score + 25, level.score);
        assertEquals(1, level.happiness);
        assertFalse(bonus.isActive());
    }

    @Test
    public void fiveStagesDestroyTheShipAndTheLevelReplaysFromItsCheckpoint() {
        play();
        level.score = 300;
        // savedScore is the checkpoint score that the replay restores. A damage of 0x40000 is four
        // stages, so one more hit destroys the ship.
        ReflectionHelpers.setField(level, "savedScore", 120);
        ReflectionHelpers.setField(level.ship, "damage", 0x40000);
        rock(4, level.ship.posX >> 16, (level.ship.posY >> 16) - 50);
        until(() -> !level.ship.isActive(), 300);
        until(() -> level.isBusy(), 300);
        // A Bullet owns the panel that follows the loss of the ship.
        assertTrue(ReflectionHelpers.getField(level, "panelOwner") instanceof Bullet);
        tapThroughThePanel();
        until(() -> level.ship.isActive(), 400);
        // The replay drops the score from 300 back to the checkpoint's 120 and adds the crash to
        // the lifetime total.
        assertEquals(120, level.score);
        assertEquals(1, level.totalCrashes);
        until(() -> level.isBusy(), 600);
        // currentLevel 0 shows that the same level is replayed rather than the next one.
        assertEquals(0, (int) ReflectionHelpers.getField(level, "currentLevel"));
        // The replayed level still ends when its wave is gone.
        tapThroughThePanel();
        until(() -> count(Rock.class) > 0, 200);
        clearWave();
        until(() -> level.levelIndex == 1, 400);
    }

    @Test
    public void finishingALevelAdvancesAndAFinalOneShowsTheScoreboardAndSaves() throws Exception {
        play();
        level.score = 40;
        clearWave();
        // Clearing the wave finishes the level: levelIndex steps to 1 and the score of 40 becomes
        // the checkpoint.
        until(() -> level.isBusy(), 400);
        assertEquals(1, level.levelIndex);
        assertEquals(40, (int) ReflectionHelpers.getField(level, "savedScore"));
        tapThroughThePanel();
        until(() -> count(Rock.class) > 0, 200);
        clearWave();
        until(() -> level.isBusy(), 400);
        tap(100, 100);
        // The tap after the second level leads to the scoreboard. Its first row is Baddies and its
        // last filled row, at scoreCount - 1, is Game Progress.
        until(() -> (int) ReflectionHelpers.getField(level, "scorePhase") == 1, 600);
        String[] rows = ReflectionHelpers.getField(level, "hudLeftText");
        assertEquals("Baddies", rows[0]);
        assertEquals("Game Progress", rows[(int) ReflectionHelpers.getField(level, "scoreCount") - 1]);
        assertEquals(40 + 500, level.score);
        // Record 0 has been written by now. Byte 3 follows the two volume bytes and the flag byte
        // that TitleScreen reads, and holds the level index, now 2.
        byte[] save = Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "0").toPath());
        assertEquals(2, save[3]);
        tap(100, 100);
        until(() -> (int) ReflectionHelpers.getField(level, "bannerState") != 0, 200);
        // A tap after the board starts the next level with the ship dropping in.
        assertEquals(LevelScreen.STATE_DROPPING_IN, state());
    }

    @Test
    public void theLastLevelEndsWithTheEndAndGoesBackToTheMenu() throws Exception {
        // A save at the last level (index 3), continued as the main menu's CONTINUE does.
        final byte[] save = new byte[56];
        // Bytes 0 and 1 are the volumes; flag byte 2, XORed with 2 on load, gives flags of 0.
        save[0] = save[1] = 100;
        save[2] = 2;
        save[3] = 3;
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "0").toPath(), save);
        Launcher.start(800, 480);
        Launcher.frames(30);
        level = LevelScreen.activeScreen;
        // There is no restartLevel here, so the level restored from the record carries on.
        GameMain.instance.changeScene(level);
        until(() -> level.isBusy(), 400);
        assertEquals("The last wave!", ReflectionHelpers.<String[]>getField(level, "panelTexts")[0]);
        tap(100, 100);
        until(() -> count(Rock.class) > 0, 200);
        clearWave();
        until(() -> level.isBusy(), 400);
        tap(100, 100);
        until(() -> (int) ReflectionHelpers.getField(level, "scorePhase") == 1, 900);
        tap(100, 100);
        until(() -> state() == 9 && level.isBusy(), 600);
        assertEquals("You did it!\nEvery rock is gone.", ReflectionHelpers.<String[]>getField(level, "panelTexts")[0]);
        tapThroughThePanel();
        until(() -> (int) ReflectionHelpers.getField(level, "endPhase") > 0, 100);
        ReflectionHelpers.callInstanceMethod(level, "refreshSprites");
        List<Object> order = Arrays.asList((Object[]) ReflectionHelpers.getField(level, "sprites"));
        assertEquals("drawn after the ship", order.indexOf(level.ship) + 1, order.indexOf(ReflectionHelpers.getField(level, "endSprite")));
        until(() -> !level.ship.isActive(), 900);
        // The end sequence removes the ship and runs on to phase 6. After 40 more frames a tap
        // there returns to the main menu and play stops.
        until(() -> (int) ReflectionHelpers.getField(level, "endPhase") == 6, 100);
        Launcher.frames(40);
        tap(100, 100);
        until(() -> GameMain.instance != null && Launcher.describe().startsWith("scene MainMenu"), 200);
        assertFalse(level.playing);
    }

    @Test
    public void backLeavesForTheMenuWhereTiltingTurnsOnAndContinueResumes() {
        play();
        level.score = 70;
        Launcher.command("key back");
        until(() -> Launcher.describe().startsWith("scene MainMenu"), 100);
        // Back pauses the level and shows the menu; frameCounter does not advance while the level
        // is paused.
        assertEquals(LevelScreen.STATE_PAUSED, state());
        int frame = level.frameCounter;
        Launcher.frames(30);
        assertEquals(frame, level.frameCounter);
        // Turns tilting on before returning, so that the tilt below moves the ship.
        GameMain.setFlag(1, true);
        GameMain.instance.changeScene(level);
        until(() -> Launcher.describe().startsWith("scene LevelScreen"), 100);
        assertEquals(LevelScreen.STATE_PLAYING, state());
        assertEquals(70, level.score);
        // Waiting for the ship to stop first means any change in posX comes from the tilt.
        until(() -> !level.ship.isMoving(), 300);
        int x = level.ship.posX;
        Launcher.command("tilt 6 0 0");
        Launcher.frames(5);
        assertNotEquals(x, level.ship.posX);
    }

    @Test
    public void aBlastOnThreeBaddiesScoresTheirPointsAndAComboLabel() {
        play();
        // Three rocks close around 730,165, all inside one long-hold blast.
        rock(4, 700, 150);
        rock(4, 760, 150);
        rock(4, 730, 200);
        int score = level.score;
        Launcher.command("press " + at(730, 165));
        Launcher.frames(30);
        Launcher.command("release " + at(730, 165));
        until(() -> count(Missile.class) == 0, 200);
        assertEquals(3, level.baddies);
        // Each baddy gives 10 points, and the three together add a 30-point combo.
        assertEquals(score + 3 * 10 + 30, level.score);
        assertNotEquals(0, (int) ReflectionHelpers.getField(level, "labelMask"));
        Launcher.frames(20);
        assertEquals(0, (int) ReflectionHelpers.getField(level, "labelMask"));

        // Each label lives 15 frames, whichever slot it took.
        level.addScore(10, 5, 100, 100);
        Launcher.frames(10);
        level.addScore(10, 5, 200, 100);
        Launcher.frames(10);
        level.addScore(10, 5, 300, 100);
        Launcher.frames(10);
        // The labels were added at frames 0, 10 and 20. The first expired at 15, freeing slot 0
        // for the third, and the second expired at 25. At frame 30 only the third remains, in slot
        // 0, so the mask is 1.
        assertEquals(1, (int) ReflectionHelpers.getField(level, "labelMask"));
    }

    @Test
    public void theScoreboardAddsBaddyAccuracyAndCrashBonuses() {
        play();
        final int[][] cases = {
            // baddies, shots, hits, accuracyHits, crashes -> bonus
            {8, 6, 0, 0, 2, 50 + 125},
            {0, 0, 10, 12, 7, 20},
        };
        for (int[] c : cases) {
            level.baddies = c[0];
            level.shots = c[1];
            level.hits = c[2];
            level.accuracyHits = c[3];
            level.crashes = c[4];
            // The score is reset on each round so that the bonus reads as the difference from
            // 1000.
            level.score = 1000;
            level.ship.stop();
            // One frame in the state set this way adds the bonus for the counters above and resets
            // crashes; the ship is stopped first.
            ReflectionHelpers.setField(level, "state", 3);
            Launcher.frames(1);
            assertEquals(1000 + c[5], level.score);
            assertEquals(0, level.crashes);
        }
    }

    @Test
    public void anImmuneRockThatEscapesScores30() {
        play();
        // The rock starts 200 px above the top edge; once it leaves play it scores 30.
        Rock above = rock(10, 300, -200);
        int score = level.score;
        until(() -> !above.isActive(), 300);
        assertEquals(score + 30, level.score);
    }
}
