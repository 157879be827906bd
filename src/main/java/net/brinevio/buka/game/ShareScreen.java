/*
 * Previews and sends a feed post. load reads an optional message, link, feed name, caption,
 * description and picture URL, plus one optional action formatted as JSON. onAddLayout previews
 * the text with the user's names filled in, and the share button passes everything to
 * SocialSession.postFeed. The posting overlay stays until MSG_FEED_POSTED. targetId, caption and
 * description are public so other screens can set them, as HomeScreen does with targetId.
 */
package net.brinevio.buka.game;

import mojo.CharBuilder;
import mojo.DataReader;
import mojo.Font;
import mojo.FontRegistry;

public final class ShareScreen extends BaseScreen
{

	/**
	 * Static, so one style object is built once in showDefaultScreen and shared by every instance.
	 */
	private static LayoutParams sharedStyle;
	public String targetId;
	public String caption;
	public String description;
	private String message;
	private String linkUrl;
	private String feedName;
	private String pictureUrl;
	private String actionsJson;

	private static AnchoredText addTextLine(Container container, LayoutParams align,
	                                        String text, Font font, int color) {
		AnchoredText item = new AnchoredText();
		item.setAlign(align);
		item.setTextAndFont(text, font);
		item.setColor(color);
		container.addChild(item);
		return item;
	}

	/**
	 * An empty string becomes null, and onAddLayout skips null text, so empty fields show no line.
	 */
	private static String readOptional(DataReader reader) {
		String value = reader.readString();
		if (value.length() == 0) value = null;
		return value;
	}

	@Override
	public void onHide() {
		SocialSession.instance.removeListener(this);
		super.onHide();
	}
	@Override
	public void onEvent(int topic, Object source, Object param) {
		if (source == overlay) {
			hideOverlay();
		}
		else if (source == SocialSession.instance) {
			switch (topic) {
				case SocialSession.MSG_FEED_POSTED:
					hideOverlay();
					setScreen(screen);
					break;
				case SocialSession.MSG_PUBLISH_REQUIRED:
					showOverlay(localize("Connection Failed"), false);
					break;
			}
		}
		else if (source instanceof Widget) {
			int arg = ((Widget) source).getLayer();
			switch (arg) {
				case 1:
					hideOverlay();
					showOverlay(localize("Sending Post..."), true);
					// targetId holds the friend's userId, set by HomeScreen before this screen is
					// shown.
					SocialSession.instance.postFeed(targetId, message, linkUrl, feedName,
														caption, description, pictureUrl,
														actionsJson);
					break;

				case 2:
					exitScreen();
					break;
			}
		}
	}
	@Override
	public void load(DataReader reader) {
		message = readOptional(reader);
		linkUrl = readOptional(reader);
		feedName = readOptional(reader);
		caption = readOptional(reader);
		description = readOptional(reader);
		pictureUrl = readOptional(reader);
		// When the count is positive one name/link pair is read: name "Play" and link "u" give
		// {"name":"Play","link":"u"}. With a zero count actionsJson keeps its previous value,
		// which is null for a new instance.
		int numFixedActions = reader.readShort();
		if (numFixedActions > 0) {
			CharBuilder buffer = new CharBuilder();
			String name = reader.readString();
			String link = reader.readString();
			buffer.appendObject("{\"name\":\"").appendObject(name);
			buffer.appendObject("\",\"link\":\"").appendObject(link).appendObject("\"}");
			actionsJson = buffer.toString();
		}
	}
	@Override
	protected void onAddLayout(Container container) {
		setDefaultBounds(container, 0x28, percentOfWidth(0xa));
		container.setLayout(new WeightedLayout(16, 2));
		int availableWidth = container.getBounds().width;
		String fullName;
		Font font = FontRegistry.getFont(10);
		SocialSession session = SocialSession.instance;
		fullName = session.getFacebookName();
		String firstName = session.getFacebookFirstName();
		if (message != null) {
			// The message follows the full name on one wrapped line, drawn in orange.
			String wrappedText = fullName + " " + message;
			wrappedText = font.wrap(availableWidth, wrappedText);
			addTextLine(container, sharedStyle, wrappedText, font, 0xFFFF5200);
		}
		if (caption != null) {
			// The substitution is stored back into the field, so the caption later passed to
			// postFeed carries the first name too.
			caption = Codec.replaceAll(caption, "${actor}", firstName);
			String wrappedText = font.wrap(availableWidth, caption);
			addTextLine(container, sharedStyle, wrappedText , font, -1);
		}
		if (description != null) {
			description = Codec.replaceAll(description, "${actor}", firstName);
			String wrappedText = font.wrap(availableWidth, description);
			addTextLine(container, sharedStyle, wrappedText, font, -1);
		}
	}
	@Override
	protected void onBuildLayout(Container container) {
		Widget item = addBackButton(container);
		// The back button is layer 2 and the share button layer 1, and onEvent's cases match this.
		item.setLayer(2);
		item.addListener(this);
		item = createShareButton(container);
		item.setLayer(1);
		item.addListener(this);
	}
	@Override
	public void onLoad() {
		super.onLoad();
		setScreen(createScreen(0));
		SocialSession.instance.addListener(this);
	}
	@Override
	protected void showDefaultScreen() {
		if (sharedStyle == null) {
			sharedStyle = new LayoutParams();
			sharedStyle.horizontalAlign = 5;
			sharedStyle.setInsets(8, 0);
		}
	}

}
