package net.brinevio.buka.game;

/** A class for holding details of a single high score entry. */
public final class ScoreEntry {
	/** Score and time value. */
	public int score, time; /** Rank and display name. */
	/**
	 * rank is zero-based and shown plus one; a time above 0 is shown as an elapsed time.
	 */
	public int rank; public String name; /** True for the player. */
	public boolean isSelf;
	public String userId;
}
