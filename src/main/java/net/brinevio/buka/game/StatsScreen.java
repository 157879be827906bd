/*
 * Shows the lifetime totals from the active LevelScreen beside a column of buttons, and answers
 * those buttons. onLoad drops the built screen so that onAddLayout reads the totals again on each
 * visit. Every widget that reports to onEvent carries a layer number, and the switch on that
 * number either pushes a scene or leaves.
 */
package net.brinevio.buka.game;

import mojo.Font;
import mojo.FontRegistry;

/**
 * The totals LevelScreen keeps, and one button for each online screen. Layer 1 is Back.
 */
public final class StatsScreen extends MenuScreen {
	static final StatsScreen instance = new StatsScreen();

	@Override
	public final void onEvent(int type, Object w, Object data) {
		// The click plays for any layer, including numbers the switch has no case for, which then
		// do nothing.
		playClickSound();
		switch (((Widget) w).getLayer()) {
		case 1: // Back.
			exitScreen();
			break;
		case 2:
			GameMain.instance.pushScene(MainMenuScreen.instance);
			break;
		case 3:
			GameMain.instance.pushScene(ProfileScreen.instance);
			break;
		case 4:
			GameMain.instance.pushScene(LeaderboardScreen.instance);
			break;
		case 5:
			GameMain.instance.pushScene(ScoreListScreen.instance);
			break;
		case 6:
			GameMain.instance.pushScene(CarouselScreen.instance);
			break;
		case 7:
			GameMain.instance.pushScene(RateAppScene.instance);
			break;
		}
	}

	@Override
	public final void onLoad() {
		// The totals change between visits, so the screen is built anew each time.
		setScreen(null);
		super.onLoad();
	}

	/**
	 * Builds one full-width row: the localised name on the left and the value, unlocalised, on the
	 * right, both centred vertically.
	 */
	private static void addRow(Container c, Font f, String name, String value) {
		Container row = new Container();
		row.setAlign(LayoutParams.FILL);
		addText(row, localize(name), f, -1, getStyle(LayoutParams.ALIGN_PARENT_LEFT,
			LayoutParams.ALIGN_CENTER));
		addText(row, value, f, -1, getStyle(LayoutParams.ALIGN_PARENT_RIGHT,
			LayoutParams.ALIGN_CENTER));
		c.addChild(row);
	}

	@Override
	protected final void onAddLayout(Container c) {
		setBoundsWithMargin(c, 40, percentOfWidth(5), 100);
		c.setLayout(EvenLayout.HORIZONTAL);
		Font f = FontRegistry.getFont(5);
		LevelScreen level = LevelScreen.activeScreen;
		Container stats = new Container();
		stats.setLayout(EvenLayout.VERTICAL);
		stats.setAlign(LayoutParams.FILL);
		addRow(stats, f, "Best score", String.valueOf(level.bestScore));
		// The guard keeps -1 from reaching getProgressPercent: at levelIndex 0 the row shows 0%,
		// and at 2 it shows the percent for level 1.
		addRow(stats, f, "Progress", (level.levelIndex > 0
				? level.getProgressPercent(level.levelIndex - 1) : 0) + "%");
		addRow(stats, f, "Baddies", String.valueOf(level.totalBaddies));
		addRow(stats, f, "Happiness", String.valueOf(level.totalHappiness));
		addRow(stats, f, "Crashes", String.valueOf(level.totalCrashes));
		// Shows whole hours, then the minutes left over, and drops the seconds: 7384 s gives 2h
		// 3m.
		addRow(stats, f, "Time played", level.elapsedSeconds / 3600 + "h "
				+ level.elapsedSeconds / 60 % 60 + "m");
		c.addChild(stats);
		Container buttons = new Container();
		buttons.setLayout(EvenLayout.VERTICAL);
		buttons.setAlign(LayoutParams.FILL);
		// These layer numbers are what onEvent switches on, so they and its cases must change
		// together.
		addLabel(buttons, this, 2, localize("Facebook"), f, -1, 0);
		addLabel(buttons, this, 3, localize("Leaderboard"), f, -1, 0);
		addLabel(buttons, this, 4, localize("News"), f, -1, 0);
		addLabel(buttons, this, 5, localize("About"), f, -1, 0);
		addLabel(buttons, this, 6, localize("More games"), f, -1, 0);
		addLabel(buttons, this, 7, localize("Get the app"), f, -1, 0);
		c.addChild(buttons);
	}

	@Override
	protected final void onBuildLayout(Container c) {
		// Layer 1, with this screen as listener, routes the back button to onEvent's exit case.
		Widget back = addBackButton(c);
		back.setLayer(1);
		back.addListener(this);
	}
}
