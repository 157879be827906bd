/*
 * A pooled missile that charges in place in state 0, then flies in state 2 after launch and can
 * hit rocks only on the frame after launch. While charging it spins and grows with chargeFrames.
 * launch chooses a weak push shot below 8 charge frames, or a charged shot whose sprite, scale and
 * blast radius depend on the charge. On a type 3 message it tests the blast circle against the
 * rock, then pushes it, steers it or spawns its children while adding up points and kills. Once
 * isAlive turns false, it reports score and combo to the current level screen and removes itself.
 */
package net.brinevio.buka.game;

import mojo.SpriteModel;

public final class Missile extends Sprite {
    private static ObjectPool pool = new ObjectPool();
    private mojo.SpriteModel idleSprite;
    private mojo.SpriteModel flightSprite;
    private mojo.SpriteModel chargedSprite;
    private Effect launchEffect;
    private Effect impactEffect;
    private int radius;
    private int chargeFrames;
    /**
     * The frame on which collisions count. launch sets it one frame ahead; reset sets it to
     * Integer.MAX_VALUE, so a charging missile never matches it.
     */
    private int hitFrame;

    /**
     * Kills of kind 0 rocks in this shot, used for the combo bonus.
     */
    private int hits;
    private int score;
    private int blastRadius;

    private int state;
    private int phase;
    /**
     * Position and per-frame velocity. update adds the velocity to the position every frame, in
     * either state.
     */
    private int posX;
    private int posY;
    private int velX;
    private int velY;

    @Override
    public final void reset() {
        super.reset();

        this.state = 0;
        this.tint = 0xFFC0C0FF;
        // reset returns the missile to its charging look: idle sprite, unit scale and no
        // collision.
        this.setSprite(idleSprite);
        setFrame(0);
        chargeFrames = 0;
        transform.setUniformScale(0x00010000);
        transform.setTranslation(posX, posY);
        resetLifetime();
        this.hitFrame = Integer.MAX_VALUE;
        // blastRadius is also the radius passed to Rand.collides.
        blastRadius = radius;
        setCollision(0, 0);
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final void launch(int x, int y, int vx, int vy) {
        this.posX = x;
        this.posY = y;
        this.velX = vx;
        this.velY = vy;

        tint = 0xFFFFFFFF;
        this.state = 2;

        // The 8-frame threshold matches the one in onMessage. The shot that only pushes what it
        // hits is therefore the one launched with the flight sprite and a fixed blast radius of
        // 120.
        if (chargeFrames < 8) {
            setSprite(flightSprite);

            int scale = 0x00018000;
            transform.setUniformScale(scale);
            launchEffect.play();
            setCollision(2, 12);
            blastRadius = 120;
        } else {
            setSprite(chargedSprite);

            int scale = Rand.scale(0x00004000, 0x00020000, chargeFrames, 30);
            transform.setUniformScale(scale);
            impactEffect.play();
            // Only charged shots count toward the screen's hits tally.
            LevelScreen.currentScreen.hits++;
            setCollision(2, 8);
            // The scale is 16.16, so a scale of 0x18000 and a radius of 20 give a blast radius of 30.
            blastRadius = scale * radius / 0x00010000;
        }
        setFrame(0);
        resetLifetime();
        updateBounds();
        hits = 0;
        // Collisions are tested only on the next frame, and update turns collision off once the
        // frame counter passes it.
        this.hitFrame = LevelScreen.currentScreen.frameCounter + 1;
    }

    @Override
    public final void onMessage(int type, Object body) {
        switch (type) {
            case 3:
                GameObject obj = (GameObject) body;
                // Only objects with kind bit 0x4 or 0x8 set are handled as Rock targets.
                if ((obj.getKind() & 0xc) != 0) {
                    Rock rock = (Rock) obj;

                    // Kind 5 rocks are never affected, and any message outside hitFrame is
                    // ignored.
                    if (LevelScreen.currentScreen.frameCounter == hitFrame && rock.kind != 5) {
                        int sx = transform.translateX;
                        int sy = transform.translateY;

                        int dx = rock.posX;
                        int dy = rock.posY;

                        if (Rand.collides(sx, sy, blastRadius, dx, dy, rock.radius)) {
                            // below 8 charge frames the missile only pushes what it hits
                            if (chargeFrames < 8) {
                                rock.pushAwayFrom(sx, sy);
                            } else {
                                LevelScreen.currentScreen.accuracyHits++;
                                if (rock.kind == 0) {
                                    hits++;
                                    LevelScreen.currentScreen.baddies++;
                                }
                                // Points add up over the whole shot and are reported once, when
                                // the missile dies.
                                score += rock.getPoints();

                                // A kind 2 rock is turned toward the player instead of spawning
                                // children.
                                if (rock.kind == 2) {
                                    rock.steerTowardPlayer();
                                } else {
                                    rock.spawnChildren(true, true, true);
                                }
                            }
                        }
                    }
                }
                break;
        }
        super.onMessage(type, body);
    }

    @Override
    public final void load(mojo.DataReader pack) {
        // Fields must be read in pack order; radius is stored halved.
        radius = pack.readShort() * 2;
        idleSprite = SpriteModel.getSprite(pack.readShort());
        flightSprite = SpriteModel.getSprite(pack.readShort());
        launchEffect = (Effect) ObjectRegistry.get(pack.readShort());
        chargedSprite = SpriteModel.getSprite(pack.readShort());
        impactEffect = (Effect) ObjectRegistry.get(pack.readShort());
    }

    @Override
    public final void copyTo(GameObject copy) {
        // Only the loaded template fields are copied; per-shot state comes from reset and launch.
        super.copyTo(copy);
        Missile c = (Missile) copy;
        c.radius = radius;
        c.idleSprite = idleSprite;
        c.flightSprite = flightSprite;
        c.launchEffect = launchEffect;
        c.chargedSprite = chargedSprite;
        c.impactEffect = impactEffect;
    }

    @Override
    public final void update() {
        switch (state) {
            case 0:
                phase += 0x1ACE;
                // The inner scale is capped at 0x20000 before it is doubled, so the charging
                // sprite never goes past four times its size.
                int scale = Math.min(Rand.scale(0x00010000, 0x00020000, chargeFrames * 2, 30), 0x00020000) * 2;
                transform.setRotationScaled(phase, scale);
                // chargeFrames saturates at 30, so the tint changes once, when it reaches 8.
                chargeFrames = Math.min(chargeFrames + 1, 30);
                if (chargeFrames == 8) tint = 0xFFFFFF66;
                break;

            case 2:
                // Collision stays on only through hitFrame itself.
                if (LevelScreen.currentScreen.frameCounter > hitFrame) {
                    setCollision(0, 0);
                }
                if (!isAlive()) {
                    // The combo is 5 × hits × (hits - 1): 0 for zero or one kill, 10 for two and
                    // 30 for three.
                    int combo = (hits - 1) * 5 * hits;
                    // posX >> 16 drops the 16 fractional bits of the position before it is
                    // reported.
                    LevelScreen.currentScreen.addScore(score, combo, posX >> 16, posY >> 16);
                    LevelScreen.currentScreen.removeSprite(this);

                    if (combo > 0) {
                        ((Effect) ObjectRegistry.get(38)).play();
                    }
                }
                break;
        }
        // Position moves every frame in both states, and the transform then follows it.
        posX += velX;
        posY += velY;
        transform.setTranslation(posX, posY);

        super.update();
    }

    public final void launchCharged(int x, int y, int vx, int vy) {
        // Fifteen charge frames is past the 8-frame threshold, so launchCharged always takes the
        // charged branch of launch.
        chargeFrames = 15;
        launch(x, y, vx, vy);
    }

    @Override
    public final GameObject newInstance() {
        return new Missile();
    }

    @Override
    public final GameObject newCopy() {
        return pool.obtain(this);
    }

    @Override
    public final void updateBounds() {
        // The box covers the blast, so the grid pairs every target the blast can reach.
        setRadius(blastRadius);
    }

    @Override
    public final void resetLifetime() {
        // Lifetime is twice radius; both reset and launch call this.
        super.setLifetime(radius * 2);
    }
}
