/*
 * Runs start-up in a fixed order as the scene loads. It restores the saved volumes, flags,
 * progress and session before the music starts and the main menu takes over.
 */
package net.brinevio.buka.game;

import mojo.Platform;
import mojo.Sound;

/**
 * The first scene. It finishes start-up: the game objects, the online session, the menus, the
 * saved settings and progress, and the music; then it hands on to the main menu.
 */
public final class TitleScreen extends Scene {
	@Override
	public final void onLoad() {
		ObjectRegistry.load("objects");
		new SocialSession("buka", "buka", "free", "1.0");
		new MainMenu();
		new OptionsMenu();
		// Record 0 holds the volumes, the flags with bit 2 flipped and the progress; without it
		// the game starts fresh.
		byte[] data = Platform.loadBytes(0);
		if (data != null) {
			final DataStream in = new DataStream();
			// Fields are read in record order: two volume bytes, the flag byte, then the level
			// state.
			in.wrap(data, 0, data.length);
			Platform.setVolume(0, in.readByte());
			Platform.setVolume(1, in.readByte());
			GameMain.flags = in.readByte() ^ 2;
			LevelScreen.activeScreen.loadState(in);
		} else LevelScreen.activeScreen.restartLevel();
		data = Platform.loadBytes(4);
		DataStream session = null;
		if (data != null) {
			session = new DataStream();
			session.wrap(data, 0, data.length);
		}
		// readState receives null when record 4 is missing.
		SocialSession.instance.readState(session);
		// Saving is turned on only after both records have been read.
		GameMain.saveEnabled = true;
		final Sound music = Assets.getMusic(0);
		music.setLooping(true);
		music.play();
		GameMain.instance.changeScene(MainMenu.instance);
	}
}
