/*
 * Drives one level's spawn schedule. init resets a wait, spawn, wait sequence and shows the
 * level's messages. tick waits baseDelay frames, adds the actor to the screen and listens to it,
 * then waits for event 2 to bring pendingCount back to zero. After a second baseDelay it reports
 * finished.
 */
package net.brinevio.buka.game;

import mojo.DataReader;
import mojo.Platform;

public final class LevelStage extends GameObject {

    private static final int WAITING = 0;
    private static final int SPAWNING = 1;
    private static final int SPAWN_PENDING = 2;
    private static final int FINISHED = 3;
    private int baseDelay;
    private String[] messages;
    private RankingScene actor;
    private int stage;
    private int nextStage;
    private int waitUntil;
    boolean isFinalLevel;
    private int pendingCount;
    private int tick;

    @Override
    public final void init() {
        pendingCount = 0;
        tick = 0;
        stage = WAITING;
        nextStage = SPAWNING;
        // tick counts from zero, so the first spawn comes after baseDelay frames.
        waitUntil = baseDelay;
        if (messages.length > 0) {
            LevelScreen.currentScreen.showDialog(messages);
        }
        Platform.collectGarbage();
    }

    @Override
    public final void notify(int eventType, Object sender, Object msg) {
        if (eventType == 2) {
            // Event 2 from the actor marks its spawn as done.
            pendingCount--;
        }
    }

    @Override
    public final void load(DataReader r) {
        // Record layout: delay short, message list, final-level flag, then the registry id of the
        // actor.
        baseDelay = r.readShort();
        messages = localizeAll(r.readStringArray());
        isFinalLevel = r.readBoolean();
        int id = r.readShort();
        actor = (RankingScene) ObjectRegistry.get(id);
    }

    @Override
    public final void tick() {
        tick++;
        switch (stage) {
            case WAITING:
                if (tick > waitUntil) {
                    stage = nextStage;
                }
                break;
            case SPAWNING:
                LevelScreen.currentScreen.addSprite(actor);
                actor.setOwner(this);
                // A replayed level finds itself still listening from the last try.
                actor.removeListener(this);
                actor.addListener(this);
                pendingCount++;
                stage = SPAWN_PENDING;
                break;
            case SPAWN_PENDING:
                // FINISHED is reached only after the second wait, and tick leaves the stage
                // there.
                if (pendingCount == 0) {
                    stage = WAITING;
                    nextStage = FINISHED;
                    waitUntil = tick + baseDelay;
                }
                break;
            default:
                break;
        }
    }

    public final boolean isFinished() {
        return stage == FINISHED;
    }

    public final int getHitCount() {
        return actor.hitCount;
    }

    /**
     * Removes the actor only while it is active.
     */
    public final void releaseActor() {
        if (actor.isActive()) {
            LevelScreen.currentScreen.removeSprite(actor);
        }
    }
}
