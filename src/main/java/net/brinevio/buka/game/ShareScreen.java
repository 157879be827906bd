package net.brinevio.buka.game;

import mojo.CharBuilder;
import mojo.DataReader;
import mojo.Font;
import mojo.FontRegistry;

public final class ShareScreen extends BaseScreen
{

	private static LayoutParams sharedStyle;
	public String title;
	public String caption;
	public String description;
	private String message;
	private String linkUrl;
	private String pictureUrl;
	private String source;
	private String attachmentJson;

	/**
	 * Adds an aligned text item to container and returns it.
	 */
	private static AnchoredText addTextLine(Container container, LayoutParams align,
	                                        String text, Font font, int color) {
		AnchoredText item = new AnchoredText();
		item.setAlign(align);
		item.setTextAndFont(text, font);
		item.setWrapWidth(color);
		container.addChild(item);
		return item;
	}

	/**
	 * An empty string becomes null, so onAddLayout's null checks skip absent fields.
	 */
	private static String readOptional(DataReader reader) {
		String value = reader.readString();
		if (value.length() == 0) value = null;
		return value;
	}

	@Override
	public void onHide() {
		SocialSession session = SocialSession.instance;
		session.removeListener(this);
		super.onHide();
	}
	@Override
	public void onEvent(int topic, Object source, Object param) {
		if (source == bounds) {
			dismiss();
		}
		else if (source == SocialSession.instance) {
			switch (topic) {
				case 14:
					hideStatus();
					setToolbar(enabled);
					break;
				case 13:
					showStatus(unescape("Connection Failed"), false);
					break;
			}
		}
		else if (source instanceof Widget) {
			int arg = ((Widget) source).getLayer();
			switch (arg) {
				case 1:
					hidePopup();
					showStatus(unescape("Sending Post..."), true);
					// title holds the friend's userId, set by HomeScreen before this screen is
					// shown.
					SocialSession.instance.postFeed(title, message, linkUrl, pictureUrl,
														caption, description, this.source,
														attachmentJson);
					break;

				case 2:
					goBack();
					break;
			}
		}
	}
	@Override
	public void load(DataReader reader) {
		message = readOptional(reader);
		linkUrl = readOptional(reader);
		pictureUrl = readOptional(reader);
		caption = readOptional(reader);
		description = readOptional(reader);
		source = readOptional(reader);
		int numFixedActions = reader.readShort();
		if (numFixedActions > 0) {
			CharBuilder buffer = new CharBuilder();
			String name = reader.readString();
			String link = reader.readString();
			// Example: name "Play" and link "x" give {"name":"Play","link":"x"}.
			buffer.appendObject("{\"name\":\"").appendObject(name);
			buffer.appendObject("\",\"link\":\"").appendObject(link).appendObject("\"}");
			attachmentJson = buffer.toString();
		}
	}
	@Override
	protected void onAddLayout(Container container) {
		addHeader(container, 0x28, getTitleText(0xa));
		container.setLayout(new WeightedLayout(16, 2));
		int availableWidth = container.getContentRect().width;
		String fullName;
		Font font = FontRegistry.getFont(10);
		SocialSession session = SocialSession.instance;
		fullName = session.getFacebookName();
		String firstName = session.getFacebookFirstName();
		if (message != null) {
			String wrappedText = fullName + " " + message;
			wrappedText = font.wrap(availableWidth, wrappedText);
			addTextLine(container, sharedStyle, wrappedText, font, 0xFFFF5200);
		}
		if (caption != null) {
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
		Widget item = createCancelButton(container);
		item.setLayer(2);
		item.setScene(this);
		item = createShareButton(container);
		item.setLayer(1);
		item.setScene(this);
	}
	@Override
	public void onLoad() {
		super.onLoad();
		setToolbar(createToolbar(0));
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
