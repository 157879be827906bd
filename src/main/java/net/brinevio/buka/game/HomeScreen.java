/*
 * Friends screen. On load it drives a SocialSession sequence of login, optional score submission
 * and friend fetch, re-entering syncWithServer on each success event. It then rebuilds its frame
 * container as a scrolling list of friend rows. Each row's layer encodes the friend's index and
 * the tag 2, which onEvent decodes to open a ShareScreen for that friend. skipNextSync makes the
 * following onLoad skip the sync.
 */
package net.brinevio.buka.game;

import mojo.Font;
import mojo.FontRegistry;
import mojo.Platform;
import mojo.SpriteBatch;

public final class HomeScreen extends BaseScreen {

	public static HomeScreen instance = new HomeScreen();

	private TouchDelegateContainer menu;
	private Container frame;
	private ScoreEntry[] players;
	private ScoreEntry localPlayer;
	private boolean skipNextSync;
	private Font font;
	private WeightedLayout rowLayout;
	private LayoutParams rowStyle;
	private WeightedLayout titleLayout;
	private LayoutParams titleStyle;
	private LayoutParams scoreStyle;
	private LayoutParams statusStyle;

	/**
	 * Picks one step from the current session state: login when the session is invalid, submission
	 * when feature 2 is on and slot 0 holds a score, and otherwise the friend request.
	 */
	private void syncWithServer() {

		SocialSession session = SocialSession.instance;

		if (!session.isSessionValid()) {
			showOverlay(localize("Connecting..."), true);
			session.login();
		}
		else if (hasFeature(2)
				&& SocialSession.hasScore(0)) {
			showOverlay(localize("Sending Score..."), true);
			session.submitScore(0);
		}
		else {
			showOverlay(localize("Retrieving Data..."), true);
			session.requestFriends(0);
		}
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
				case SocialSession.MSG_FRIENDS_FAILED:
				case SocialSession.MSG_RANKING_SUBMIT_FAILED:
				case SocialSession.MSG_AUTHENTICATE_FAILED:
					showOverlay(localize("Connection Failed"), false);
					break;
				case SocialSession.MSG_RANKING_SUBMITTED:
				case SocialSession.MSG_REGISTERED:
					// Re-running syncWithServer re-evaluates the session state to pick the next
					// request.
					syncWithServer();
					break;
				case SocialSession.MSG_FRIENDS_LOADED:
					hideOverlay();
					// The frame is cleared and rebuilt on each load, so repeated results replace
					// the list rather than add to it.
					players = (ScoreEntry[]) param;
					frame.removeAllChildren();
					ScrollContainer rows = new ScrollContainer();
					rows.setLayout(new WeightedLayout(4, 2));
					frame.addChild(rows);
					for (int i = 0; i < players.length; ++i) {
						ScoreEntry entry = players[i];
						// The self entry is kept for the score comparison on tap and gets no row;
						// its index is skipped rather than reused, so row indices stay positions
						// in players.
						if (entry.isSelf) {
							localPlayer = entry;
						} else {
							Font font = this.font;
							// A positive time counts as online and is also the value given to
							// formatTimeAgo.
							boolean active = entry.time > 0;
							int color = (active ? 0xFFFFFFFF : 0xFFAFABA2);
							PressableContainer row = new PressableContainer();
							row.setLayout(rowLayout);
							row.setAlign(rowStyle);
							Container textColumn = new Container();
							textColumn.setLayout(titleLayout);
							textColumn.setAlign(titleStyle);
							addText(textColumn, entry.name, font, color, getStyle( 1, 3));
							if (active) {
								addText(textColumn, SocialSession.formatTimeAgo(localize("Online"), entry.time), font, 0xFFAFABA2, this.statusStyle);
							} else {
								addText(textColumn, localize("Offline"), font, 0xFFAFABA2, this.statusStyle);
							}
							row.addChild(textColumn);
							if (active) {
								addText(row, String.valueOf(entry.score), font, 0xFFFFFFFF, scoreStyle);
							} else {
								addText(row, localize("INVITE"), font, 0xFFAFABA2, scoreStyle);
							}
							row.setPressedColor(0x40000000);
							rows.addChild(row);
							// The low byte 2 marks a friend row and the upper bits carry i: for i
							// = 3 the layer is 0x302, which decodes below as 0x302 & 0xFF = 2 and
							// 0x302 >> 8 = 3.
							row.setLayer(i << 8 | 2);
							row.addListener(this);
							DividerView child = new DividerView();
							child.setColor(0x80808080);
							rows.addChild(child);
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
					exitScreen();
					break;
				case 2:
					int index = arg >> 8;
					if (SpriteBatch.inRange(this.players, index)) {
						ScoreEntry friend = this.players[index];
						// Offline friends (time <= 0) get object 22, friends the local player
						// outscores get 20, and ties or a missing local entry get 21.
						ShareScreen shareScreen = (ShareScreen) getObject(friend.time <= 0 ? 22
								: this.localPlayer != null && this.localPlayer.score > friend.score ? 20 : 21);
						shareScreen.targetId = friend.userId;
						hideOverlay();
						// Set so the next onLoad skips syncWithServer instead of repeating the
						// whole request sequence.
						skipNextSync = true;
						GameMain.instance.pushScene(shareScreen);
					}
					break;
			}
		}
	}

	@Override
	protected void onAddLayout(Container container) {
		setBoundsWithMargin(container, 0x14, percentOfWidth(2), 0x64);
		frame = container;
	}
	@Override
	public void onLoad() {
		super.onLoad();
		// Without a network the listener is never added, so no session events reach this screen.
		if (!Platform.isNetworkConnected()) {
			showOverlay(localize("Connection Failed"), false);
		} else {
			SocialSession.instance.addListener(this);
			if (skipNextSync) {
				skipNextSync = false;
			} else {
				syncWithServer();
			}
		}
	}
	@Override
	protected void onBuildLayout(Container container) {
		Widget item = addBackButton(container);
		item.setLayer(1);
		item.addListener(this);
	}

	@Override
	protected void showDefaultScreen() {
		menu = createScreen(0);
		setScreen(menu);

		font = FontRegistry.getFont(7);
		rowLayout = new WeightedLayout(0, 1);
		rowStyle = new LayoutParams();
		rowStyle.verticalAlign = 5;
		rowStyle.horizontalAlign = 5;
		rowStyle.setWidth(100, 1);
		// Each row fits two text lines, the name and the status, plus 8.
		rowStyle.setHeight(font.getHeight() * 2 + 8, 0);
		titleLayout = new WeightedLayout(4, 2);
		titleStyle = new LayoutParams();
		titleStyle.setWidth( 1, 2);
		titleStyle.horizontalAlign = 1;
		titleStyle.setMargins(4);
		scoreStyle = new LayoutParams();
		scoreStyle.horizontalAlign = 2;
		scoreStyle.marginRight = 8;
		statusStyle = getStyle( 1, 3);

	}
}
