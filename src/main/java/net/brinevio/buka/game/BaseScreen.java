/*
 * Shared base for the game's menu screens: static helpers that register listeners on GameMain, the
 * mode and period tables used by score lists, and a builder that fills the share screen with a
 * progress message.
 */
package net.brinevio.buka.game;

import mojo.EventSink;
import mojo.Section;

public class BaseScreen extends MenuScreen 
{
	public static String versionTag="Buka HD 2.33-514 ";
	public static void addCallback(EventSink screen){
		GameMain.instance.addListener(screen);
	}
	public static void removeCallback(EventSink screen){
		GameMain.instance.removeListener(screen);
	}
	static int[] modeIds={
		0
	};
	static String[] modeNames={
		"SURVIVAL"
	};
	/**
	 * Period ids line up by position with periodNames, so defaultPeriod 3 selects the third name,
	 * ALL TIME.
	 */
	static int[] periodIds={
		1,2,3
	};
	static String[] periodNames={
		"DAILY", "WEEKLY", "ALL TIME"
	};
	static int defaultMode=0;
	static int defaultPeriod=3;
	
	public static PressableContainer createShareButton(Container container)
	{
		return (addRightButton(container, localize("Share"), Assets.getImage(2), -1));
	}
	public static Section getObject(int index) {
		return (ObjectRegistry.get(index));
	}
	public static boolean hasFeature(int index) {
		return (GameMain.hasFlag(index));
	}
	protected static ShareScreen buildScoreSubmission() {
		final LevelScreen level=LevelScreen.activeScreen;
		// Progress is taken from the level before the active one, so on the first level it is 0.
		final int progress=(level.levelIndex > 0) ? level.getProgressPercent(level.levelIndex - 1) : 0;
		final StringListHolder captions = (StringListHolder)ObjectRegistry.get(25);
		final StringListHolder messages = (StringListHolder)ObjectRegistry.get(23);
		final String caption = (Rand.pickRandom(captions.strings)).toString();
		// Maps the percentage onto the message list. For example, 5 messages at 60 percent give
		// 4*60/100 = 2, and only 100 percent reaches the last entry.
		final int messageIndex = (messages.strings.length - 1) * progress / 100;
		// Every "$1" in the chosen message is replaced by the progress number.
		final String message = Codec.replaceAll(messages.strings[messageIndex], "$1", String.valueOf(progress));
		ShareScreen share = (ShareScreen)ObjectRegistry.get(24);
		share.targetId = "me";
		share.caption = caption;
		share.description = message;
		return share;
	}
}
