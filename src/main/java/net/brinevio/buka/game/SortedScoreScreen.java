package net.brinevio.buka.game;

import mojo.Platform;

public final class SortedScoreScreen extends ItemListScreen {

	public static SortedScoreScreen instance = new SortedScoreScreen();

	/**
	 * Same steps as HomeScreen, but the score slot and the request follow sortMode and pageIndex.
	 */
	private void syncWithServer() {

		SocialSession session = SocialSession.instance;

		if (!session.isSessionValid()) {
			showStatus(unescape("Connecting..."), true);
			session.login();
		}
		else if (hasFeature(2)
				&& SocialSession.hasScore(sortMode)) {
			showStatus(unescape("Sending Score..."), true);
			session.submitScore(sortMode);
		}
		else {
			showStatus(unescape("Retrieving Data..."), true);
			session.requestFriendScores(sortMode, pageIndex);
		}
	}

	@Override
	public void onHide() {

		SocialSession session = SocialSession.instance;

		session.removeListener(this);
		super.onHide();
	}

	@Override
	public void onEvent(int topic, Object source, Object param) {
		// The base class sees the event first, and this method stops when it was consumed.
		if (super.dispatchEvent(topic, source, param)) return;

		if (source == SocialSession.instance) {
			switch (topic) {
				case 17:
				case 3:
				case 1:
					showStatus(unescape("Connection Failed"), false);
					break;
				case 4:
				case 2:
					syncWithServer();
					break;
				// Topic 18 carries the score entries for the current mode and page.
				case 18:
					hideStatus();
					populate((ScoreEntry[]) param);
					break;
			}
		}
		else if (source instanceof Widget) {
			int arg = ((Widget) source).getLayer();
			switch (arg) {
				case 1:
					goBack();
				default:
					break;
			}
		}
	}
	@Override
	public void onLoad() {
		super.onLoad();
		if (!Platform.isNetworkConnected()) {
			showStatus(unescape("Connection Failed"), false);
		} else {
			SocialSession.instance.addListener(this);
			syncWithServer();
		}
	}
	@Override
	protected void onBuildLayout(Container container) {
		Widget item = createBackButton(container);
		item.setLayer(1);
		item.setScene(this);
	}

	@Override
	protected void initParticle(int period) {
		if (sortMode != period) {
			sortMode = period;
			hidePopup();
			syncWithServer();
		}
	}

	@Override
	protected void setPeriod(int value) {
		if (pageIndex != value) {
			pageIndex = value;
			hidePopup();
			syncWithServer();
		}
	}
}
