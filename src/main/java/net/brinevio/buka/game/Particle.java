/*
 * A short-lived sprite that drifts under a constant acceleration from a chosen start point. It
 * plays an optional sound effect when it starts, and once it is no longer alive the current level
 * screen removes it. Templates read scale, tint, sprite and sound from the data stream. Copies
 * come from a pool shared by all particles, get scale and sound through copyTo, and need setState
 * to give them their motion before they run.
 */
package net.brinevio.buka.game;

import mojo.DataReader;

public final class Particle extends Sprite {
	private static ObjectPool pool = new ObjectPool();
	private int scale;
	private int x;
	private int y;
	private int vx;
	private int vy;
	private int accelX;
	private int accelY;

	Effect sound;

	@Override
	public final void reset() {
		super.reset();
		// scale is the 16.16 value that load computed from the stored percentage.
		this.transform.setUniformScale(this.scale);
		this.setFrame(0);
		this.updateBounds();
		// A particle that does not leave the screen ends after half a second.
		this.setLifetime(30);
		// A particle loaded without a sound plays nothing here.
		if (this.sound != null)
			this.sound.play();
	}

	/**
	 * Positions go straight into the transform translation, and each update adds the accelerations
	 * to the velocities.
	 */
	public final void setState(int x, int y, int vx, int vy, int accelX, int accelY) {
		this.x = x;
		this.y = y;
		this.vx = vx;
		this.vy = vy;
		this.accelX = accelX;
		this.accelY = accelY;
	}

	@Override
	public final void load(DataReader reader) {
		// Converts the stored percentage to a 16.16 fraction: 50 becomes 32768 and 100 becomes
		// 65536.
		this.scale = reader.readShort() * 65536 / 100;
		// The top byte is forced to 0xFF, so the color read here is always opaque.
		this.tint = (0xFF000000 | reader.readInt());
		mojo.SpriteModel model = mojo.SpriteModel.getSprite(reader.readShort());
		// The registry entry is cast to Effect, so the stored id must name an effect or be absent.
		this.sound = ((Effect)ObjectRegistry.get(reader.readShort()));
		setSprite(model);
	}

	/**
	 * Only scale and sound are copied here. Position and velocity are not.
	 */
	@Override
	public final void copyTo(GameObject another) {
		super.copyTo(another);
		Particle s = (Particle)another;
		s.scale = this.scale;
		s.sound = this.sound;
	}

	@Override
	public final void update() {
		if (!isAlive())
			LevelScreen.currentScreen.removeSprite(this);

		// Position advances by the old velocity before the velocity takes on the acceleration.
		this.x += this.vx;
		this.y += this.vy;
		this.vx += this.accelX;
		this.vy += this.accelY;
		// The transform gets the new position before the base update runs.
		this.transform.setTranslation(this.x, this.y);
		super.update();
	}

	@Override
	public final GameObject newInstance() {
		return new Particle();
	}

	/**
	 * Reuses instances from a pool shared by all Particle objects.
	 */
	@Override
	public final GameObject newCopy() {
		// Copying depends on copyTo, so a reused particle keeps whatever position and velocity it
		// had until setState sets them again.
		return pool.obtain(this);
	}
}
