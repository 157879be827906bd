package net.brinevio.buka.game;

import mojo.Sprite;

/** A class for details of an activity in a user news feed. */
public final class ScoreRecord {
	/** Display name and text. */
	public String name; public String summary;
	/** Link opened when the row is tapped, if any. */
	public String url; /** Time of creation. */
	/**
	 * Milliseconds on the same clock as Platform.now, which the list subtracts from it.
	 */
	public long timestamp;
	/** Address of the avatar image, if any. */
	public String pictureUrl; /** Cached avatar of the user. */
	/**
	 * Filled by LeaderboardScreen once the image at pictureUrl has loaded.
	 */
	public Sprite avatar;
	public boolean isSeen;
}
