/*
 * A scene whose only action is to quit the platform as soon as it is shown; the single static
 * instance is reused.
 */
package net.brinevio.buka.game;

import mojo.Platform;

/**
 * The last scene: once shown, the program ends, saving on the way (GameMain.onPause).
 */
public final class ExitScreen extends Scene {
	static final ExitScreen instance = new ExitScreen();

	/**
	 * Keeps the settings and progress.
	 */
	final void save() {
		// Passes straight to GameMain.save; onShow does not call it.
		GameMain.save();
	}

	@Override
	public final void onShow() {
		Platform.quit();
	}
}
