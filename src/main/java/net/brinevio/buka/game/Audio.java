package net.brinevio.buka.game;

import mojo.Sound;

/**
 * The level's music. Volume 1 selects the track played during a level and 2 the one between
 * levels; they are music entries 1 and 2.
 */
final class Audio {
	private Sound[] tracks;
	private int volume;

	final void init() {
		tracks = new Sound[] { Assets.getMusic(1), Assets.getMusic(2) };
		for (Sound track : tracks) {
			track.setLooping(true);
		}
	}

	/**
	 * Plays the selected track; the one already playing goes on without a restart.
	 */
	final void setVolume(int volume) {
		this.volume = volume;
		tracks[volume - 1].play();
	}

	final int getVolume() {
		return volume;
	}

	final void update() {
	}

	final void flush() {
	}
}
