/*
 * Dims the whole screen over whatever its parent draws and shows a centered message; any touch
 * release sends event 1 to listeners. draw paints the parent first, then a translucent black fill,
 * then the text when a message is set.
 */
package net.brinevio.buka.game;

import mojo.FontRegistry;
import mojo.GameCore;
import mojo.Platform;
import mojo.SpriteBatch;
import mojo.TextAppender;

public final class PopupOverlay extends TouchDelegateContainer {
	private TouchDelegateContainer parent;

	private boolean messageChanged;

	private String message;

	private TextAppender layout;

	public final TouchDelegateContainer getParent() {
		return parent;
	}

	@Override
	public final void onPointerUp(int pixelX, int pixelY) {
		dispatchEvent(1, null);
	}

	public final void showMessage(String message) {
		this.message = message;
		messageChanged = true;
	}

	public final void setParent(TouchDelegateContainer parent) {
		this.parent = parent;
	}

	@Override
	public final void draw() {
		if (parent != null) {
			parent.draw();
		}
		final int width = GameCore.virtualWidth;
		final int height = GameCore.virtualHeight;
		
		SpriteBatch canvas = Platform.getSpriteBatch();
		canvas.setArgb(0xA0000000);
		canvas.fillRect(0, 0, width, height);

		// The text layout is created on first use and refilled only after showMessage, not on
		// every frame.
		if (messageChanged) {
			messageChanged = false;
			if (layout == null) {
				this.layout = FontRegistry.getFont(3).createText( );
			}
			layout.setText(message, 0);
		}
		if (message != null) {
			layout.drawAligned(width / 2, height / 2, 48);
		}
	}
}
