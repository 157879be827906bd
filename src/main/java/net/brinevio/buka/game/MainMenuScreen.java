/*
 * Social menu with Share, Friends, Leaderboard and Sign out buttons plus a back button, each
 * routed through onEvent by its widget layer. Loading makes sure the session is logged in and has
 * publish permission. Meanwhile a 'Connecting...' overlay shows until MSG_PUBLISH_AUTHORIZED hides
 * it or a failure overlay replaces it.
 */
package net.brinevio.buka.game;

import mojo.Font;
import mojo.FontRegistry;
import mojo.Platform;

public final class MainMenuScreen extends BaseScreen {

	public static MainMenuScreen instance = new MainMenuScreen();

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
				case SocialSession.MSG_AUTHENTICATE_FAILED:
					showOverlay(localize("Connection Failed"), false);
					break;
				case SocialSession.MSG_AUTHENTICATE_REQUIRED:
					showOverlay(localize("Connection Failed"), false);
					break;
				// After login, publish permission is requested next, so registration leads into
				// the same authorization step that onLoad starts.
				case SocialSession.MSG_REGISTERED:
					SocialSession.instance.requestPublish();
					break;
				case SocialSession.MSG_PUBLISH_AUTHORIZED:
					hideOverlay();
					break;
			}
		}
		else if (source instanceof Widget) {
			int arg = ((Widget) source).getLayer();
			switch (arg) {
				case 1:
					exitScreen();
					break;
				case 2:
					hideOverlay();
					GameMain.instance.pushScene(buildScoreSubmission());
					break;
				case 3:
					hideOverlay();
					GameMain.instance.pushScene(HomeScreen.instance);
					break;
				case 4:
					hideOverlay();
					GameMain.instance.pushScene(SortedScoreScreen.instance);
					break;
				case 6:
					// Logging out before leaving means the next load of this screen starts again
					// from login.
					SocialSession.instance.logout();
					exitScreen();
					break;
			}
		}
	}
	@Override
	protected void onAddLayout(Container container) {
		Font font = FontRegistry.getFont(1);
		// The numbers 2, 3, 4 and 6 here are the layer values onEvent switches on; layer 1 belongs
		// to the back button.
		addLabel(container, this, 2, localize("Share"), font, -1, 0);
		addLabel(container, this, 3, localize("Friends"), font, -1, 0);
		addLabel(container, this, 4, localize("Leaderboard"), font, -1, 0);
		addLabel(container, this, 6, localize("Sign out"), font, -1, 0);
		layoutButtons(container);
	}
	@Override
	public void onLoad() {
		super.onLoad();
		if (!Platform.isNetworkConnected()) {
			showOverlay(localize("Connection Failed"), false);
		} else {
			SocialSession session = SocialSession.instance;
			session.addListener(this);
			if (!session.isSessionValid()) {
				showOverlay( localize("Connecting..."), true);
				session.login();
			}
			else if(!session.isPublishAllowed()) {
				showOverlay(localize("Connecting..."), true);
				session.requestPublish();
			}
		}
	}
	@Override
	protected void onBuildLayout(Container container) {
		Widget item = addBackButton(container);
		item.setLayer(1);
		item.addListener(this);
	}
}
