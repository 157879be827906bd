/*
 * Shows a dialog of wrapped text lines with a back button and a confirm button, and turns button
 * presses into events for its listeners. onAddLayout builds the text and onBuildLayout the
 * buttons. Each button is tagged with a layer, and onEvent reads that layer to choose the event
 * code.
 */
package net.brinevio.buka.game;

import mojo.Font;
import mojo.FontRegistry;

public final class ChoiceScene extends MenuScreen {
	/**
	 * Picks the button set in onBuildLayout; with its starting value of 3 the scene gets a back
	 * button and a confirm button.
	 */
	private int mode = 3;

	private String[] labels;

	public ChoiceScene(int choices, String[] labels) {
		this.labels = labels;
	}

	@Override
	public final void onEvent(int code, Object source, Object data) {
		// Buttons are told apart by layer, not by identity. Layer 2 (back) sends event 0 and layer
		// 1 (confirm) sends event 1; any other layer is ignored and plays no sound.
		final int layer = ((Widget) source).getLayer();
		if (layer == 2) {
			Sound.play( );
			dispatchEvent(0, null);
		} else if (layer == 1) {
			Sound.play( );
			dispatchEvent(1, null);
		}
	}

	@Override
	protected final void onAddLayout(Container contentView) {
		setDefaultBounds(contentView, 40, percentOfWidth(10));
		contentView.setLayout(new WeightedLayout(8, 2));

		// Read after setDefaultBounds, so the labels wrap to the content area's final width.
		final int wrapWidth = contentView.getBounds().width;

		LayoutParams lp = new LayoutParams();
		lp.horizontalAlign = LayoutParams.ALIGN_STRETCH;
		lp.marginTop = 8;
		lp.marginBottom = 8;

		Font font = FontRegistry.getFont(10);
		for (int i = 0; i < labels.length; ++i) {
			// Labels that Codec.isBlank accepts get no text widget, so they take up no space in
			// the layout.
			if (!Codec.isBlank(labels[i])) {
				String lines = font.wrap(wrapWidth, labels[i]);
				AnchoredText text = new AnchoredText();
				text.setAlign(lp);
				text.setTextAndFont(lines, font);
				text.setColor( -1);
				text.setAnchor(16);
				contentView.addChild(text);
			}
		}
	}

	@Override
	protected final void onBuildLayout(Container controlRoot) {
		// Mode 1 shows only the confirm button. Mode 2 adds back (image 6) and mode 3 adds back
		// (image 3), both on layer 2.
		if (mode == 1) {
			Widget confirm = addRightButton(controlRoot, null,
				Assets.getImage(8), -1);
			confirm.setLayer(1);
			confirm.addListener(this);
		} else if (mode == 2) {
			Widget back = addLeftButton(controlRoot, null, Assets
				.getImage(6), -1);
			back.setLayer(2);
			back.addListener(this);
			Widget confirm = addRightButton(controlRoot, null,
				Assets.getImage(8), -1);
			confirm.setLayer(1);
			confirm.addListener(this);
		} else if (mode == 3) {
			Widget back = addLeftButton(controlRoot, null, Assets
				.getImage(3), -1);
			back.setLayer(2);
			back.addListener(this);
			Widget confirm = addRightButton(controlRoot, null,
				Assets.getImage(8), -1);
			confirm.setLayer(1);
			confirm.addListener(this);
		}

	}
}
