package net.brinevio.buka.game;

import mojo.DataReader;
import mojo.Section;
import mojo.Sound;

// A small sound effect that rate limits itself.
public final class Effect extends Section {
	private int frameId;
	private Sound frame;
	private int lastTick;
	
	private void loadFrame() {
		if (frame == null) {
			frame = Assets.getSound(frameId);
		}
	}
	
	/**
	 * Plays at most once every 4 frames. The clip is loaded on first use if load did not get it.
	 */
	public final void tick() {
		loadFrame();
		if (GameMain.frameCount - lastTick >= 4) {
			lastTick = GameMain.frameCount;
			frame.play();
		}
	}
	
	@Override
	public final void load(DataReader in) {
		frameId = in.readShort();
		loadFrame();
	}
}
