/*
 * Runs the game. It sets up a virtual resolution and the assets, then passes every input, tick and
 * paint callback to the current scene. Scene changes go through one shared FadeTransition:
 * changeScene makes the fade the current scene, and notify reacts to the fade's event 1 to bring
 * in the next scene. save writes two records: volumes, flags and level state in one, social state
 * in the other.
 */
package net.brinevio.buka.game;

import mojo.BitmapFont;
import mojo.GameCore;
import mojo.GlHolder;
import mojo.Platform;

public final class GameMain extends GameCore {
	public static GameMain instance;
	private FadeTransition fadeScreen;
	private Scene leavingScene;
	private Scene nextScene;
	public static DataStream saveStream;
	public static int frameCount;
	public static boolean saveEnabled;
	static int flags;
	private Scene currentScene;
	private int smoothedX;
	private int smoothedY;
	private int smoothedZ;
	private int targetX;
	private int targetY;
	private int targetZ;

	/**
	 * Clears the flag bits, then sets them again only when set is true. For example, flags 3 with
	 * setFlag(2, false) gives 1, and flags 1 with setFlag(2, true) gives 3.
	 */
	public static void setFlag(final int flag, final boolean set) {
		GameMain.flags = (set ? flag : 0) | (GameMain.flags & ~flag);
	}

	public static boolean hasFlag(final int flag) {
		return (GameMain.flags & flag) != 0;
	}

	/**
	 * Does nothing unless saveEnabled; the stream begins a fresh record before each save.
	 */
	static void save() {
		if (!GameMain.saveEnabled) return;
		final int musicVolume = Platform.getVolume(0);
		final int soundVolume = Platform.getVolume(1);
		// Record 0 holds music volume, sound volume, the flags with the bit of value 2 flipped,
		// and the level state. Record 4 holds the social session state. Each group of writes
		// starts with its own beginRecord.
		DataStream output = GameMain.saveStream.beginRecord();
		output.writeByte(musicVolume);
		output.writeByte(soundVolume);
		output.writeByte(GameMain.flags ^ 2);
		LevelScreen.activeScreen.saveState(output);
		GameMain.saveStream.saveRecord(0);
		output = GameMain.saveStream.beginRecord();
		SocialSession.instance.writeState(output);
		GameMain.saveStream.saveRecord(4);
	}

	@Override
	public final void onInit() {
		GameMain.instance = this;
		GameMain.saveStream = new DataStream(1024);
		final int w = Platform.getWidthPixels();
		final int h = Platform.getHeightPixels();
		// virtual resolution: width in 960..1440, height at least 600, both even
		int rw = Rand.clampToRange(w, 960, 1440);
		int rh = rw * h / w;
		if (rh < 600) {
            rw = 600 * w / h;
            rh = 600;
        }
		// Adding one and clearing the low bit rounds odd sizes up to even and leaves even ones
		// alone. A 1920x1080 screen gives 1440x810, which stays as it is. An 800x480 screen gives
		// 960x576, so the height is raised to 600 and the width becomes 1000.
		rw++;
		rh++;
		rh &= 0xFFFFFFFE;
		GameCore.virtualWidth = rw & 0xFFFFFFFE;
		GameCore.virtualHeight = rh;
		// The scale factors are 16.16 fixed point: for 1440 virtual over 1920 real pixels,
		// scaleToVirtualX is 1440*65536/1920 = 49152, that is 0.75.
		GameCore.scaleToVirtualX =
				GameCore.virtualWidth * 65536 / Platform.getWidthPixels();
		GameCore.scaleToVirtualY =
				GameCore.virtualHeight * 65536 / Platform.getHeightPixels();
		GameCore.scaleToScreenX =
				Platform.getWidthPixels() * 65536 / GameCore.virtualWidth;
		GameCore.scaleToScreenY =
				Platform.getHeightPixels() * 65536 / GameCore.virtualHeight;
		GameCore.applyViewport();
		// Set whenever the screen's pixel count differs from the virtual pixel count.
		BitmapFont.debug =
				(Platform.getWidthPixels() * Platform.getHeightPixels()
						!= GameCore.virtualWidth * GameCore.virtualHeight);
		new ObjectRegistry();
		Assets.loadAll();
		(this.fadeScreen = new FadeTransition()).addListener(this);
		this.currentScene = new TitleScreen();
		this.currentScene.onLoad();
		Sound.setMode(GlHolder.instance, 0);
	}

	@Override
	public final void onKey(final int v) {
		this.currentScene.onKeyPressed(v);
	}

	@Override
	public final void onPointerDown(final int x, final int y) {
		this.currentScene.onPointerPressed(x, y);
	}

	@Override
	public final void onAccelerometer(final int x, final int y, final int z) {
		this.targetX = x;
		this.targetY = y;
		this.targetZ = z;
	}

	/**
	 * Acts only on event 1 from the fade screen. After the old scene fades out, it is hidden and
	 * the next one fades in; without a next scene, the program ends.
	 */
	@Override
	public final void notify(final int type, final Object src, final Object ev) {
		if (src != this.fadeScreen) return;
		if (type == 1) {
			// The fade's target shows which half of the transition just ended: the leaving scene
			// means the fade-out finished, and anything else means the fade-in finished.
			final Scene scene = this.fadeScreen.target;
			if (scene == this.leavingScene) {
				scene.onHide();
				if (this.nextScene != null) {
					this.nextScene.onLoad();
					this.fadeScreen.targetVisible = true;
					this.fadeScreen.start(this.nextScene, 255, 0, 10);
				} else Platform.quit();
			} else {
				this.currentScene = scene;
				if (scene != null) scene.onShow();
			}
		}
	}

	/**
	 * Does nothing when the scene is already current. From here on the fade is the current scene,
	 * so input, ticks and paint go to it until notify installs the new scene. With no previous
	 * scene, only the fade-in from 255 to 0 runs.
	 */
	public final void changeScene(final Scene scene) {
		if (this.currentScene != scene) {
			this.leavingScene = this.currentScene;
			this.nextScene = scene;
			this.currentScene = this.fadeScreen;
			if (this.leavingScene != null) {
				this.leavingScene.onSuspend();
				this.fadeScreen.targetVisible = true;
				this.fadeScreen.start(this.leavingScene, 0, 255, 10);
			} else {
				this.nextScene.onLoad();
				this.fadeScreen.targetVisible = true;
				this.fadeScreen.start(this.nextScene, 255, 0, 10);
			}
		}
	}

	@Override
	public final void onTick() {
		// Flag bit 1 enables tilt: the scene gets the gap between the accelerometer readings and their
		// smoothed values.
		if ((GameMain.flags & 1) != 0) {
			this.smoothedX =
					Rand.scale(this.smoothedX, this.targetX, 10, 100);
			this.smoothedY =
					Rand.scale(this.smoothedY, this.targetY, 10, 100);
			this.smoothedZ =
					Rand.scale(this.smoothedZ, this.targetZ, 10, 100);
			final int dx = this.targetX - this.smoothedX;
			final int dy = this.targetY - this.smoothedY;
			final int dz = this.targetZ - this.smoothedZ;
			this.currentScene.onTilt(dx, dy, dz);
		}
		this.currentScene.tickTime();
		GameMain.frameCount++;
	}

	@Override
	public final void onKeyUp(final int v) {
		this.currentScene.onKeyReleased(v);
	}

	@Override
	public final void onPointerUp(final int x, final int y) {
		this.currentScene.onPointerReleased(x, y);
	}

	/**
	 * previousScene is recorded first because changeScene replaces currentScene with the fade.
	 */
	public final void pushScene(final Scene scene) {
		scene.previousScene = this.currentScene;
		this.changeScene(scene);
	}

	@Override
	public final void onPaint() {
		this.currentScene.paint();
	}

	@Override
	public final void onPointerMove(final int x, final int y) {
		this.currentScene.onPointerDragged(x, y);
	}

	@Override
	public final void onPause() {
		GameMain.save();
		// State is saved first; only when the level screen is current does it also return to its
		// menu.
		if (this.currentScene == LevelScreen.currentScreen)
			LevelScreen.currentScreen.returnToMenu();
	}

	@Override
	public final void onTrackball(final int dx, final int dy) {
		this.currentScene.onTrackball(dx, dy);
	}

}
