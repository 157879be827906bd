/*
 * Moves an integer from a start value to a target value over a number of ticks. While it moves,
 * render covers the screen with black whose alpha is that value, so values should stay within 0 to
 * 255. tick takes each value from Rand.scale until the target is reached; a step count of 0 means
 * done and nothing is drawn.
 */
package net.brinevio.buka.game;

import mojo.GameCore;
import mojo.GlHolder;
import mojo.Platform;
import mojo.SpriteBatch;

public final class Tween extends GameObject {
	private int startValue;
	private int targetValue;
	private int stepCount;
	private int step;
	private int current;

	public final void start(int beginValue, int endValue, int totalSteps) {
		startValue = beginValue;
		targetValue = endValue;
		stepCount = totalSteps;
		current = beginValue;
		step = 0;
	}

	@Override
	public final void tick() {
		if (stepCount != 0) {
			current = Rand.scale(startValue, targetValue, step, stepCount);
			if (current == targetValue) {
				stepCount = 0; // done
			} else {
				++step; // still have other steps
			}
		}
	}

	public final boolean isDone() {
		return (stepCount == 0);
	}

	@Override
	public final void render() {
		if (stepCount != 0) {
			final int width = GameCore.virtualWidth;
			final int height = GameCore.virtualHeight;
			Sound.setMode(GlHolder.instance, 0);
			SpriteBatch ct = Platform.getSpriteBatch();
			ct.setArgb((current << 24) | 0);
			ct.fillRect(0, 0, width, height);
		}
	}
}
