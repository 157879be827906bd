/*
 * Draws a target scene under a full-screen black rectangle whose alpha steps from a start value to
 * an end value over a fixed count of ticks, then sends event 1 with that scene to its listeners.
 * GameMain drives it for both fade-out and fade-in.
 */
package net.brinevio.buka.game;

import mojo.GameCore;
import mojo.Platform;
import mojo.SpriteBatch;

public final class FadeTransition extends Scene {
	private int fromAlpha;

	private int toAlpha;

	private int duration;

	private int elapsed;

	private int alpha;

	Scene target;

	boolean targetVisible;

	public final void start(final Scene target, final int from, final int to,
			final int length) {
		this.target = target;
		this.fromAlpha = from;
		this.toAlpha = to;
		this.elapsed = 0;
		this.duration = 10;
		this.alpha = from;
	}

	@Override
	protected final void onExit() {
	}

	@Override
	public final void tickTime() {
		if (this.elapsed > this.duration) {
			this.duration = 0;
			dispatchEvent(1, this.target);
		} else {
			if (this.targetVisible) this.target.tickTime();
			this.alpha =
					Rand.scale(this.fromAlpha, this.toAlpha, this.elapsed,
							this.duration);
			this.elapsed++;
		}
	}

	@Override
	public final void paint() {
		this.target.paint();
		final int w = GameCore.virtualWidth;
		final int h = GameCore.virtualHeight;
		final SpriteBatch textures = Platform.getSpriteBatch();
		// Alpha goes in the top byte and the colour bits are zero, so 255 is opaque black and 0 is
		// clear.
		textures.setArgb(0 | this.alpha << 24);
		textures.fillRect(0, 0, w, h);
	}

}
