/*
 * Runs one gameplay scene as a state machine in tickTime: the ship drops in, levels from the
 * loaded LevelStage array play one after another, then a cleared level flies out to a scoreboard,
 * a crash leads to a dialog and a fade back to the checkpoint, and the end leads to a victory
 * sequence. Game objects live in a LinkedPool and a SpatialGrid. addSprite and removeSprite set
 * spritesDirty, and refreshSprites copies the pool into the sprites array before tickTime and
 * paint walk it. paint draws the sprites and then the overlays: floating score labels, HUD score,
 * banner, speech panel and scoreboard rows, each paced by frameCounter. While a panel is open
 * (panelState nonzero), the objects still tick but the state machine does not advance. saveState
 * and loadState keep the checkpoint counters in one fixed order.
 */
package net.brinevio.buka.game;

import javax.microedition.khronos.opengles.GL10;
import mojo.CharBuilder;
import mojo.DataReader;
import mojo.Font;
import mojo.FontRegistry;
import mojo.GameCore;
import mojo.GlHolder;
import mojo.NumberUtil;
import mojo.Platform;
import mojo.TextAppender;
import mojo.Transform;

public final class LevelScreen extends Scene {
    public static LevelScreen currentScreen;

    /**
     * Wrap width passed to panelFont.wrap for each panel line.
     */
    private static final int TEXT_BREAK = 340;
    /**
     * Capacity of the object pool and the starting length of the sprites snapshot, which
     * refreshSprites grows if the pool gets larger.
     */
    private static final int MAX_OBJECTS = 256;

    private static final int MAX_LIVE_LABELS = 4;

    static final int STATE_MAIN_MENU = 0;
    static final int STATE_PAUSED = 1;
    static final int STATE_DROPPING_IN = 2;
    private static final int STATE_FLYING_OUT = 3;
    static final int STATE_PLAYING = 4;
    private static final int STATE_LEVEL_CLEARED = 5;
    private static final int STATE_SCOREBOARD = 6;
    private static final int STATE_SHOWING_DIALOG = 7;
    private static final int STATE_DEATH_FADE = 8;
    private static final int STATE_VICTORY = 9;
    private static final int MODE_MAIN_GAME = 0;
    private static final int MODE_QUICK_LEVEL = 1;
    /**
     * Checkpoint level: the level to resume from after a crash, and the value saveState writes.
     */
    public int levelIndex;
    public int hits;
    public int accuracyHits;
    public int happiness;
    public int shots;
    public int baddies;
    public int crashes;
    public int totalBaddies;
    public int totalHappiness;
    public int totalCrashes;
    public int totalShots;
    public int elapsedSeconds;
    public int bestScore;
    static int screenWidth;
    static int screenHeight;
    int frameCounter;
    int score;
    boolean playing;
    /**
     * Read from the scene data in load; MODE_QUICK_LEVEL ends at the scoreboard instead of going
     * on to the next level.
     */
    int levelMode;
    PlayerShip ship;
    private final CharBuilder textBuffer = new CharBuilder(32);
    private final String[] dialogLines = new String[2];
    private static Audio audio;
    private Tween fader = new Tween();
    private LevelStage[] levels;
    private int[] levelCumulative;
    private int levelTotal;
    private LinkedPool spritePool;
    private boolean spritesDirty;
    private int spriteCount;
    private GameObject[] sprites;
    private SpatialGrid grid;
    private int frameStartTime;
    /**
     * Index into levels. It is -1 before the first drop, so the first advanceLevel gives 0.
     */
    private int currentLevel;
    /**
     * Score at the last checkpoint; a failed fade-out restores score from it, and saveState writes
     * it in place of the live score.
     */
    private int savedScore;
    private int state;
    private int previousState;
    private Bullet dialog;
    private int savedTrack;
    private Font hudFont;
    private int lastScore;
    private TextAppender scoreText;
    private int dialogCount;
    private int endPhase;
    private Rock endSprite;
    private int labelMask;
    /**
     * Four ints per floating score label: x, y, points and the frame it expires. Bit n of
     * labelMask marks slot n as in use.
     */
    private int[] labelData = new int[MAX_LIVE_LABELS * 4];
    private int bannerState;
    private int bannerStart;
    private int bannerInTime;
    private int bannerHoldTime;
    private int bannerOutTime;
    private TextAppender bannerImage;
    private Font panelFont;
    private int panelState;
    private int panelStart;
    private int lastAlertTime;
    private int panelIndex;
    private String[] panelTexts;
    private Sprite panelOwner;
    private int panelX;
    private int panelY;
    private TextAppender panelImage;
    private TextAppender[] labelImages = new TextAppender[MAX_LIVE_LABELS];
    private Transform labelTransform = new Transform();
    private Font scoreFontRef;
    private Effect rowSound;
    private int scoreY;
    private int scorePhase;
    private int phaseStart;
    private int scoreIndex;
    private int scoreCount;
    /**
     * Row data for the scoreboard. The main-game board adds at most eight rows and the quick board
     * at most seven, so the arrays of MAX_SCORE_ROWS are never overrun.
     */
    private final int[] hudKinds = new int[MAX_SCORE_ROWS];
    private final String[] hudLeftText = new String[MAX_SCORE_ROWS];
    private final String[] hudRightText = new String[MAX_SCORE_ROWS];
    private final TextAppender[] hudLeftImages = new TextAppender[MAX_SCORE_ROWS];
    private final TextAppender[] hudRightImages = new TextAppender[MAX_SCORE_ROWS];
    private Transform bannerTransform = new Transform();
    private static final int BONUS_ACCURACY = 100;
    private static final int MAX_SCORE_ROWS = 8;
    private static final int POINTS_PER_BADDY = 10;
    private int bonusCount;
    private static final int[] crashModels = {18, 19, 21};
    private static final String[] singleMessage = new String[1];
    /**
     * Indexed by min(5, crashes): 0 crashes gives 500, 2 gives 125, and 5 or more give 0.
     */
    private static final int[] crashPenalties = {500, 250, 125, 60, 25, 0};

    public static LevelScreen activeScreen;
    public static LevelScreen pendingScreen;

    private static final int SCORE_FMT_LEFT = 5;
    private static final int SCORE_FMT_RIGHT = 6;

    private static final int ROW_CATEGORY = 1;
    private static final int ROW_DETAIL = 2;

    private static final int TOAST_WIDTH = 800;

    private static final int ROW_HUD_X = 8;
    static final int POINTS_PER_HAPPINESS = 5;

    private static final int PANEL_HOLD_TIME = 3000;

    private static final int COLOR_BONUS = 0x00ff00;

    private static final int V_FULL = 65536;

    /**
     * Row text images are made lazily, one pair per slot, and kept for later boards. A null side
     * leaves the old image untouched, and paint skips that side because it checks the text and not
     * the image.
     */
    private void addScoreLine(int kind, String left, String right) {
        hudKinds[scoreCount] = kind;
        hudLeftText[scoreCount] = left;
        hudRightText[scoreCount] = right;
        TextAppender li = hudLeftImages[scoreCount];
        TextAppender ri = hudRightImages[scoreCount];
        if (li == null) {
            li = scoreFontRef.createText();
            ri = scoreFontRef.createText();
            hudLeftImages[scoreCount] = li;
            hudRightImages[scoreCount] = ri;
        }
        if (left != null) {
            li.setText(left, 0);
        }
        if (right != null) {
            ri.setText(right, 0);
        }
        scoreCount++;
    }

    /**
     * Ignored while a banner is already up. Phase 1 shows it at full strength until bannerInTime
     * (15 frames), then paint fades it out over bannerOutTime (10). bannerHoldTime is only read by
     * phase 2.
     */
    private void showBanner(String text) {
        if (bannerState == 0) {
            if (bannerImage == null) {
                bannerImage = FontRegistry.getFont(13)
                        .createText();
            }
            bannerImage.setText(text, 0);
            bannerStart = frameCounter;
            bannerState = 1;
            bannerInTime = 15;
            bannerHoldTime = 10;
            bannerOutTime = 10;
        }
    }

    /**
     * Returns one entry picked at random from the string list registered under idx.
     */
    private static String lookupString(int idx) {
        String[] arr = ((StringListHolder) ObjectRegistry.get(idx)).strings;
        return arr[Rand.randomUpTo(arr.length - 1)];
    }

    /**
     * Copies the live pool into the sprites array so that tick and paint walk a fixed snapshot.
     * Objects removed during a walk stay in it, but with slot 0.
     */
    private void refreshSprites() {
        if (spritesDirty) {
            int len = spritePool.size();
            if (sprites.length < len) {
                sprites = new GameObject[len];
            }
            spritePool.copyValues(sprites, 0, len);
            spriteCount = len;
        }
    }

    /**
     * The first call builds the pool, snapshot and grid. Later calls send message 2 to every
     * object, zero its slot, drop it from the grid, then empty the pool and null out the whole
     * snapshot array so no stale object stays referenced.
     */
    private void resetLevel() {
        playing = true;
        spritesDirty = true;
        if (spritePool == null) {
            spritePool = new LinkedPool(MAX_OBJECTS);
            sprites = new GameObject[MAX_OBJECTS];
            grid = new SpatialGrid();
        } else {
            refreshSprites();
            int len = spriteCount;
            GameObject[] objs = sprites;
            for (int i = 0; i < len; i++) {
                GameObject obj = objs[i];
                obj.slot = 0;
                obj.onMessage(2, null);
                grid.remove(obj);
            }
            spritesDirty = true;
            spritePool.clear();
            for (int i = 0; i < sprites.length; i++) {
                sprites[i] = null;
            }
        }
        // Screen size is read again on every reset, so the static fields follow the current
        // virtual size.
        screenWidth = GameCore.virtualWidth;
        screenHeight = GameCore.virtualHeight;
        if (audio == null) {
            audio = new Audio();
            audio.init();
        }
        if (ship == null) {
            ship = new PlayerShip();
        }
        // The ship is re-added after the clear, so it is always in the pool, ahead of every object
        // added later.
        addSprite(ship);
        bannerState = 0;
        labelMask = 0;
        hudFont = FontRegistry.getFont(9);
        scoreText = hudFont.createText();
        lastScore = -1;
        scoreText.setColor(0x80ffffff);
        panelState = 0;
        scorePhase = 0;
        savedTrack = 2;
        audio.playTrack(2);
        // Only the per-level counters are zeroed. Score, totals and the checkpoint fields are left
        // to the callers, which set them before or after this call.
        hits = 0;
        accuracyHits = 0;
        happiness = 0;
        shots = 0;
        baddies = 0;
        crashes = 0;
        // Every reset ends with the ship dropping in. Once the drop stops, tickTime calls
        // advanceLevel.
        state = STATE_DROPPING_IN;
        ship.startDrop();
    }

    /**
     * Moves to the next level, or to STATE_VICTORY when none is left. For example, with three
     * levels, currentLevel goes 0, 1, 2 and then 3 triggers the end dialog. Entering a level also
     * records the checkpoint level and score.
     */
    private void advanceLevel() {
        currentLevel++;
        if (currentLevel >= levels.length) {
            state = STATE_VICTORY;
            endPhase = 0;
            ship.cancelDrag();
            ship.stop();
            showDialog(((StringListHolder)
                    ObjectRegistry.get(161)).strings);
            audio.playTrack(2);
        } else {
            levels[currentLevel].init();
            state = STATE_PLAYING;
            levelIndex = currentLevel;
            savedScore = score;
        }
    }

    /**
     * Phase 3 removes the scoreboard rows from the last one back. Reaching phase 0 lets
     * STATE_SCOREBOARD move on.
     */
    private void startScoreFade() {
        phaseStart = frameCounter;
        scorePhase = 3;
    }

    @Override
    public final void onHide() {
        // Adds the whole seconds spent on this screen since onLoad stored frameStartTime. The
        // remainder under a second is dropped.
        int elapsed = (int) Platform.now() - frameStartTime;
        elapsedSeconds += elapsed / 1000;
        Platform.setFlag(3);
        if (GameMain.hasFlag(1)) {
            Platform.clearFlag(2);
        }
    }

    @Override
    public final void onKeyPressed(int key) {
        // Key 14 skips the current panel line: phase 1 makes the next paint load the next line, or
        // close the panel once all are shown.
        if (panelState != 0 && key == 14) {
            panelState = 1;
        } else if (state == STATE_SCOREBOARD && scorePhase
                == 1 && key == 14) {
            Sound.play(29);
            startScoreFade();
        } else {
            if (state == STATE_PLAYING) {
                ship.pressKey(key);
            }
            super.onKeyPressed(key);
        }
    }

    @Override
    public final void onPointerPressed(int x, int y) {
        // While a panel is up, any tap skips its current line, and the tap does not reach the
        // ship.
        if (panelState != 0) {
            panelState = 1;
        } else {
            switch (state) {
                case STATE_PLAYING:
                    ship.onPress(x, y);
                    break;
                case STATE_SCOREBOARD:
                    if (scorePhase == 1) {
                        Sound.play(29);
                        startScoreFade();
                    }
                    break;
                case STATE_VICTORY:
                    // Phase 6 holds the end banner with a long bannerInTime. Zeroing it makes the
                    // next paint start the fade-out.
                    if (endPhase == 6) {
                        bannerInTime = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onKeyReleased(int key) {
        if (state == STATE_PLAYING) {
            ship.releaseKey(key);
        }
        super.onKeyReleased(key);
    }

    @Override
    public final void onTilt(int x, int y, int z) {
        if (state == STATE_PLAYING) {
            ship.tiltInverted(x, y);
        }
    }

    @Override
    public final void onPointerReleased(int x, int y) {
        if (state == STATE_PLAYING) {
            ship.onRelease(x, y);
        }
    }

    /**
     * The score changes only while playing, by points plus combo. A label is spawned only when
     * combo is positive and one of the four slots is free; otherwise the score still changes with
     * no label. The label shows points alone and lives 15 frames.
     */
    public final void addScore(int points, int combo, int x, int y) {
        if (state == STATE_PLAYING) {
            int d = points + combo;
            if (d != 0) {
                score += d;
                if (combo > 0) {
                    // Only bits 0 to 3 of labelMask are ever set, so ~labelMask always has bit 4
                    // set and the result is at most 4, meaning no free slot. For example, mask
                    // 0b0101 gives slot 1.
                    int low = LinkedPool.lowestSetBit(~labelMask);
                    if (low < MAX_LIVE_LABELS) {
                        int base = low * 4;
                        labelData[base++] = x;
                        labelData[base++] = y;
                        labelData[base++] = points;
                        // Expiry frame; paint clears the slot once frameCounter passes it.
                        labelData[base++] = frameCounter + 15;
                        labelMask |= 1 << low;
                        textBuffer.setLength(0);
                        textBuffer.appendChar('+');
                        NumberUtil.appendInt(textBuffer, points);
                        TextAppender ta = labelImages[low];
                        if (ta == null) {
                            ta = FontRegistry.getFont(12)
                                    .createText();
                            labelImages[low] = ta;
                        }
                        ta.setText(textBuffer, 0);
                    }
                }
            }
        }
    }

    @Override
    public final void load(DataReader r) {
        levelMode = r.readByte();
        int count = r.readShort();
        levels = new LevelStage[count];
        for (int i = 0; i < count; i++) {
            LevelStage level = new LevelStage();
            level.load(r);
            levels[i] = level;
        }
    }

    /**
     * Puts the panel 200 pixels above the given offset from the owner's position. lastAlertTime is
     * set 1000 frames back so the first line always passes the 50-frame check in paint and plays
     * its alert sound. When the owner is the ship, the ship gets startSpawn now and startPlay when
     * the panel closes.
     */
    public final void showPanel(Sprite owner, int x, int y, String[] texts) {
        panelOwner = owner;
        panelX = x;
        panelY = y - 200;
        panelFont = FontRegistry.getFont(10);
        if (panelImage == null) {
            panelImage = panelFont.createText();
        }
        panelTexts = texts;
        panelIndex = 0;
        panelState = 1;
        lastAlertTime = frameCounter - 1000;
        if (panelOwner == ship) {
            ship.startSpawn();
        }
    }

    /**
     * loadState reads the fields in exactly this order, so the two methods must change together.
     * savedScore is written instead of score, so a reload resumes from the checkpoint.
     */
    public final void saveState(DataStream s) {
        s.writeByte(levelIndex);
        s.writeInt(savedScore);
        s.writeInt(hits);
        s.writeInt(accuracyHits);
        s.writeInt(happiness);
        s.writeInt(shots);
        s.writeInt(baddies);
        s.writeInt(crashes);
        s.writeInt(bonusCount);
        s.writeInt(totalBaddies);
        s.writeInt(totalHappiness);
        s.writeInt(totalCrashes);
        s.writeInt(elapsedSeconds);
        s.writeInt(bestScore);
    }

    /**
     * The pool slot returned by add is kept in obj.slot, and tick treats a nonzero slot as live.
     * Message 1 marks an add and message 2 a removal.
     */
    public final void addSprite(GameObject obj) {
        spritesDirty = true;
        obj.slot = spritePool.add(obj);
        obj.init();
        obj.onMessage(1, null);
        grid.insert(obj);
    }

    public final void showDialog(String[] texts) {
        showPanel(ship, 0, -100, texts);
    }

    /**
     * currentLevel is set one below the checkpoint, so the drop started by resetLevel ends in
     * advanceLevel, which lands on levelIndex. playing is false when the checkpoint is past the
     * last level.
     */
    public final void loadState(DataStream s) {
        levelIndex = s.readByte();
        savedScore = s.readInt();
        hits = s.readInt();
        accuracyHits = s.readInt();
        happiness = s.readInt();
        shots = s.readInt();
        baddies = s.readInt();
        crashes = s.readInt();
        bonusCount = s.readInt();
        totalBaddies = s.readInt();
        totalHappiness = s.readInt();
        totalCrashes = s.readInt();
        elapsedSeconds = s.readInt();
        bestScore = s.readInt();
        score = savedScore;
        currentLevel = levelIndex - 1;
        resetLevel();
        playing = levelIndex < levels.length;
    }

    /**
     * Zeroing slot makes tick skip the object while the snapshot still holds it.
     */
    public final void removeSprite(GameObject obj) {
        spritesDirty = true;
        spritePool.remove(obj.slot);
        obj.slot = 0;
        obj.onMessage(2, null);
        grid.remove(obj);
    }

    /**
     * Builds running totals of each level's hit count once and caches them. For example, with
     * counts 10, 30 and 60 the totals are 10, 40 and 100, so level 1 gives 40. The result is
     * clamped to 1 through 100.
     */
    public final int getProgressPercent(int levelIdx) {
        int total = 0;
        if (levelCumulative == null) {
            levelCumulative = new int[levels.length];
            for (int i = 0; i < levels.length; i++) {
                total += levels[i].getHitCount();
                levelCumulative[i] = total;
            }
            levelTotal = total;
        }
        return Rand.clampToRange(
                levelCumulative[levelIdx] * 100 / levelTotal, 1, 100);
    }

    @Override
    public final void onLoad() {
        currentScreen = this;
        // Start time read by onHide to add play time.
        frameStartTime = (int) Platform.now();
        Platform.clearFlag(3);
        if (GameMain.hasFlag(1)) {
            Platform.setFlag(2);
        }
    }

    @Override
    public final void onPointerDragged(int x, int y) {
        if (state == STATE_PLAYING) {
            ship.onDrag(x, y);
        }
    }

    @Override
    public final void onSuspend() {
        // Parks the state machine in STATE_PAUSED, which tick ignores. The state and track are
        // kept for onShow to restore.
        previousState = state;
        state = STATE_PAUSED;
        savedTrack = audio.getTrack();
        if (levelMode == MODE_QUICK_LEVEL) {
            // A quick level has no checkpoint save, so its best score is also kept when the game
            // is suspended.
            bestScore = Math.max(bestScore, score);
        }
    }

    @Override
    public final void onShow() {
        // Restores only a state that onSuspend parked, so a show without a suspend leaves the
        // state as it is.
        if (state == STATE_PAUSED) {
            state = previousState;
        }
        audio.playTrack(savedTrack);
    }

    @Override
    public final void onTrackball(int dx, int dy) {
        if (state == STATE_PLAYING) {
            ship.onTrackball(dx, dy);
        }
    }

    @Override
    public final void tickTime() {
        if (state != STATE_PAUSED) {
            frameCounter++;
            grid.collidePairs();
            audio.update();
            refreshSprites();
            int len = spriteCount;
            GameObject[] objs = sprites;
            for (int i = 0; i < len; i++) {
                GameObject obj = objs[i];
                if (obj.slot != 0) {
                    obj.tick();
                }
            }
            if (panelState == 0) {
                PlayerShip ws = ship;
                switch (state) {
                    case STATE_DROPPING_IN:
                        if (!ws.isMoving()) {
                            ws.startAim();
                            audio.playTrack(1);
                            advanceLevel();
                        }
                        break;
                    case STATE_FLYING_OUT:
                        if (!ws.isLaunching()) {
                            state = STATE_SCOREBOARD;
                            scoreFontRef = FontRegistry
                                    .getFont(11);
                            rowSound = (Effect) ObjectRegistry
                                    .get(39);
                            scoreCount = 0;
                            // Ten points for each baddy over half the shots. For example, 12
                            // baddies and 10 shots give (12 - 5) * 10 = 70. Too many shots floors
                            // it at 0.
                            int baddyBonus = Math.max(
                                    0, baddies - shots / 2) * POINTS_PER_BADDY;
                            addScoreLine(ROW_CATEGORY, localize("Baddies"),
                                    baddies + "/" + shots);
                            if (baddyBonus > 0) {
                                addScoreLine(ROW_DETAIL, null, "+" + baddyBonus);
                            }
                            // Math.max keeps zero hits from dividing by zero. For example, 6 of 8
                            // hits gives 75.
                            int accuracy = accuracyHits * 100 / Math.max(1, hits);
                            addScoreLine(ROW_CATEGORY, localize("Accuracy"),
                                    accuracy + "%");
                            // Positive only when the computed percent exceeds BONUS_ACCURACY.
                            int accuracyBonus = Math.max(
                                    0, accuracy - BONUS_ACCURACY);
                            if (accuracyBonus > 0) {
                                addScoreLine(ROW_DETAIL, null, "+" + accuracyBonus);
                            }
                            addScoreLine(ROW_CATEGORY, localize("Crashes"),
                                    String.valueOf(crashes));
                            int crashPenalty = crashPenalties[Math.min(
                                    crashPenalties.length - 1, crashes)];
                            if (crashPenalty > 0) {
                                addScoreLine(ROW_DETAIL, null, "+" + crashPenalty);
                            }
                            // The crash amount from crashPenalties is added to the score, shown as
                            // a plus row.
                            score += baddyBonus + accuracyBonus + crashPenalty;
                            addScoreLine(ROW_CATEGORY, localize("New Score"),
                                    String.valueOf(score));
                            int progress = getProgressPercent(this.currentLevel);
                            addScoreLine(ROW_CATEGORY, localize("Game Progress"), progress + "%");
                            // Centres the block: rows times font height plus 80 for the category
                            // gaps and margin.
                            int height = scoreFontRef.getHeight() * scoreCount + 80;
                            scoreY = (screenHeight - height) / 2;
                            scorePhase = 2;
                            phaseStart = frameCounter;
                            scoreIndex = 0;
                            // The totals take in this level's counts before the per-level counters
                            // are cleared for the next level.
                            totalShots += shots;
                            totalBaddies += baddies;
                            totalHappiness += happiness;
                            bestScore = Math.max(bestScore, score);
                            hits = 0;
                            accuracyHits = 0;
                            happiness = 0;
                            shots = 0;
                            baddies = 0;
                            crashes = 0;
                            // Played once for the first row here, and again in paint each time
                            // another row appears.
                            rowSound.play();
                            // The new score becomes the checkpoint and is saved at once, so a
                            // crash in the next level returns here.
                            savedScore = score;
                            GameMain.save();
                        }
                        break;
                    case STATE_PLAYING:
                        LevelStage level = levels[this.currentLevel];
                        // The level advances only while the ship is both active and in play. An
                        // inactive ship counts as a crash.
                        if (ws.isActive()) {
                            if (ws.isInPlay()) {
                                level.tick();
                                if (level.isFinished()) {
                                    ws.cancelDrag();
                                    // A flagged level ends with a one-line panel, and
                                    // STATE_LEVEL_CLEARED waits for it to close before the fly-out.
                                    // singleMessage is shared, so its one entry is overwritten on
                                    // each use.
                                    if (level.isFinalLevel) {
                                        // A cleared flagged level resets the crash count, so the
                                        // CHECKPOINT banner can show after the next scoreboard.
                                        dialogCount = 0;
                                        singleMessage[0] = lookupString(164);
                                        showPanel(ship, 0, -100, singleMessage);
                                        state = STATE_LEVEL_CLEARED;
                                        levelIndex = this.currentLevel + 1;
                                        savedScore = score;
                                    } else {
                                        advanceLevel();
                                    }
                                }
                            }
                        } else {
                            ws.cancelDrag();
                            // Takes the level's spawned actor off the screen so that a replay can
                            // add it again.
                            level.releaseActor();
                            if (levelMode == MODE_MAIN_GAME) {
                                state = STATE_SHOWING_DIALOG;
                                // Picks one of the crashModels for the dialog sprite and two
                                // random lines from lists 162 and 163. The dialog sprite's life
                                // drives STATE_SHOWING_DIALOG.
                                int pick = Rand.randomBetween(0, crashModels.length - 1);
                                dialog = new Bullet();
                                dialog.setSprite(mojo.SpriteModel.getSprite(crashModels[pick]));
                                dialogLines[0] = lookupString(162);
                                dialogLines[1] = lookupString(163);
                                dialog.setup(dialogLines);
                                addSprite(dialog);
                                // A nonzero count stops the CHECKPOINT banner after the next
                                // scoreboard; a flagged level clear zeroes it again.
                                dialogCount++;
                                totalCrashes++;
                            } else {
                                // A quick level ends on the crash. Its scoreboard counts happiness
                                // instead of crashes and has no progress row, and leaving it
                                // returns to the main menu.
                                state = STATE_SCOREBOARD;
                                scoreFontRef = FontRegistry
                                        .getFont(11);
                                rowSound = (Effect) ObjectRegistry
                                        .get(39);
                                scoreCount = 0;
                                int baddyBonus = Math.max(
                                        0, baddies - shots / 2) * POINTS_PER_BADDY;
                                addScoreLine(ROW_CATEGORY, localize("Baddies"),
                                        baddies + "/" + shots);
                                if (baddyBonus > 0) {
                                    addScoreLine(ROW_DETAIL, null, "+" + baddyBonus);
                                }
                                int accuracy = accuracyHits * 100 / Math.max(1, hits);
                                addScoreLine(ROW_CATEGORY, localize("Accuracy"),
                                        accuracy + "%");
                                int accuracyBonus = Math.max(
                                        0, accuracy - BONUS_ACCURACY);
                                if (accuracyBonus > 0) {
                                    addScoreLine(ROW_DETAIL, null, "+" + accuracyBonus);
                                }
                                addScoreLine(ROW_CATEGORY, localize("Happiness"),
                                        String.valueOf(happiness));
                                // Five points each; for example, 7 happiness gives 35.
                                int happinessBonus = happiness * POINTS_PER_HAPPINESS;
                                if (happinessBonus > 0) {
                                    addScoreLine(ROW_DETAIL, null, "+" + happinessBonus);
                                }
                                score += baddyBonus + accuracyBonus + happinessBonus;
                                addScoreLine(ROW_CATEGORY, localize("Total Score"),
                                        String.valueOf(score));
                                int height = scoreFontRef.getHeight() * scoreCount + 64;
                                // One fewer category row than the main board gives 64 instead of
                                // 80 in the height, and the block sits 16 pixels higher.
                                scoreY = (screenHeight - height) / 2 - 16;
                                scorePhase = 2;
                                phaseStart = frameCounter;
                                scoreIndex = 0;
                                rowSound.play();
                            }
                        }
                        break;
                    case STATE_LEVEL_CLEARED:
                        // Waits for the level-end panel to close before the ship flies out.
                        if (panelState == 0) {
                            state = STATE_FLYING_OUT;
                            ws.startFlyOut();
                            audio.playTrack(2);
                        }
                        break;
                    case STATE_SCOREBOARD:
                        // Phase 0 is reached only after the fade that startScoreFade starts has
                        // removed every row.
                        if (scorePhase == 0) {
                            if (levelMode == MODE_QUICK_LEVEL) {
                                state = STATE_MAIN_MENU;
                                playing = false;
                                SocialSession.recordScore(0, score);
                                GameMain.instance.changeScene(MainMenu.instance);
                            } else {
                                state = STATE_DROPPING_IN;
                                ws.startDrop();
                                // The banner is skipped on the first level and after any crash
                                // since the last flagged level.
                                if (this.currentLevel > 0 && dialogCount == 0) {
                                    showBanner(localize("CHECKPOINT"));
                                }
                            }
                        }
                        break;
                    case STATE_SHOWING_DIALOG:
                        if (!dialog.isActive()) {
                            state = STATE_DEATH_FADE;
                            // Fades in over 40 frames, going from 0 to 255.
                            fader.start(0, 255, 40);
                            addSprite(fader);
                        }
                        break;
                    case STATE_DEATH_FADE:
                        if (fader.isDone()) {
                            removeSprite(fader);
                            if (ws.isActive()) {
                                state = STATE_DROPPING_IN;
                            } else {
                                // Rolls back to the checkpoint level and score. resetLevel sets
                                // STATE_DROPPING_IN, so the state is put back to
                                // STATE_DEATH_FADE and the second fade finishes before play
                                // resumes. That second pass takes the branch above once the ship
                                // is active again.
                                this.currentLevel = levelIndex - 1;
                                score = savedScore;
                                resetLevel();
                                state = STATE_DEATH_FADE;
                                fader.start(255, 0, 30);
                                addSprite(fader);
                            }
                        }
                        break;
                    case STATE_VICTORY:
                        switch (endPhase) {
                            case 0:
                                // Waits for the end dialog to close, then adds the end sprite and
                                // inserts it right after the ship in the pool, so it ticks and
                                // draws just after the ship.
                                if (panelState == 0) {
                                    endPhase = 1;
                                    endSprite = (Rock) ObjectRegistry
                                            .get(13);
                                    int centerX = screenWidth / 2 << 16;
                                    endSprite.init(new RankingScene(), centerX,
                                            0xff000000, 0, V_FULL, 0);
                                    spritesDirty = true;
                                    endSprite.slot = spritePool.insertAfter(
                                            ws.slot, endSprite);
                                    endSprite.init();
                                    endSprite.onMessage(1, null);
                                    grid.insert(endSprite);
                                    // The end sprite has its collision set to zero so that it
                                    // moves through the scene without hitting anything.
                                    endSprite.setCollision(0, 0);
                                }
                                break;
                            case 1: {
                                int centerY = screenHeight / 2 << 16;
                                // Once the sprite reaches mid-screen it is stopped, and the ship
                                // is launched to a point 16 below the sprite's position.
                                if (endSprite.posY >= centerY) {
                                    endSprite.resetVelocity();
                                    endPhase = 3;
                                    ws.launch(endSprite.posX, endSprite.posY
                                            + 16, V_FULL);
                                }
                                break;
                            }
                            case 2:
                                if (panelState == 0) {
                                    endPhase = 3;
                                    ws.launch(
                                            endSprite.posX, endSprite.posY, V_FULL);
                                }
                                break;
                            case 3:
                                // The ship's bonus starts once its launch has stopped. The ship's
                                // going inactive then starts a 50-frame countdown to the banner.
                                if (!ws.isMoving()) {
                                    endPhase = 4;
                                    ws.startBonus();
                                }
                                break;
                            case 4:
                                if (!ws.isActive()) {
                                    endPhase = 5;
                                    bannerInTime = 50;
                                }
                                break;
                            case 5:
                                if (--bannerInTime < 0) {
                                    endPhase = 6;
                                    showBanner(localize("THE END"));
                                    // Phase 2 slides the banner down over bannerHoldTime (30)
                                    // frames while it fades in. It then holds for up to 3600
                                    // frames, counted from the same start because phase 1 does not
                                    // reset bannerStart, unless a tap zeroes bannerInTime. After
                                    // that it fades out over 20 frames.
                                    bannerState = 2;
                                    bannerInTime = 3600;
                                    bannerHoldTime = 30;
                                    bannerOutTime = 20;
                                }
                                break;
                            case 6:
                                // Leaves for the menu once the banner's fade-out has finished.
                                if (bannerState == 0) {
                                    state = STATE_MAIN_MENU;
                                    playing = false;
                                    GameMain.instance.changeScene(MainMenu.instance);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public final void paint() {
        GlHolder gl = GlHolder.instance;
        gl.enableBlending(0);
        // Blending is set for premultiplied alpha before the sprites draw.
        gl.setBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        audio.flush();
        refreshSprites();
        int len = spriteCount;
        for (int i = 0; i < len; i++) {
            sprites[i].render();
        }
        Sound.setMode(gl, 0);
        // The first pass frees expired label slots, so the second pass draws only live ones.
        if (labelMask != 0) {
            int mask = labelMask;
            while (mask != 0) {
                int s = LinkedPool.lowestSetBit(mask);
                mask &= ~(1 << s);
                int p = s * 4;
                if (frameCounter > labelData[p + 3]) {
                    labelMask &= ~(1 << s);
                }
            }
        }
        if (labelMask != 0) {
            int mask = labelMask;
            while (mask != 0) {
                int s = LinkedPool.lowestSetBit(mask);
                mask &= ~(1 << s);
                int p = s * 4;
                int x = labelData[p++];
                int y = labelData[p++];
                // Frames left until expiry: 15 on the spawn frame, counting down.
                int age = labelData[p + 1] - frameCounter;
                int scale = Rand.scale(262144,
                        V_FULL, age, 15);
                TextAppender ta = labelImages[s];
                // Scaled size, used to centre the label on its spawn point. V_FULL is 1.0 in 16.16
                // fixed point.
                int tw = ta.getWidth() * scale / V_FULL;
                int th = ta.getHeight() * scale / V_FULL;
                labelTransform.setUniformScale(scale);
                labelTransform.setTranslation(
                        x - tw / 2 << 16, y - th / 2 << 16);
                ta.drawWithTransform(labelTransform);
            }
        }
        // The score text is rebuilt only when the score changes. lastScore of -1 from resetLevel
        // forces the first build.
        if (lastScore != score) {
            lastScore = score;
            textBuffer.clear();
            textBuffer.padTo(score, '0', 6);
            scoreText.setText(textBuffer, 0);
        }
        scoreText.drawAligned(ROW_HUD_X, ROW_HUD_X, SCORE_FMT_LEFT);
        // the banner is not drawn on the frame its fade-out ends
        drawBanner:
        if (bannerState != 0) {
            int ex = screenWidth / 2 << 16;
            int ey = screenHeight / 2 << 16;
            int age = frameCounter - bannerStart;
            int s = 255;
            int zoom = V_FULL;
            switch (bannerState) {
                case 1:
                    // Phase 1 holds at full strength until bannerInTime, then restarts the clock
                    // for the fade-out.
                    if (age >= bannerInTime) {
                        bannerState = 3;
                        bannerStart = frameCounter;
                    }
                    break;
                case 2:
                    if (age >= bannerHoldTime) {
                        bannerState = 1;
                    }
                    ey = Rand.scale(0, screenHeight / 2, age, bannerHoldTime) << 16;
                    s = Rand.scale(0, 255, age, bannerHoldTime);
                    break;
                case 3:
                    if (age > bannerOutTime) {
                        bannerState = 0;
                        break drawBanner;
                    }
                    // Alpha runs from 300 to 80 and is clamped to 255 below, so the banner stays
                    // opaque for the first part of the fade. The zoom grows from V_FULL to three
                    // times V_FULL.
                    s = Rand.scale(300, 80, age, bannerOutTime);
                    zoom = Rand.scale(V_FULL, 196608, age, bannerOutTime);
                    break;
                default:
                    break;
            }
            s = Math.min(255, s);
            // Scales about the image centre, then moves it to the screen point.
            int cx = bannerImage.getWidth() / 2 << 16;
            int cy = bannerImage.getHeight() / 2 << 16;
            bannerTransform.setScaleAndTranslate(cx, cy, zoom, zoom);
            bannerTransform.translate(ex, ey);
            // The fade value goes into the alpha byte over white.
            bannerImage.setColor((s << 24) | 0xffffff);
            bannerImage.drawWithTransform(bannerTransform);
        }
        // frames that start the next line or close the panel draw nothing
        drawPanel:
        if (panelState != 0) {
            int age = frameCounter - panelStart;
            int s = 255;
            int zoom = V_FULL;
            // Panel cycle: 1 loads the next line or closes the panel, 3 zooms in over 8 frames, 2
            // holds for PANEL_HOLD_TIME frames, and 4 zooms out over 8 frames and goes back to 1.
            // A tap jumps straight to 1.
            switch (panelState) {
                case 1:
                    if (panelIndex >= panelTexts.length) {
                        panelState = 0;
                        if (panelOwner == ship) {
                            ship.startPlay();
                        }
                        break drawPanel;
                    }
                    String text = panelFont.wrap(TEXT_BREAK, panelTexts[panelIndex]);
                    panelImage.setText(text, 16);
                    panelStart = frameCounter;
                    panelState = 3;
                    panelIndex++;
                    // Only the ship's panel makes an alert sound, at most once every 50 frames.
                    if (panelOwner == ship && frameCounter - lastAlertTime > 50) {
                        lastAlertTime = frameCounter;
                        Sound.play(Rand.randomUpTo(2) + 41);
                    }
                    break drawPanel;
                case 2:
                    if (age >= PANEL_HOLD_TIME) {
                        panelStart = frameCounter;
                        panelState = 4;
                    }
                    break;
                case 3:
                    zoom = Rand.scale(16384, V_FULL, age, 8);
                    s = Rand.scale(0, 255, age, 8);
                    if (age >= 8) {
                        panelStart = frameCounter;
                        panelState = 2;
                    }
                    break;
                case 4:
                    zoom = Rand.scale(V_FULL, 16384, age, 8);
                    s = Rand.scale(255, 0, age, 8);
                    if (age >= 8) {
                        panelStart = frameCounter;
                        panelState = 1;
                        break drawPanel;
                    }
                    break;
                default:
                    break;
            }
            // The translation is 16.16. It is turned into pixels to add the offset, then turned back below.
            int ex = (panelOwner.transform.translateX >> 16) + panelX;
            int ey = (panelOwner.transform.translateY >> 16) + panelY;
            mojo.Sprite bubble = Assets.getImage(0);
            labelTransform.setScaleAndTranslate(
                    bubble.getWidth() / 2 << 16, 9043968, zoom, zoom);
            labelTransform.translate(ex << 16, ey << 16);
            bubble.drawWithTransform(labelTransform);
            labelTransform.setScaleAndTranslate(
                    panelImage.getWidth() / 2 << 16, panelImage.getHeight() / 2 << 16, zoom, zoom);
            labelTransform.translate(ex << 16, ey << 16);
            // The text is black, with the fade value as its alpha.
            panelImage.setColor((s << 24) | 0);
            panelImage.drawWithTransform(labelTransform);
        }
        // Scoreboard phases: 2 reveals one row every 15 frames, fading in the newest one; 1 holds
        // until a tap; 3 removes rows from the last back, one every 4 frames.
        if (scorePhase != 0) {
            int age = frameCounter - phaseStart;
            int s = 255;
            switch (scorePhase) {
                case 1:
                    // The limit is a million frames, so in practice phase 1 lasts until a tap.
                    if (age >= 1000000) {
                        startScoreFade();
                    }
                    break;
                case 2:
                    if (age >= 15) {
                        phaseStart = frameCounter;
                        scoreIndex++;
                        if (scoreIndex >= scoreCount) {
                            scorePhase = 1;
                            age = 0;
                        } else {
                            rowSound.play();
                            age = 0;
                        }
                    }
                    s = Rand.scale(0, 255, age, 15);
                    break;
                case 3:
                    if (age >= 4) {
                        phaseStart = frameCounter;
                        scoreIndex--;
                        if (scoreIndex >= 0) {
                            age = 0;
                        } else {
                            // The return ends paint here, so the emptied board is not drawn.
                            scorePhase = 0;
                            return;
                        }
                    }
                    s = Rand.scale(255, 0, age, 4);
                    break;
                default:
                    break;
            }
            int y = scoreY;
            int leftX = (screenWidth - TOAST_WIDTH) / 2;
            int rightX = (screenWidth + TOAST_WIDTH) / 2;
            int rowH = scoreFontRef.getHeight();
            for (int i = 0; i < scoreCount; i++) {
                int kind = hudKinds[i];
                String ls = hudLeftText[i];
                String rs = hudRightText[i];
                if (kind == ROW_CATEGORY) {
                    // Category rows get a 16-pixel gap above them, which detail rows do not get.
                    y += 16;
                }
                int color = kind == ROW_DETAIL ? COLOR_BONUS : 0xffffff;
                // Only the row at scoreIndex is fading in or out; the rows above it draw fully
                // opaque.
                int alpha = i != scoreIndex ? 255 : s;
                color |= alpha << 24;
                if (ls != null) {
                    TextAppender ta = hudLeftImages[i];
                    ta.setColor(color);
                    ta.drawAligned(leftX, y, SCORE_FMT_LEFT);
                }
                if (rs != null) {
                    TextAppender ta = hudRightImages[i];
                    ta.setColor(color);
                    ta.drawAligned(rightX, y, SCORE_FMT_RIGHT);
                }
                y += rowH;
                // Rows past scoreIndex are not drawn yet, so the board builds downwards and
                // shrinks upwards.
                if (i == scoreIndex) {
                    return;
                }
            }
        }
    }

    @Override
    protected final void onExit() {
        returnToMenu();
    }

    public final void returnToMenu() {
        // Drag is cancelled before the menu is pushed over this scene.
        ship.cancelDrag();
        Sound.play(35);
        GameMain.instance.pushScene(MainMenu.instance);
    }

    /**
     * Starts a new game from level 0. currentLevel is -1, so the drop's advanceLevel enters level
     * 0. The totals are cleared after resetLevel, which leaves them untouched.
     */
    public final void restartLevel() {
        levelIndex = 0;
        savedScore = 0;
        score = 0;
        currentLevel = -1;
        resetLevel();
        elapsedSeconds = 0;
        totalBaddies = 0;
        totalHappiness = 0;
        totalCrashes = 0;
    }

    /**
     * True while a panel is open, the same condition that holds back the state machine in
     * tickTime.
     */
    public final boolean isBusy() {
        return panelState != 0;
    }
}
