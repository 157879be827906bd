/*
 * Plays a sound, fetched by the id read in load, at most once per 4 frames. A call sooner than 4
 * frames after the last play that sounded is dropped.
 */
package net.brinevio.buka.game;

import mojo.DataReader;
import mojo.Section;
import mojo.Sound;

// A small sound effect that rate limits itself.
public final class Effect extends Section {
	private int soundId;
	private Sound sound;
	private int lastTick;
	
	/**
	 * Fetches the sound only once, so play works even if load has not yet fetched it.
	 */
	private void loadSound() {
		if (sound == null) {
			sound = Assets.getSound(soundId);
		}
	}
	
	public final void play() {
		loadSound();
		// With lastTick 10, calls in frames 11 to 13 are skipped and frame 14 plays.
		if (GameMain.frameCount - lastTick >= 4) {
			lastTick = GameMain.frameCount;
			sound.play();
		}
	}
	
	@Override
	public final void load(DataReader in) {
		soundId = in.readShort();
		loadSound();
	}
}
