/*
 * Leaderboard that runs the same login, submit and fetch sequence as HomeScreen for the current
 * mode and period, then passes the loaded ScoreEntry array to populate. Changing mode or period
 * hides the overlay and syncs again.
 */
package net.brinevio.buka.game;

import mojo.Platform;

public final class SortedScoreScreen extends ItemListScreen {

	public static SortedScoreScreen instance = new SortedScoreScreen();

	/**
	 * Same steps as HomeScreen, but the score slot and the request follow mode and period.
	 */
	private void syncWithServer() {

		SocialSession session = SocialSession.instance;

		if (!session.isSessionValid()) {
			showOverlay(localize("Connecting..."), true);
			session.login();
		}
		else if (hasFeature(2)
				&& SocialSession.hasScore(mode)) {
			showOverlay(localize("Sending Score..."), true);
			session.submitScore(mode);
		}
		else {
			showOverlay(localize("Retrieving Data..."), true);
			session.requestFriendScores(mode, period);
		}
	}

	@Override
	public void onHide() {

		SocialSession.instance.removeListener(this);
		super.onHide();
	}

	@Override
	public void onEvent(int topic, Object source, Object param) {
		// List events inherited from ItemListScreen are handled first; only the ones it leaves
		// unhandled reach the session and back-button cases.
		if (super.handleListEvent(topic, source, param)) return;

		if (source == SocialSession.instance) {
			switch (topic) {
				case SocialSession.MSG_FRIEND_SCORES_FAILED:
				case SocialSession.MSG_RANKING_SUBMIT_FAILED:
				case SocialSession.MSG_AUTHENTICATE_FAILED:
					showOverlay(localize("Connection Failed"), false);
					break;
				// Success events re-run syncWithServer so it can pick the next step from the new
				// session state.
				case SocialSession.MSG_RANKING_SUBMITTED:
				case SocialSession.MSG_REGISTERED:
					syncWithServer();
					break;
				case SocialSession.MSG_FRIEND_SCORES_LOADED:
					hideOverlay();
					populate((ScoreEntry[]) param);
					break;
			}
		}
		else if (source instanceof Widget) {
			int arg = ((Widget) source).getLayer();
			switch (arg) {
				case 1:
					exitScreen();
				default:
					break;
			}
		}
	}
	@Override
	public void onLoad() {
		super.onLoad();
		// Without a network the listener is not added, so this screen receives no session events.
		if (!Platform.isNetworkConnected()) {
			showOverlay(localize("Connection Failed"), false);
		} else {
			SocialSession.instance.addListener(this);
			syncWithServer();
		}
	}
	@Override
	protected void onBuildLayout(Container container) {
		Widget item = addBackButton(container);
		item.setLayer(1);
		item.addListener(this);
	}

	@Override
	protected void setMode(int newMode) {
		// Unchanged values are ignored, so picking the current mode does not refetch.
		if (mode != newMode) {
			mode = newMode;
			hideOverlay();
			syncWithServer();
		}
	}

	@Override
	protected void setPeriod(int value) {
		if (period != value) {
			period = value;
			hideOverlay();
			syncWithServer();
		}
	}
}
