/*
 * Draws one game object from a sprite model and keeps its collision box in pixels. init zeroes the
 * frame count and lifetime, lets a subclass reset, then sizes the box from the model. Each tick
 * counts a frame and moves the box with the transform. isAlive turns false once the lifetime runs
 * out or the model leaves the screen.
 */
package net.brinevio.buka.game;

import mojo.SpriteModel;
import mojo.Transform;

/**
 * A level object drawn from a sprite model through its own transform. tick runs update and render
 * runs paint. The collision box follows the model's bounds, or a radius, around the translation.
 */
public class Sprite extends GameObject {
	final Transform transform = new Transform();
	int tint = 0xFFFFFFFF;
	int frameTick;
	int mode;
	private SpriteModel model;
	private int quad;
	private int lifeEnd;

	public final void setSprite(SpriteModel model) {
		this.model = model;
	}

	/**
	 * Selects the model's quad that paint draws.
	 */
	public final void setFrame(int quad) {
		this.quad = quad;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Counts from the current frameTick, so a lifetime set from an overriding reset during init is
	 * measured from frame 0.
	 */
	public final void setLifetime(int frames) {
		lifeEnd = frameTick + frames;
	}

	public void resetLifetime() {
	}

	public void reset() {
	}

	@Override
	public void init() {
		// The count and lifetime are zeroed before reset so that a subclass's reset can set its
		// own lifetime; updateBounds reads model, so setSprite must come before init.
		frameTick = 0;
		lifeEnd = Integer.MAX_VALUE;
		reset();
		updateBounds();
	}

	@Override
	public final void tick() {
		update();
	}

	public void update() {
		frameTick++;
		updateBounds();
	}

	@Override
	public void render() {
		paint();
	}

	public void paint() {
		model.setColor(tint);
		model.setCurrentFrame(quad);
		model.draw(transform);
	}

	/**
	 * The box, in pixels, is the model's bounds moved to the translation.
	 */
	public void updateBounds() {
		// + binds before >>, so the bounds and the translation are summed in the same fixed-point
		// units and then shifted: minX of -8<<16 at a translateX of 100<<16 gives 92.
		minX = model.minX + transform.translateX >> 16;
		minY = model.minY + transform.translateY >> 16;
		maxX = model.maxX + transform.translateX >> 16;
		maxY = model.maxY + transform.translateY >> 16;
	}

	public final void setRadius(int r) {
		minX = (transform.translateX >> 16) - r;
		minY = (transform.translateY >> 16) - r;
		maxX = (transform.translateX >> 16) + r;
		maxY = (transform.translateY >> 16) + r;
	}

	/**
	 * True while the model is on screen and its lifetime has not run out; callers remove the
	 * object once it turns false.
	 */
	public final boolean isAlive() {
		return frameTick < lifeEnd
				&& model.intersects(transform, 0, 0, LevelScreen.screenWidth, LevelScreen.screenHeight);
	}

	@Override
	protected void copyTo(GameObject e) {
		super.copyTo(e);
		Sprite s = (Sprite) e;
		s.model = model;
		s.tint = tint;
		s.quad = quad;
	}
}
