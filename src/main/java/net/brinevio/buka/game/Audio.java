/*
 * Holds two looping music tracks and remembers which one was last asked to play.
 */
package net.brinevio.buka.game;

import mojo.Sound;

/**
 * The level's music. Track 1 is the one played during a level and 2 the one between
 * levels; they are music entries 1 and 2.
 */
final class Audio {
	private Sound[] tracks;
	private int track;

	final void init() {
		// init must run before playTrack, because tracks stays null until then.
		tracks = new Sound[] { Assets.getMusic(1), Assets.getMusic(2) };
		for (Sound track : tracks) {
			track.setLooping(true);
		}
	}

	/**
	 * Plays the selected track; the one already playing goes on without a restart.
	 */
	final void playTrack(int track) {
		this.track = track;
		// Track numbers start at 1, so track 2 plays tracks[1], and 0 or 3 throws after the track
		// field is already set.
		tracks[track - 1].play();
	}

	final int getTrack() {
		return track;
	}

	final void update() {
	}

	final void flush() {
	}
}
