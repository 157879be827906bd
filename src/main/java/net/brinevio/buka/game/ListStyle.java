/*
 * Plain data holder that its caller fills and ListBuilder reads. The fields are package-visible
 * and start at Java's zero, false and null.
 */
package net.brinevio.buka.game;

import mojo.Font;

/** What ListBuilder.buildRows draws: the entries, the tabs and their selection, fonts and colours. */
final class ListStyle {
	ScoreEntry[] entries;
	int selectedMode;
	int selectedPeriod;
	int[] modeIds;
	int[] periodIds;
	String[] modeNames;
	String[] periodNames;
	Font rowFont;
	Font tabFont;
	int timeColor;
	int selfColor;
	int rowColor;
	int selectedTabColor;
	int tabColor;
	boolean showTime;
}
