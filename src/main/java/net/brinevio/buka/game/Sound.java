/*
 * Static shortcuts that play the menu click or a registry effect by id, or set a GL mode, in a
 * single call.
 */
package net.brinevio.buka.game;

import mojo.GlHolder;

/**
 * The game's short calls for the click, registry effects and the GL drawing mode.
 */
final class Sound {
	static void play() {
		MenuScreen.playClickSound();
	}

	static void play(final int id) {
		((Effect) ObjectRegistry.get(id)).play();
	}

	static void setMode(final GlHolder gl, final int mode) {
		gl.setMode(mode);
	}
}
