/*
 * Main menu that turns label presses into scene changes, with the press routed by each widget's
 * layer number. showDefaultScreen runs first: it sets the language flag and builds the
 * confirmation scene that onEvent later uses. In Chinese or Japanese the Continue label is left
 * out and a close button with layer 1 takes its role. Starting a new game during a level asks
 * through the confirmation scene, whose answer comes back to onEvent with the choice as the type.
 */
package net.brinevio.buka.game;

import mojo.Font;
import mojo.FontRegistry;

public final class MainMenu extends MenuScreen {
	static MainMenu instance;
	
	public MainMenu() {
		instance = this;
	}
	
	@Override
	public final void onEvent(int type, Object w, Object data) {
		LevelScreen levelScreen = LevelScreen.activeScreen;
		// Events from the confirmation scene carry the chosen option in type, not a layer.
		if (w == confirmation) {
			switch (type) {
			case 0: // Back to main menu.
				GameMain.instance.changeScene(this);
				break;
			case 1: // Start a new game.
				levelScreen.restartLevel();
				GameMain.instance.changeScene(levelScreen);
				break;
			}
		} else {
			playClickSound();
			// The layer set by addLabel or on the close button acts as the button id.
			switch (((Widget) w).getLayer()) {
			case 1: // Continue.
				GameMain.instance.changeScene(levelScreen);
				break;
			case 2: // New Game.
				// While a level is in progress, a new game first asks for confirmation through
				// the confirmation scene.
				if (levelScreen.playing) {
					GameMain.instance.pushScene(confirmation);
				} else {
					levelScreen.restartLevel();
					GameMain.instance.changeScene(levelScreen);
				}
				break;
			case 3: // Options.
				GameMain.instance.pushScene(OptionsMenu.instance);
				break;
			case 4: // Stats.
				GameMain.instance.pushScene(StatsScreen.instance);
				break;
			case 5: // Quit.
				GameMain.instance.changeScene(ExitScreen.instance);
				break;
			}
		}
	}
	
	private ChoiceScene confirmation;
	private boolean cjkLanguage;
	
	@Override
	protected final void onAddLayout(Container c) {
		Font f = FontRegistry.getFont(1);
		
		if (!cjkLanguage) {
			addLabel(c, this, 1, localize("CONTINUE"), f, -1, 0);
		}
		
		addLabel(c, this, 2, localize("NEW GAME"), f, -1, 0);
		addLabel(c, this, 3, localize("OPTIONS"), f, -1, 0);
		addLabel(c, this, 4, localize("STATS"), f, -1, 0);
		addLabel(c, this, 5, localize("QUIT"), f, -1, 0);
		layoutButtons(c);
	}
	
	@Override
	protected final void onBuildLayout(Container c) {
		if (cjkLanguage) {
			Widget close = addCloseButton(c);
			// Layer 1 sends the close button through the Continue case in onEvent.
			close.setLayer(1);
			close.addListener(this);
		}
	}
	
	@Override
	protected final void showDefaultScreen() {
		String language = GameMain.getLocale();
		// Must be set before createScreen, since onAddLayout and onBuildLayout branch on it.
		cjkLanguage = "zh".equals(language) || "ja".equals(language);
		
		StringListHolder holder = (StringListHolder) ObjectRegistry.get(158);
		confirmation = new ChoiceScene(3, holder.strings);
		confirmation.addListener(this);
		setScreen(createScreen(0));
	}
}
