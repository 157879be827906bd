/*
 * Data flows from load into init, which turns the stored launch values into 16.16 fixed point for
 * Rock.init. Rock.spawnChildren reports its new pieces through registerChild, so the count stays
 * right as rocks break apart. Each piece's listener link is how its departure reaches notify.
 */
package net.brinevio.buka.game;

import mojo.DataReader;

/**
 * One wave. Added to the level, it launches its rocks, counts the pieces still in play (split
 * pieces included) and removes itself once none is left, which tells its level that the wave is
 * done.
 */
public final class RankingScene extends GameObject {
	int hitCount;
	int spriteCount;
	/**
	 * Rock.update writes the level's frame counter here whenever one of the pieces is on screen.
	 */
	int lastFrame;
	private LevelStage owner;
	private Rock[] pieces;
	/**
	 * Five values per piece: x and y in pixels, vx and vy in percent of a pixel per frame, and the
	 * extra frames it may spend off screen before it must appear.
	 */
	private short[] launches;

	final void setOwner(LevelStage owner) {
		this.owner = owner;
	}

	final void registerChild(Rock piece) {
		// Each piece raises the count once, and the listener lets its later removal lower it
		// again.
		spriteCount++;
		piece.addListener(this);
	}

	@Override
	public final void load(DataReader r) {
		hitCount = r.readShort();
		int n = r.readShort();
		pieces = new Rock[n];
		launches = new short[n * 5];
		for (int i = 0; i < n; i++) {
			pieces[i] = (Rock) ObjectRegistry.get(r.readShort());
			r.readShorts(launches, i * 5, 5);
		}
	}

	@Override
	public final void init() {
		// Starts from zero so that an instance used again does not carry over old counts.
		spriteCount = 0;
		for (int i = 0, p = 0; i < pieces.length; i++, p += 5) {
			Rock c = (Rock) pieces[i].newCopy();
			// Pixel positions shift into 16.16, and velocities scale from percent, so a stored 150
			// becomes 98304.
			c.init(this, launches[p] << 16, launches[p + 1] << 16, launches[p + 2] * 65536 / 100,
					launches[p + 3] * 65536 / 100, launches[p + 4]);
			LevelScreen.currentScreen.addSprite(c);
			registerChild(c);
		}
	}

	@Override
	public final void notify(int eventType, Object sender, Object msg) {
		// Event 2 is a piece leaving the level.
		if (eventType == 2) {
			spriteCount--;
		}
	}

	@Override
	public final void tick() {
		// The check uses <= so that a count pushed below zero still ends the wave.
		if (spriteCount <= 0) {
			LevelScreen.currentScreen.removeSprite(this);
		}
	}
}
