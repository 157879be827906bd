package net.brinevio.buka.game;

// Collision detection spatial subdivision bucket.
final class Bucket {
	// If the stamp doesn't equal the global stamp value, 
	// this bucket's entries need to be moved to the free list prior to use.
	int stamp;
	
	// Bucket contents.
	BucketEntry first;
	/**
	 * first and last are both null or both set. last allows appending without walking the list.
	 */
	BucketEntry last;
}
