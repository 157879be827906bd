/*
 * Screen asking the player to rate the app: a title, wrapped body lines and a list of link rows,
 * with Nope and Get App buttons. load fills the labels and link pairs from data. onAddLayout and
 * onBuildLayout build the widgets, and onEvent tells presses apart by each widget's layer.
 */
package net.brinevio.buka.game;

import mojo.DataReader;
import mojo.Font;
import mojo.FontRegistry;
import mojo.Platform;
import mojo.Sprite;

public final class RateAppScene extends BaseScreen {
	public static RateAppScene instance;

	private static String freeMarketUrl = "market://details?id=com.example.app";

	private static String hdMarketUrl = "market://details?id=com.example.app.hd";
	
	private String[] labels;
	private String[] linkLabels;
	private String[] linkUrls;

	@Override
	public final void onEvent(int code, Object source, Object data) {
		final Widget w = (Widget) source;
		switch (w.getLayer()) {
		case 1:
			// The store link depends on the larger screen side. 480 or less picks freeMarketUrl,
			// so a screen of 320x480 gets the free link and one of 800x480 gets hdMarketUrl.
			Platform.openUrl((Math.max(Platform.getWidthPixels(), Platform
				.getHeightPixels( )) <= 480 ) ? freeMarketUrl : hdMarketUrl);
			// super.onExit is called directly because this class overrides onExit with an empty
			// body.
			super.onExit();
			break;
		case 2:
			super.onExit();
			break;
		case 3:
			// Link rows carry their target in the widget name, which onAddLayout sets.
			String url = w.getName();
			hideOverlay();
			Platform.openUrl(url);
			break;
		default:
			break;
		}
	}

	@Override
	public final void load(DataReader in) {
		instance = this;
		labels = localizeAll(in.readStringArray());
		// A count, then for each link its label, which is localized, and its URL, which is not.
		int length = in.readShort();
		linkLabels = new String[length];
		linkUrls = new String[length];
		for (int i = 0; i < length; ++i) {
			linkLabels[i] = localize(in.readString());
			linkUrls[i] = in.readString();
		}
	}

	@Override
	protected final void onAddLayout(Container contentView) {
		setDefaultBounds(contentView, 20, percentOfWidth(5));
		contentView.setLayout(new WeightedLayout(40, 2));

		LayoutParams titleAlign = getStyle(LayoutParams.ALIGN_CENTER,
			LayoutParams.ALIGN_PARENT_TOP);
		LayoutParams textAlign = getStyle(LayoutParams.ALIGN_PARENT_LEFT,
			LayoutParams.ALIGN_PARENT_TOP);
		LayoutParams iconAlign = getStyle(LayoutParams.ALIGN_PARENT_LEFT,
			LayoutParams.ALIGN_PARENT_TOP);
		LayoutParams labelAlign = getStyle(LayoutParams.ALIGN_PARENT_LEFT,
			LayoutParams.ALIGN_PARENT_BOTTOM);

		Font font = FontRegistry.getFont(4);
		Font titleFont = FontRegistry.getFont(3);

		// labels[0] is always the title, so labels needs at least one entry; the loop below starts
		// at 1.
		addText(contentView, labels[0], titleFont, -32768, titleAlign);

		int wrapWidth = contentView.getBounds().width;
		for (int i = 1; i < labels.length; ++i) {
			if (!Codec.isBlank(labels[i])) {
				addText(contentView, font.wrap(wrapWidth, labels[i]), font, 0xFFAAAAAA, textAlign);
			}
		}

		// add selection buttons
		Sprite linkIcon = Assets.getImage(12);
		for (int i = 0; i < linkUrls.length; ++i) {
			String label = linkLabels[i];
			String url = linkUrls[i];

			PressableContainer c = new PressableContainer();
			c.setLayout(new WeightedLayout(8, 1));
			// Layer 3 together with the name routes a press on this row to onEvent's link case.
			c.setLayer(3);
			c.setName(url);
			c.addListener(this);
			c.setAlign(textAlign);
			contentView.addChild(c);

			addText(c, font.wrap(wrapWidth, label), font, -1, labelAlign);

			IconView icon = new IconView();
			icon.setDrawable(linkIcon);
			icon.setColor(-1);
			icon.setAlign(iconAlign);
			c.addChild(icon);
		}
	}

	@Override
	protected final void onBuildLayout(Container controlRoot) {
		Widget nope = addLeftButton(controlRoot, localize("Nope"), null, -1);
		nope.setLayer(2);
		nope.addListener(this);

		Widget rate = addRightButton(controlRoot, localize("Get App"), null, -1);
		rate.setLayer(1);
		rate.addListener(this);

	}

	@Override
	protected final void onExit() {}
}
