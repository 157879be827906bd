package net.brinevio.buka.game;

import mojo.DataReader;
import mojo.SpriteData;

public final class Sprite2 extends Sprite {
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
	public final void start() {
		super.start();
		this.sprite.setFrame(this.alpha);
		this.setDirection(0);
		this.refresh();
		if (this.atlas != null)
			this.atlas.tick();
	}

	public final void setState(int x, int y, int vx, int vy, int accelX, int accelY) {
		this.x = x;
		this.y = y;
		this.vx = vx;
		this.vy = vy;
		this.accelX = 0;
		this.accelY = 0;
	}

	@Override
	public final void load(DataReader reader) {
		// Converts the stored percentage to a 16.16 fraction: 50 becomes 32768 and 100 becomes
		// 65536.
		this.alpha = reader.readShort() * 65536 / 100;
		// The top byte is forced to 0xFF, so the color read here is always opaque.
		this.color = (0xFF000000 | reader.readInt());
		SpriteData adapter = SpriteData.forId(reader.readShort());
		this.atlas = ((Effect)this.registry.get(reader.readShort()));
		setSprite(adapter);
	}

	/**
	 * Only alpha and atlas are copied here. Position and velocity are not.
	 */
	@Override
	public final void copyTo(GameObject another) {
		super.copyTo(another);
		Sprite2 s = (Sprite2)another;
		s.alpha = this.alpha;
		s.atlas = this.atlas;
	}

	@Override
	public final void update() {
		if (!isOffScreen())
			LevelScreen.currentScreen.removeSprite(this);

		// Position advances by the old velocity before the velocity takes on the acceleration.
		this.x += this.vx;
		this.y += this.vy;
		this.vx += this.accelX;
		this.vy += this.accelY;
		this.sprite.setPosition(this.x, this.y);
		super.update();
	}

	@Override
	public final GameObject create() {
		return new Sprite2();
	}

	/**
	 * Reuses instances from a pool shared by all Sprite2 objects.
	 */
	@Override
	public final GameObject obtain() {
		return factory.obtain(this);
	}
}
