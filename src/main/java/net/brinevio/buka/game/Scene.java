/*
 * Base for every scene. Subclasses override the lifecycle, drawing, key, pointer, tilt and
 * trackball hooks they need. Releasing key 20 goes through onExit, which subclasses can override
 * to change where Back leads.
 */
package net.brinevio.buka.game;

import mojo.Section;

/**
 * A scene that GameMain shows. The hooks do nothing; Back (game key 20) leaves to previousScene.
 */
public class Scene extends Section {
	/**
	 * changeScene receives whatever is stored here, including null if nothing was set.
	 */
	public Scene previousScene;

	public void onLoad() {
	}

	public void onShow() {
	}

	public void onSuspend() {
	}

	public void onHide() {
	}

	public void tickTime() {
	}

	public void paint() {
	}

	public void onKeyPressed(final int key) {
	}

	public void onKeyReleased(final int key) {
		if (key == 20) onExit();
	}

	public void onPointerPressed(final int x, final int y) {
	}

	public void onPointerReleased(final int x, final int y) {
	}

	public void onPointerDragged(final int x, final int y) {
	}

	public void onTilt(final int x, final int y, final int z) {
	}

	public void onTrackball(final int dx, final int dy) {
	}

	protected void onExit() {
		GameMain.instance.changeScene(this.previousScene);
	}
}
