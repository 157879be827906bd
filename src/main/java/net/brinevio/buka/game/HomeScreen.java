package net.brinevio.buka.game;

import mojo.Font;
import mojo.FontRegistry;
import mojo.Platform;
import mojo.SpriteBatch;

public final class HomeScreen extends BaseScreen {

	public static HomeScreen instance = new HomeScreen();

	private Toolbar menu;
	private Container frame;
	private ScoreEntry[] players;
	private ScoreEntry localPlayer;
	private boolean pendingRequest;
	private Font font;
	private WeightedLayout spacer;
	private LayoutParams scoreStyle;
	private WeightedLayout divider;
	private LayoutParams titleStyle;
	private LayoutParams subtitleStyle;
	private LayoutParams buttonStyle;

	/**
	 * Each call does one step: login, then send a pending score for slot 0, then fetch friends.
	 * Session topics 2 and 4 re-enter here, so success moves on to the next step.
	 */
	private void syncWithServer() {

		SocialSession session = SocialSession.instance;

		if (!session.isSessionValid()) {
			showStatus(unescape("Connecting..."), true);
			session.login();
		}
		else if (hasFeature(2)
				&& SocialSession.hasScore(0)) {
			showStatus(unescape("Sending Score..."), true);
			session.submitScore(0);
		}
		else {
			showStatus(unescape("Retrieving Data..."), true);
			session.requestFriends(0);
		}
	}

	/**
	 * Removing the listener stops session events reaching a hidden screen. onLoad adds it back.
	 */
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
				case 15:
				case 3:
				case 1:
					showStatus(unescape("Connection Failed"), false);
					break;
				case 4:
				case 2:
					syncWithServer();
					break;
				// Topic 16 carries the friend entries, and the list is rebuilt from scratch. The
				// self entry is not shown but is kept as localPlayer for score comparison.
				case 16:
					hideStatus();
					players = (ScoreEntry[]) param;
					frame.removeAllChildren();
					ScrollContainer content_container = new ScrollContainer();
					content_container.setLayout(new WeightedLayout(4, 2));
					frame.addChild((Widget) content_container);
					for (int i = 0; i < players.length; ++i) {
						ScoreEntry entry = players[i];
						if (entry.isSelf) {
							localPlayer = entry;
						} else {
							Font font = this.font;
							// A positive bonus counts as online and is also the value given to
							// formatTimeAgo.
							boolean active = entry.bonus > 0;
							int color = (active ? 0xFFFFFFFF : 0xFFAFABA2);
							PressableContainer row = new PressableContainer();
							row.setLayout(spacer);
							row.setAlign(scoreStyle);
							Container text_container = new Container();
							text_container.setLayout(divider);
							text_container.setAlign(titleStyle);
							addLabel(text_container, entry.name, font, color, createLayoutParams( 1, 3));
							if (active) {
								String str = SocialSession.formatTimeAgo(unescape("Online"), entry.bonus);

								addLabel(text_container, str, font, 0xFFAFABA2, this.buttonStyle);
							} else {
								addLabel(text_container, unescape("Offline"), font, 0xFFAFABA2, this.buttonStyle);
							}
							row.addChild((Widget) text_container);
							if (active) {
								addLabel(row, String.valueOf(entry.score), font, 0xFFFFFFFF, subtitleStyle);
							} else {
								addLabel(row, unescape("INVITE"), font, 0xFFAFABA2, subtitleStyle);
							}
							row.setDelay(0x40000000);
							content_container.addChild((Widget) row);
							// The low byte 2 marks a friend row and the bits above hold its index:
							// entry 3 gives 0x302.
							row.setLayer(i << 8 | 2);
							row.setScene(this);
							DividerView child = new DividerView();
							child.setColor(0x80808080);
							content_container.addChild(child);
						}
					}
					frame.relayout();
					break;
			}
		}
		else if (source instanceof Widget) {
			int arg = ((Widget) source).getLayer();
			switch (arg & 0xFF) {
				case 1:
					goBack();
					break;
				case 2:
					int index = arg >> 8;
					// The index is checked against the current players array before use.
					if (SpriteBatch.inRange(this.players, index)) {
						ScoreEntry friend = this.players[index];
						// Template 22 is for an offline friend, 20 when the local score is higher,
						// and 21 otherwise.
						ShareScreen shareScreen = (ShareScreen) loadImage(friend.bonus <= 0 ? 22
								: this.localPlayer.score > friend.score ? 20 : 21);
						shareScreen.title = friend.userId;
						hidePopup();
						// Makes the next onLoad skip syncWithServer once, so returning from the
						// share screen sends no new requests.
						pendingRequest = true;
						showScreen(shareScreen);
					}
					break;
			}
		}
	}

	@Override
	protected void onAddLayout(Container container) {
		addHeader(container, 0x14, getTitleText(2), 0x64);
		frame = container;
	}
	@Override
	public void onLoad() {
		super.onLoad();
		if (!Platform.isNetworkConnected()) {
			showStatus(unescape("Connection Failed"), false);
		} else {
			SocialSession.instance.addListener(this);
			if (pendingRequest) {
				pendingRequest = false;
			} else {
				syncWithServer();
			}
		}
	}
	@Override
	protected void onBuildLayout(Container container) {
		Widget item = createBackButton(container);
		item.setLayer(1);
		item.setScene(this);
	}

	@Override
	protected void showDefaultScreen() {
		menu = createToolbar(0);
		setToolbar(menu);

		font = FontRegistry.getFont(7);
		spacer = new WeightedLayout(0, 1);
		scoreStyle = new LayoutParams();
		scoreStyle.verticalAlign = 5;
		scoreStyle.horizontalAlign = 5;
		scoreStyle.setWidth(100, 1);
		scoreStyle.setHeight(font.getHeight() * 2 + 8, 0);
		divider = new WeightedLayout(4, 2);
		titleStyle = new LayoutParams();
		titleStyle.setWidth( 1, 2);
		titleStyle.horizontalAlign = 1;
		titleStyle.setMargins(4);
		subtitleStyle = new LayoutParams();
		subtitleStyle.horizontalAlign = 2;
		subtitleStyle.marginRight = 8;
		buttonStyle = createLayoutParams( 1, 3);

	}
}
