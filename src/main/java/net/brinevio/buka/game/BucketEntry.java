package net.brinevio.buka.game;

// Collision detection spatial subdivision bucket entry.
final class BucketEntry {
	/**
	 * cellX, cellY and level identify the cell, because different cells can hash to the same
	 * bucket.
	 */
	BucketEntry next;
	GameObject item;
	int cellX;
	int cellY;
	int level;
}
