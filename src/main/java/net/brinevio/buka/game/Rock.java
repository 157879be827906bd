/*
 * The level's moving rocks and related kinds. Each one moves in 16.16 fixed point, spins, and
 * counts the frames it spends off screen; it is removed once it has been off screen too long.
 * Templates load their data once and hand it to pooled copies through copyTo, and a RankingScene
 * starts each copy moving with init and counts it. When destroyed, spawnChildren can place a burst
 * particle, fan out smaller pieces and drop a random bonus, then removes the rock. kind selects
 * points, special scoring, the kind 2 trail and the homing done by steerTowardPlayer.
 */
package net.brinevio.buka.game;

import mojo.DataReader;
import mojo.FixedMath;

public class Rock extends Sprite {
	/**
	 * pointsTable is indexed by kind, so getPoints needs kind 0..6.
	 */
	private static int[] pointsTable = { 10, 5, 0, 0, 25, 0, 0 };

	/**
	 * These are 16.16 values: 65536 is 1.0 and 131072 is 2.0.
	 */
	public static final int[] damageTable = { 65536, 21846, 131072, 0, 0,
			131072, 0 };

	/**
	 * The radius is in pixels and holds twice the stored value.
	 */
	int radius;

	int kind;

	protected int angularSpeed;

	/**
	 * posX and posY are 16.16 fixed point; init receives them already shifted.
	 */
	int posY;

	int posX;

	private int velocityX;

	private int velocityY;

	private int angle;

	private Rock[] children;

	private int baseSpeed;

	private int dropChance;

	private GameObject burst;

	/**
	 * Counts up from -delay while the rock is off screen and is held at 200 while it is visible;
	 * paint and update both test it.
	 */
	private int lifeTimer;

	private RankingScene owner;

	private static ObjectPool pool = new ObjectPool();

	// A spawn is allowed inside the screen, or outside when the path along
	// (dirX, dirY) crosses the screen.
	private static boolean canSpawnAt(final int x, final int y,
			final int dirX, final int dirY, final int margin) {
		// Screen size is shifted into 16.16 so it compares directly with positions.
		final int w = LevelScreen.screenWidth << 16;
		final int h = LevelScreen.screenHeight << 16;
		if (x + margin < 0 || w < x - margin || y + margin < 0
				|| h < y - margin) {
			final int cx = w / 2;
			final int cy = h / 2;
			final int halfW = w / 2;
			final int halfH = h / 2;
			final int nx = -dirX;
			// Off screen, the line through (x, y) along the direction must pass within the
			// screen's half extents of its centre; the direction should be unit length.
			if (Math.abs(FixedMath.multiply(dirY, x - cx)
					+ FixedMath.multiply(nx, y - cy))
					> FixedMath.multiply(halfW, Math.abs(dirY))
							+ FixedMath.multiply(halfH, Math.abs(nx)))
				return false;
		}
		return true;
	}

	@Override
	public void reset() {
		super.reset();
		// A pooled copy returns to collision settings 8, 0 and mode 0, and its transform moves to
		// its stored position.
		setCollision(8, 0);
		setMode(0);
		transform.setTranslation(posX, posY);
		updateBounds();
	}

	final void pushAwayFrom(final int targetX, final int targetY) {
		// Acceleration falls with radius: radius 32 gives 65536, doubled for kind 2 in mode 0. It
		// is added along the direction from the target to this sprite.
		int accel = 2097152 / radius;
		if (kind == 2 && mode == 0) accel *= 2;
		final int dx = posX - targetX;
		final int dy = posY - targetY;
		// The length is held at 1.0 or more, so a target at this sprite's own position cannot
		// cause a division by zero and gives no push.
		final int len = Math.max(FixedMath.length(dx, dy), 65536);
		final int ax = FixedMath.multiply(accel, FixedMath.divide(dx, len));
		final int ay = FixedMath.multiply(accel, FixedMath.divide(dy, len));
		velocityX = ax + velocityX;
		velocityY = ay + velocityY;
	}

	@Override
	public final void onMessage(final int what, final Object arg) {
		// Message 3 from an overlapping kind 0 or 2 sprite breaks this one apart and fires a
		// missile from here with its velocity.
		if (what == 3) {
			final Rock other = (Rock) arg;
			if ((other.kind == 0 || other.kind == 2)
					&& Rand.collides(posX, posY, radius, other.posX,
							other.posY, other.radius)) {
				// Only the bonus drop is enabled here: there is no burst and no pieces, but
				// spawnChildren still removes this rock.
				spawnChildren(false, false, true);
				final Missile missile = (Missile) GameObject
						.create(11);
				missile.setPosition(posX, posY);
				LevelScreen.currentScreen.addSprite(missile);
				// The missile takes this rock's position and current velocity at the moment of the
				// break.
				missile.launchCharged(posX, posY, velocityX, velocityY);
			}
		}
		super.onMessage(what, arg);
	}

	@Override
	public final void load(final DataReader stream) {
		kind = stream.readByte();
		final mojo.SpriteModel sprite = mojo.SpriteModel.getSprite(stream
				.readShort());
		baseSpeed = stream.readShort();
		// A stored 16 becomes a radius of 32.
		radius = stream.readShort() << 1;
		burst = (GameObject) ObjectRegistry
				.get(stream.readShort());
		dropChance = stream.readByte();
		final int childCount = stream.readShort();
		// With no pieces, children stays null, and spawnChildren checks for that.
		if (childCount > 0) {
			children = new Rock[childCount];
			for (int i = 0; i < childCount; i++)
				children[i] = (Rock) ObjectRegistry.get(stream
						.readShort());
		}
		setSprite(sprite);
	}

	public final void init(final RankingScene owner, final int x,
			final int y, final int vx, final int vy, final int delay) {
		this.owner = owner;
		posX = x;
		posY = y;
		// Velocity is baseSpeed percent of the given vector: baseSpeed 50 with 65536 gives 32768.
		// A delay lowers lifeTimer, giving more frames to reach the screen.
		velocityX = baseSpeed * vx / 100;
		velocityY = baseSpeed * vy / 100;
		// A delay of 60 starts the timer at -60, so the rock has 260 frames off screen before it
		// is removed.
		lifeTimer = -delay;
		angle = 0;
		// The spin is a random angular step scaled by baseSpeed the same way as the velocity.
		angularSpeed =
				baseSpeed * Rand.randomBetween(-2287, 2287)
						/ 100;
	}

	@Override
	public final void copyTo(final GameObject dst) {
		super.copyTo(dst);
		final Rock o = (Rock) dst;
		o.kind = kind;
		o.baseSpeed = baseSpeed;
		o.radius = radius;
		o.burst = burst;
		o.dropChance = dropChance;
		// The children array is shared with the template.
		o.children = children;
	}

	/**
	 * Always removes this sprite at the end, whatever is spawned.
	 */
	final void spawnChildren(final boolean spawnBurst,
			final boolean spawnPieces, final boolean spawnBonus) {
		if (spawnBurst) {
			final Particle o = (Particle) burst.newCopy();
			o.setState(posX, posY, 0, 0, 0, 0);
			LevelScreen.currentScreen.addSprite(o);
		}
		if (children != null && spawnPieces) {
			// One child always gives a count of 1, and more children give a random count of at
			// least 2.
			final int minCount = Math.min(children.length, 2);
			int count =
					Rand.randomBetween(minCount, children.length);
			// Caps the pieces so owner's spriteCount stays at most 1000; when already over, none
			// spawn.
			count = Math.min(count, 1000 - owner.spriteCount);
			// Pieces move at half the parent's speed but never below 2.0: a speed of 6.0 gives
			// 3.0, and 3.0 gives 2.0.
			final int vx = velocityX;
			final int vy = velocityY;
			int speed = FixedMath.length(vx, vy);
			speed = Math.max(131072, speed / 2);
			// fan the pieces out around the current heading
			int angle =
					FixedMath.atan2(vy, vx) - 68629
							* (count - 1) / 2;
			// Pieces come from children in order, 68629 apart and centred on the heading; the
			// angle advances only when a piece is placed.
			for (int i = 0; i < count; i++) {
				// With a count of 3, the fan starts 68629 below the heading, so the pieces go out
				// at -68629, 0 and +68629 from it.
				final Rock tmplt = children[i];
				final Rock copy =
						(Rock) pool.obtain(tmplt);
				final int dirX = FixedMath.cos(angle);
				final int dirY = FixedMath.sin(angle);
				// The margin is the piece's radius in 16.16, so a piece may start partly off
				// screen.
				if (canSpawnAt(posX, posY, dirX, dirY, copy.radius << 16)) {
					final int vx2 = FixedMath.multiply(speed, dirX);
					final int vy2 = FixedMath.multiply(speed, dirY);
					copy.init(owner, posX, posY, vx2, vy2, 0);
					LevelScreen.currentScreen.addSprite(copy);
					// Registering the piece makes the wave wait for it as well.
					owner.registerChild(copy);
					angle += 68629;
				}
			}
		}
		if (spawnBonus) if (Rand.chance(dropChance)) {
			final Rock o =
					(Rock) ((WeightedTable) ObjectRegistry
							.get(94)).pickRandom();
			// Speed falls with radius: radius 32 gives 32768.
			final int speed = 65536 * 16 / radius;
			final int angle = Rand.randomBetween(0, 411775);
			final int dirX = FixedMath.cos(angle);
			final int dirY = FixedMath.sin(angle);
			if (canSpawnAt(posX, posY, dirX, dirY, o.radius << 16)) {
				final int vx = FixedMath.multiply(speed, dirX);
				final int vy = FixedMath.multiply(speed, dirY);
				o.init(owner, posX, posY, vx, vy, 0);
				LevelScreen.currentScreen.addSprite(o);
				if (o.kind == 6) o.setCollision(4, 8);
				else o.setCollision(4, 0);
			}
		}
		LevelScreen.currentScreen.removeSprite(this);
	}

	@Override
	public final void update() {
		// Movement and spin are applied before the visibility test, so a rock still moves on the
		// frame it is removed.
		posX += velocityX;
		posY += velocityY;
		angle += angularSpeed;
		transform.setRotation(angle);
		transform.setTranslation(posX, posY);
		// lifeTimer is 200 while on screen. Once seen, the first frame off screen reaches 201 and
		// removes the sprite; a new one gets 200 plus its delay frames to appear.
		if (!isAlive()) {
			lifeTimer++;
			// Kinds 2 and 5 award 20 and 30 points when they leave the screen for good.
			if (lifeTimer >= 200) {
				if (kind == 2) LevelScreen.currentScreen.addScore(20, 0, 0,
						0);
				else if (kind == 5) LevelScreen.currentScreen.addScore(30, 0,
						0, 0);
				LevelScreen.currentScreen.removeSprite(this);
				return;
			}
		} else {
			// Marks the wave as seen this frame and resets the timer to its on-screen value.
			owner.lastFrame = LevelScreen.currentScreen.frameCounter;
			lifeTimer = 200;
		}
		// Kind 2 in mode 0 drops a copy of object 157 every 16 frames.
		if (kind == 2 && mode == 0
				&& (frameTick & 15) == 0) {
			final Particle t =
					(Particle) ((GameObject) ObjectRegistry
							.get(157)).newCopy();
			// The trail particle plays no sound.
			t.sound = null;
			t.setState(posX, posY, 0, 0, 0, 0);
			LevelScreen.currentScreen.addSprite(t);
		}
		super.update();
	}

	@Override
	public final GameObject newInstance() {
		return new Rock();
	}

	@Override
	public final GameObject newCopy() {
		return Rock.pool.obtain(this);
	}

	@Override
	public final void updateBounds() {
		// The bounds come from the collision radius, not from the sprite image.
		setRadius(radius);
	}

	@Override
	public void paint() {
		// Only a rock on screen is drawn, so a piece waiting for its delay stays invisible.
		if (lifeTimer == 200) super.paint();
	}

	public final void resetVelocity() {
		velocityY = 0;
		velocityX = 0;
	}

	final int getPoints() {
		// kind must be 0 to 6. Kinds 2, 3, 5 and 6 give 0 here, and kinds 2 and 5 score instead
		// when they leave in update.
		return Rock.pointsTable[kind];
	}

	/**
	 * Returns false without steering in mode 1. Otherwise it heads at 6 pixels per update toward
	 * the player, give or take 20 pixels in x.
	 */
	final boolean steerTowardPlayer() {
		boolean result = true;
		// reset sets mode back to 0, so a pooled copy can steer again.
		if (mode == 1) result = false;
		else {
			final PlayerShip player =
					LevelScreen.currentScreen.ship;
			final int targetX = player.posX + (Rand.randomBetween(-20, 20) << 16);
			final int targetY = player.posY;
			final int dx = targetX - posX;
			final int dy = targetY - posY;
			final int l = Math.max(FixedMath.length(dx, dy), 65536);
			// divide gives a unit vector in 16.16, and setting mode 1 makes later calls return
			// false, so each rock steers only once.
			velocityX = FixedMath.divide(dx, l) * 6;
			velocityY = FixedMath.divide(dy, l) * 6;
			setMode(1);
		}
		return result;
	}

}
