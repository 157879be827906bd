/*
 * Animates a sprite that rises from below the bottom centre of the screen while spinning, halts to
 * show a panel of text lines, then flies off above the top and removes itself. setup must run
 * first to place it and enter state 1; update then steps through states 1, 3 and 2, with positions
 * and velocities in 16.16 fixed point.
 */
package net.brinevio.buka.game;

import mojo.DataReader;
import mojo.FixedMath;
import mojo.SpriteModel;

public final class Bullet extends Sprite {
	private int state;
	private int posX;
	private int posY;
	private int velX;
	private int velY;
	private int phase;
	private int phaseStep;
	private String[] lines;
	private int radius = 40;
	
	@Override
	public final void load(DataReader r) {
		int i = r.readShort();
		this.radius = r.readShort();
		this.setSprite(SpriteModel.getSprite(i));
	}

	@Override
	public final void reset() {
		super.reset();
		this.phase = 0;
		this.setFrame(0);
		this.transform.setTranslation(this.posX, this.posY);
		this.updateBounds();
	}
	
	public final void setup(String[] lines) {
		this.lines = lines;
		// Screen size is shifted into 16.16 so it shares units with posX and posY.
		int w = LevelScreen.screenWidth << 16, h = LevelScreen.screenHeight << 16;
		this.posX = w / 2;
		this.posY = h + (radius * 2 << 16);
		
		this.aimAt(w / 2, h);

		this.phase = 0;
		this.phaseStep = 9150;
		this.state = 1;
	}
	
	/**
	 * Velocity is the unit vector toward the target times 8, i.e. 8 pixels per update; from setup
	 * the target is straight above, giving velY of -524288.
	 */
	private void aimAt(int posX, int posY) {
		int dx = posX - this.posX, dy = posY - this.posY;
		int d = FixedMath.length(dx, dy);
		dx = FixedMath.divide(dx, d) * 8;
		dy = FixedMath.divide(dy, d) * 8;
		this.velX = dx;
		this.velY = dy;
	}
	
	private void advance() {
		this.posX += this.velX;
		this.posY += this.velY;
		this.phase += this.phaseStep;
		this.transform.setRotation(this.phase);
	}
	
	@Override
	public final void update() {
		switch (this.state) {
		case 1:
			this.advance();
			// 411776 is a full turn in 16.16 fixed point
			if (this.posY < (LevelScreen.screenHeight - this.radius * 1 << 16)
			    && this.phase % 411776 <= this.phaseStep) {
				// Stops only once inside the screen and just past a whole number of turns.
				this.state = 3;
				LevelScreen.currentScreen.showPanel(this, 0, -(this.radius - 10), lines);
			}
			break;
		case 3:
			// Each update moves velocity toward zero by at most 32768 (half a pixel), so a velY of
			// -524288 stops after 16 updates.
			this.velX += Rand.clampToRange(-this.velX, -32768, 32768);
			this.velY += Rand.clampToRange(-this.velY, -32768, 32768);
			this.posX += this.velX;
			this.posY += this.velY;
			if (!LevelScreen.currentScreen.isBusy()) {
				this.aimAt((LevelScreen.screenWidth << 16) / 2, -(this.radius * 2) << 16);
				this.phase = 0;
				// Half the rising spin rate for the exit.
				this.phaseStep = 4575;
				this.state = 2;
			}
			break;
		case 2:
			this.advance();
			if (!this.isAlive()) {
				this.state = 0;
				LevelScreen.currentScreen.removeSprite(this);
			}
			break;
		}
		this.transform.setTranslation(this.posX, this.posY);
		super.update();
	}
}
