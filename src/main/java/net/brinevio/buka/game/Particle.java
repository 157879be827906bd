package net.brinevio.buka.game;

import mojo.DataReader;

public final class Particle extends Sprite {
	private static ObjectPool factory = new ObjectPool();
	private int alpha;
	private int x;
	private int y;
	private int vx;
	private int vy;
	private int accelX;
	private int accelY;

	Effect atlas;

	@Override
	public final void reset() {
		super.reset();
		this.transform.setUniformScale(this.alpha);
		this.setFrame(0);
		this.updateBounds();
		// A particle that does not leave the screen ends after half a second.
		this.setLifetime(30);
		if (this.atlas != null)
			this.atlas.play();
	}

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
		this.alpha = reader.readShort() * 65536 / 100;
		// The top byte is forced to 0xFF, so the color read here is always opaque.
		this.tint = (0xFF000000 | reader.readInt());
		mojo.SpriteModel adapter = mojo.SpriteModel.getSprite(reader.readShort());
		this.atlas = ((Effect)ObjectRegistry.get(reader.readShort()));
		setSprite(adapter);
	}

	/**
	 * Only alpha and atlas are copied here. Position and velocity are not.
	 */
	@Override
	public final void copyTo(GameObject another) {
		super.copyTo(another);
		Particle s = (Particle)another;
		s.alpha = this.alpha;
		s.atlas = this.atlas;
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
		return factory.obtain(this);
	}
}
