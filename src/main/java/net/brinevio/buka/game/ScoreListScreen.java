/*
 * Information screen built from loaded data. load reads text lines and link pairs, and onAddLayout
 * shows the version tag, the wrapped lines and one pressable row per link. onEvent opens a link's
 * URL when its row is pressed. load also sets the static instance, so instance refers to the most
 * recently loaded screen.
 */
package net.brinevio.buka.game;

import mojo.DataReader;
import mojo.Font;
import mojo.FontRegistry;
import mojo.Platform;
import mojo.Sprite;

public final class ScoreListScreen extends BaseScreen {

	public static ScoreListScreen instance;

	private String[] names;
	private String[] linkLabels;
	private String[] linkUrls;

	@Override
	public void onEvent(int msg, Object obj, Object param) {
		// Every event source is cast to Widget; the listeners added in this class are the back
		// button (layer 1) and the link rows (layer 2).
		Widget w = (Widget) obj;
		switch (w.getLayer()) {
			case 1:
				exitScreen();
				break;
			case 2:
				// Link rows carry their URL as the widget name, so one handler serves every link.
				String url = w.getName();
				hideOverlay();
				Platform.openUrl(url);
				break;
		}
	}

	/**
	 * Format: a string array of names, then a short count and that many (label, URL) string pairs.
	 * Labels are localized and URLs are kept as read.
	 */
	@Override
	public void load(DataReader reader) {
		instance = this;
		names = localizeAll(reader.readStringArray());
		linkLabels = new String[reader.readShort()];
		linkUrls = new String[linkLabels.length];
		for (int i = 0; i < this.linkLabels.length; i++) {
			this.linkLabels[i] = localize(reader.readString());
			this.linkUrls[i] = reader.readString();
		}
	}

	/**
	 * Blank name lines are skipped. Each pair becomes a layer 2 row showing the label with the URL
	 * as its name, so onEvent handles presses.
	 */
	@Override
	protected void onAddLayout(Container container) {
		setDefaultBounds(container, 0x14, percentOfWidth( 0x5));
		container.setLayout(new WeightedLayout(0x28, 0x2));
		LayoutParams alignment = new LayoutParams();
		alignment.horizontalAlign = LayoutParams.ALIGN_PARENT_LEFT;
		LayoutParams iconAlignment = getStyle( LayoutParams.ALIGN_PARENT_LEFT,
			LayoutParams.ALIGN_PARENT_TOP);
		LayoutParams labelAlign = getStyle(LayoutParams.ALIGN_PARENT_LEFT,
			LayoutParams.ALIGN_PARENT_BOTTOM);
		Font font = FontRegistry.getFont(4);
		Font fontBold = FontRegistry.getFont( 3);
		addText(container, this.versionTag, fontBold, 0xFFFF8000, alignment);
		// Both the text lines and the link labels wrap to this container width.
		int availableWidth = container.getBounds().width;
		for (int i = 0; i < this.names.length; i++) {
			String part = this.names[i];
			if (!Codec.isBlank(part)) {
				addText(container, font.wrap(availableWidth, part), font, 0xFFAAAAAA, alignment);
			}
		}
		// One icon sprite is shared by all link rows.
		Sprite linkIcon = Assets.getImage(12);
		for (int i = 0; i < this.linkUrls.length; i++) {
			String label = this.linkLabels[i];
			String url = this.linkUrls[i];
			PressableContainer row = new PressableContainer();
			row.setLayout(new WeightedLayout(8, 1));
			row.setLayer(2);
			row.setName(url);
			row.addListener(this);
			row.setAlign(alignment);
			container.addChild(row);
			addText(row, font.wrap(availableWidth, label), font, -1, labelAlign);
			IconView iconView = new IconView();
			iconView.setDrawable(linkIcon);
			iconView.setColor(-1);
			iconView.setAlign(iconAlignment);
			row.addChild(iconView);
		}
	}

	@Override
	protected void onBuildLayout(Container container) {
		Widget backBtn = addBackButton(container);
		backBtn.setLayer(1);
		backBtn.addListener(this);
	}
}
