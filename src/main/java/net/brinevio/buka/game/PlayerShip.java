/*
 * Player ship that runs a per-frame state machine in update, driven from outside by the start*
 * calls and launch. While in play, a press near the ship sets up a flick that steers it toward the
 * finger. A press elsewhere spawns a missile that is dragged and thrown on release. Keys,
 * trackball and tilt add clamped pushes to the velocity. Collision messages of type 3 either heal
 * and score, for kind bit 4, or push the ship away and add damage, for kind bit 8. At damage stage
 * 5 the ship switches to the destroyed state. After each state step, update advances a face
 * animation that paint draws over the ship.
 */
package net.brinevio.buka.game;

import mojo.FixedMath;
import mojo.Platform;
import mojo.SpriteModel;

/**
 * The player's ship. Positions, velocities and damage are 16.16 fixed point. state selects the
 * behavior in update: 2 is in play, 3 destroyed, 4 dropping in, 5 flying out, 6 moving to a launch
 * target, 7 shrinking, 8 settled after a drop.
 */
public final class PlayerShip extends Sprite {
	private SpriteModel face;
	/**
	 * Face frame shown by paint: 1 after damage, 2 after a bonus, 3 once wrecked, 5 and 6
	 * alternate while spawning, and 4 follows 0 for 5 frames.
	 */
	private int animState;
	private int animTimer;
	private int launchX;
	private int launchY;
	/**
	 * Launch target in fixed point and the step per frame used by state 6.
	 */
	private int launchSpeed;
	
	// State transition time.
	private int stateStartTick;
	
	// Missile being dragged by touch.
	private Missile grabbed;
	private int lastTouchX;
	private int lastTouchY;
	private int dragDeltaX;
	private int dragDeltaY;
	
	// Flick started by touching the ship, and held keys.
	private int pendingX;
	/**
	 * Screen pixels, not fixed point.
	 */
	private int pendingY;
	/**
	 * frameCounter of the last tap on the ship, used to detect a double tap.
	 */
	private int tapTime;
	private boolean flickPending;
	/**
	 * Bit mask indexed by remapped key code; bits 15 to 18 are directions.
	 */
	private int heldKeys;
	
	int posX;
	int posY;
	private int state;
	private int velX;
	private int velY;
	private int angularVelocity;
	private int angle;
	
	private int worldWidth;
	private int worldHeight;
	
	// Fixed point; the integer part is the damage stage, 5 at most.
	private int damage;
	
	// Mask applied to damage gains.
	private int damageMask = 0xffffffff;
	
	/**
	 * In pixels; onMessage compares it with pixel distances.
	 */
	private int radius;
	
	/**
	 * Sets the velocity to speed v along the direction to (x, y). For a delta of (3.0, 4.0) and v
	 * 4.0, length 5.0 gives a velocity of (2.4, 3.2).
	 */
	private void aimAt(int x, int y, int v) {
		int deltaX = x - posX;
		int deltaY = y - posY;
		// Floored at 1, so a target at the ship's own position gives velocity 0.
		int l = Math.max(FixedMath.length(deltaX, deltaY), 1);
		int a = FixedMath.divide(deltaX, l);
		int b = FixedMath.divide(deltaY, l);
		int c = FixedMath.multiply(v, a);
		int d = FixedMath.multiply(v, b);
		velX = c;
		velY = d;
	}
	
	private static int remapKey(int type) {
		// The 0x10000 bit marks a character key; only w, a, s and d are remapped.
		if ((type & 0x10000) != 0) {
			switch (type & 0xffff) {
			// Maps WASD keys onto the direction key codes.
			case 'w':
				return 15;
			case 'a':
				return 17;
			case 's':
				return 16;
			case 'd':
				return 18;
			}
		}
		return type;
	}
	
	private void nudge(int x, int y) {
		if (state == 2) {
			// Each push is capped at 2.0 per axis, and the resulting speed at 6.0 per axis.
			x = Rand.clampToRange(x, -0x20000, 0x20000);
			y = Rand.clampToRange(y, -0x20000, 0x20000);
			velX = Rand.clampToRange(velX + x, -0x60000, 0x60000);
			velY = Rand.clampToRange(velY + y, -0x60000, 0x60000);
		}
	}
	
	private void updateView() {
		transform.setRotation(angle);
		transform.setTranslation(posX, posY);
	}
	
	/**
	 * Used by the free-flight states 3, 4 and 5, which are not clamped to the world.
	 */
	private void advance() {
		posX += velX;
		posY += velY;
		angle += angularVelocity;
		transform.setRotation(angle);
	}
	
	@Override
	public final void init() {
		super.init();
		setSprite(SpriteModel.getSprite(24));
		damage = 0;
		radius = 96;
		setFrame(0);
		setCollision(1, 12);
		angle = 0;
		worldWidth = LevelScreen.screenWidth << 16;
		worldHeight = LevelScreen.screenHeight << 16;
		posX = worldWidth / 2;
		// 9437184 is 144 << 16, so the ship starts 144 pixels above the bottom.
		posY = worldHeight - 9437184;
		updateView();
		updateBounds();
		state = 0;
		velX = 0;
		velY = 0;
		angularVelocity = 0;
		heldKeys = 0;
		animState = 0;
		animTimer = Rand.randomBetween(50, 200);
		face = SpriteModel.getSprite(17);
		face.setCurrentFrame(animState);
		tapTime = 0;
		flickPending = false;
	}
	
	/**
	 * Within 80 pixels of the ship's center, a second tap within 13 frames returns to the menu.
	 * Any other touch in that circle starts a flick. A press anywhere else creates a kind 11
	 * missile at the finger.
	 */
	public final void onPress(int x, int y) {
		if (state == 2) {
			flickPending = false;
			boolean touchingInput = false;
			if (isAlive()) {
				// End the game by tapping the head twice.
				int dx = x - (posX >> 16);
				int dy = y - (posY >> 16);
				touchingInput = dx * dx + dy * dy < 80 * 80;
			}
			if (touchingInput) {
				if (LevelScreen.currentScreen.frameCounter - tapTime < 13) {
					// Setting tapTime to -100 keeps a third quick tap from counting as another
					// double tap.
					tapTime = -100;
					LevelScreen.currentScreen.returnToMenu();
				} else {
					pendingX = x;
					pendingY = y;
					flickPending = true;
					tapTime = LevelScreen.currentScreen.frameCounter;
				}
			} else {
				grabbed = (Missile) GameObject.create(11);
				lastTouchX = x;
				lastTouchY = y;
				dragDeltaX = 0;
				dragDeltaY = 0;
				grabbed.setPosition(x << 16, y << 16);
				LevelScreen.currentScreen.addSprite(grabbed);
			}
		}
	}
	
	/**
	 * velX is set to 1 so isMoving reports true until state 6 arrives and zeroes the velocity.
	 */
	public final void launch(int x, int y, int v) {
		launchX = x;
		launchY = y;
		launchSpeed = v;
		angle = 0;
		velX = 1;
		state = 6;
	}
	
	@Override
	public final void onMessage(int type, Object data) {
		if (type == 3) {
			if (state == 3) {
				return; // We exploded; no more interaction allowed.
			}
			GameObject object = (GameObject) data;
			int objType = object.getKind();
			// Kind 6 bonuses are ignored. Otherwise the score is 50, or 25 when damaged, and then
			// one whole stage is removed: damage 0x28000 becomes 0x18000 masked to 0x10000, which
			// is stage 1.
			if ((objType & 4) != 0) {
				Rock bonus = (Rock) object;
				if (Rand.collides(posX, posY, radius, bonus.posX, bonus.posY, bonus.radius)) {
					if (bonus.kind != 6) {
						animState = 2;
						animTimer = 40;
						int score = 50;
						if (damage > 0) {
							score = 25;
							damage = Math.max(0, (damage - 0x10000) & 0xffff0000);
							setFrame(damage >> 16);
						}
						LevelScreen.currentScreen.happiness++;
						LevelScreen.currentScreen.addScore(score, 0, bonus.posX >> 16, bonus.posY >> 16);
						bonus.spawnChildren(true, false, false);
					}
				}
			} else if ((objType & 8) != 0) {
				Rock asteroid = (Rock) object;
				// Subtraction binds before the shift, so these are pixel distances.
				int dx = posX - asteroid.posX >> 16;
				int dy = posY - asteroid.posY >> 16;
				int distanceSq = dx * dx + dy * dy;
				int radiusSum = radius + asteroid.radius;
				if (distanceSq <= radiusSum * radiusSum) {
					asteroid.spawnChildren(true, false, false);
					if (state == 2) {
						int bombVelX, bombVelY;
						// Centers nearly coinciding give no direction, so a fixed push of (4.0,
						// 4.0) is used.
						if (distanceSq <= 1) {
							bombVelX = 0x40000;
							bombVelY = 0x40000;
						} else {
							int dvX = posX - asteroid.posX;
							int dvY = posY - asteroid.posY;
							// The length is floored at 1.0, and the push is the unit direction
							// away from the asteroid times 4.
							int length = Math.max(FixedMath.length(dvX, dvY), 0x10000);
							bombVelX = 4 * FixedMath.divide(dvX, length);
							bombVelY = 4 * FixedMath.divide(dvY, length);
						}
						velX += bombVelX;
						velY += bombVelY;
						int particleX = Rand.scale(posX, asteroid.posX, radius, radiusSum);
						int particleY = Rand.scale(posY, asteroid.posY, radius, radiusSum);
						Particle particle = (Particle) GameObject.create(0);
						particle.setState(particleX, particleY, bombVelX, bombVelY, 0, 0);
						LevelScreen.currentScreen.addSprite(particle);
						// Damage only grows below stage 5. damageMask filters each gain.
						if (damage < 0x50000) {
							int gain = Rock.damageTable[asteroid.kind] & damageMask;
							damage += gain;
							int newStage = Math.min(5, damage >> 16);
							setFrame(newStage);
							animState = 1;
							animTimer = 40;
							LevelScreen.currentScreen.crashes++;
							// Stage 5 destroys the ship: the drag is dropped, state 3 lets it
							// drift on the push while spinning, and the face is frozen.
							if (newStage == 5) {
								cancelDrag();
								state = 3;
								velX = bombVelX;
								velY = bombVelY;
								angularVelocity = 2287;
								animTimer = Integer.MAX_VALUE;
							}
							((Effect) ObjectRegistry.get(33)).play();
							// A longer vibration marks destruction.
							Platform.vibrate(state == 3 ? 500 : 100);
						}
					}
				}
			}
		}
		super.onMessage(type, data);
	}
	
	@Override
	public final void update() {
		int destX, destY;
		switch (state) {
		case 0:
		case 1:
			break; // Do nothing.
		case 2: // In play.
			if (flickPending) {
				int deltaX = pendingX - (posX >> 16);
				int deltaY = pendingY - (posY >> 16);
				// The flick speed is derived from the distance to the finger and capped at 655360,
				// which is 10.0 per frame.
				int velX = Rand.scale(0, 655360, FixedMath.sqrt(deltaX * deltaX + deltaY * deltaY), 128);
				aimAt(pendingX << 16, pendingY << 16, Math.min(velX, 655360));
			}
			// Held direction keys push: bit 15 up, 16 down, 17 left, 18 right.
			if ((heldKeys & 0x78000) != 0) {
				// x is (right - left) times 0.5 and y is (down - up) times 0.5, so right alone
				// pushes +0.5 each frame.
				nudge(((heldKeys >> 18 & 1) - (heldKeys >> 17 & 1)) * 0x8000, ((heldKeys >> 16 & 1) - (heldKeys >> 15 & 1)) * 0x8000);
			}
			// Friction.
			velX += Rand.clampToRange(-velX, -0x1000, 0x1000);
			velY += Rand.clampToRange(-velY, -0x1000, 0x1000);
			posX = Rand.clampToRange(posX + velX, 0, worldWidth);
			posY = Rand.clampToRange(posY + velY, 0, worldHeight);
			break;
		case 3:
			advance();
			if (!isAlive()) {
				LevelScreen.currentScreen.removeSprite(this);
				return;
			}
			break;
		case 4:
			advance();
			// The drop ends once the ship is inside the bottom edge and the angle is within one
			// 6862 rotation step past a multiple of 411776.
			if (posY < worldHeight && angle % 411776 <= 6862) {
				state = 8;
				transform.setRotation(0);
			}
			break;
		case 5:
			advance();
			if (!isAlive()) {
				state = 0;
			}
			break;
		case 6: { // Moving to the launch target.
			destX = launchX;
			destY = launchY;
			int speed = launchSpeed;
			boolean stop = false;
			int deltaX = destX - posX;
			int deltaY = destY - posY;
			int absDeltaX = Math.abs(deltaX);
			int absDeltaY = Math.abs(deltaY);
			// Within one pixel on both axes the ship snaps to the target and stops.
			if (absDeltaX < 0x10000 && absDeltaY < 0x10000) {
				this.posX = destX;
				this.posY = destY;
				stop = true;
			} else {
				int l = FixedMath.length(deltaX, deltaY);
				int a = FixedMath.divide(deltaX, l);
				int b = FixedMath.divide(deltaY, l);
				int c = FixedMath.multiply(speed, a);
				int d = FixedMath.multiply(speed, b);
				// Each step is clamped to the remaining distance per axis, so the ship never
				// overshoots.
				c = Rand.clampToRange(c, -absDeltaX, absDeltaX);
				d = Rand.clampToRange(d, -absDeltaY, absDeltaY);
				this.posX += c;
				this.posY += d;
			}
			if (stop) {
				state = 0;
				velY = 0;
				velX = 0;
			}
			break;
		}
		case 7: { // Shrinking before being removed.
			int timeElapsed = LevelScreen.currentScreen.frameCounter - stateStartTick;
			if (timeElapsed > 40) {
				Particle explosion = (Particle) GameObject.create(3);
				explosion.setState(posX, posY, 0, 0, 0, 0);
				LevelScreen.currentScreen.addSprite(explosion);
				state = 0;
				LevelScreen.currentScreen.removeSprite(this);
				return;
			} else {
				// Scales from 1.0 toward 8192, one eighth, over 40 frames.
				int scale = Rand.scale(0x10000, 8192, timeElapsed, 40);
				transform.setUniformScale(scale);
			}
			break;
		}
		// Same friction and world clamp as in play, but with no input.
		case 8:
			velX += Rand.clampToRange(-velX, -0x1000, 0x1000);
			velY += Rand.clampToRange(-velY, -0x1000, 0x1000);
			this.posX = Rand.clampToRange(this.posX + velX, 0, worldWidth);
			this.posY = Rand.clampToRange(this.posY + velY, 0, worldHeight);
			break;
		}
		transform.setTranslation(posX, posY);
		// The timer is decremented after the test, so a value of 5 lasts 6 frames before the face
		// changes.
		if (animTimer-- <= 0) {
			if (animState == 5) {
				animState = 6;
				animTimer = Rand.randomBetween(5, 10);
			} else if (animState == 6) {
				animState = 5;
				animTimer = Rand.randomBetween(5, 10);
			} else if (animState == 0) {
				animState = 4;
				animTimer = 5;
			} else {
				// Leaving the hit or bonus face plays one of two effects picked at random.
				if (animState == 1) {
					((Effect) ObjectRegistry.get(Rand.randomUpTo(2) + 30)).play();
				} else if (animState == 2) {
					((Effect) ObjectRegistry.get(Rand.randomUpTo(2) + 36)).play();
				}
				animState = 0;
				animTimer = Rand.randomBetween(50, 200);
				// At stage 5 or above the wrecked face is held indefinitely.
				if ((damage >> 16) >= 5) {
					animState = 3;
					animTimer = Integer.MAX_VALUE;
				}
			}
		}
		super.update();
	}
	
	public final void pressKey(int key) {
		// The remapped key code is used as a bit index into heldKeys.
		heldKeys |= 1 << remapKey(key);
	}
	
	public final void releaseKey(int key) {
		heldKeys &= ~(1 << remapKey(key));
	}
	
	public final void onDrag(int x, int y) {
		if (state == 2) {
			if (flickPending) {
				pendingX = x;
				pendingY = y;
			} else if (grabbed != null) {
				// Only the last move is kept, so the throw uses the final drag step.
				dragDeltaX = x - lastTouchX;
				dragDeltaY = y - lastTouchY;
				lastTouchX = x;
				lastTouchY = y;
				grabbed.setPosition(x << 16, y << 16);
			}
		}
	}
	
	/**
	 * The throw speed is the unit drag direction times an integer strength, with the drag length
	 * capped at 10 pixels. A delta of (3, 4) has length 5, giving strength 2 and a velocity of
	 * (1.2, 1.6). A step under 2.5 pixels has strength 0.
	 */
	public final void onRelease(int x, int y) {
		if (state == 2) {
			if (flickPending) {
				flickPending = false;
			} else if (grabbed != null) {
				LevelScreen.currentScreen.shots++;
				int deltaX = dragDeltaX << 16;
				int deltaY = dragDeltaY << 16;
				// No drag movement drops the missile with no velocity.
				if ((deltaX | deltaY) == 0) {
					grabbed.launch(x << 16, y << 16, 0, 0);
				} else {
					int l = FixedMath.length(deltaX, deltaY);
					int strength = Math.min(l, 0xa0000) * 4 / 655360;
					int launchVelX = FixedMath.divide(deltaX, l);
					int launchVelY = FixedMath.divide(deltaY, l);
					launchVelX = launchVelX * strength;
					launchVelY = launchVelY * strength;
					grabbed.launch(x << 16, y << 16, launchVelX, launchVelY);
				}
				grabbed = null;
			}
		}
	}
	
	public final void onTrackball(int x, int y) {
		if (state == 2) {
			// Trackball gain is 8.0. tiltInverted uses 4.0 and flips y.
			x = FixedMath.multiply(524288, x);
			y = FixedMath.multiply(524288, y);
			nudge(x, y);
		}
	}
	
	@Override
	public final void updateBounds() {
		super.setRadius(radius);
	}
	
	@Override
	public final void paint() {
		super.paint();
		face.setCurrentFrame(animState);
		face.draw(transform);
	}
	
	public final void tiltInverted(int x, int y) {
		if (state == 2) {
			x = FixedMath.multiply(262144, x);
			y = FixedMath.multiply(262144, y);
			// Tilt is half the trackball gain, and y is inverted.
			nudge(x, -y);
		}
	}
	
	public final boolean isInPlay() {
		return state == 2;
	}
	
	public final boolean isLaunching() {
		return state == 4 || state == 5;
	}
	
	public final boolean isMoving() {
		return (velX | velY) != 0;
	}
	
	public final void startDrop() {
		damage = 0;
		setFrame(0);
		angle = 0;
		posX = worldWidth / 2;
		// radius << 17 is twice the radius, placing the ship below the bottom edge.
		posY = worldHeight + (radius << 17);
		angularVelocity = 6862;
		// The ship heads to the bottom center at 4.0 per frame while spinning 6862 per frame,
		// which is the step that state 4 tests.
		aimAt(worldWidth / 2, worldHeight, 262144);
		state = 4;
		updateView();
	}
	
	public final void startFlyOut() {
		angle = 0;
		angularVelocity = 6862;
		aimAt(worldWidth / 2, -radius * 2 << 16, 524288);
		state = 5;
		updateView();
		// Collision is turned off while flying out; startAim restores mask 12, which is 4 | 8, the
		// two kind bits onMessage handles.
		setCollision(1, 0);
	}
	
	public final void stop() {
		state = 0;
	}
	
	public final void startAim() {
		state = 2;
		heldKeys = 0;
		setCollision(1, 12);
	}
	
	public final void startBonus() {
		state = 7;
		stateStartTick = LevelScreen.currentScreen.frameCounter;
	}
	
	public final void startSpawn() {
		state = 1;
		animState = 5;
		animTimer = 2;
		int x = posX >> 16;
		int y = posY >> 16;
		int distanceFromLeftAndRight = Math.min(x, LevelScreen.screenWidth - x);
		// Too close to a side or the top, the ship is first launched back to a spot above the
		// bottom.
		if (distanceFromLeftAndRight < radius * 2 || y < radius * 4) {
			launch(worldWidth / 2, worldHeight - ((radius + 48) << 16), 0x40000);
		}
	}
	
	public final void startPlay() {
		state = 2;
		animState = 0;
		animTimer = Rand.randomBetween(50, 200);
	}
	
	/**
	 * Removes the missile being dragged, so it is not left on screen.
	 */
	public final void cancelDrag() {
		flickPending = false;
		if (grabbed != null) {
			LevelScreen.currentScreen.removeSprite(grabbed);
			grabbed = null;
		}
	}

}
