package net.brinevio.buka.game;

/**
 * Hierarchical grid broad phase. Objects are sorted into levels 3..7 by size, and cells at a level
 * are 2^level units wide.
 */
final class SpatialGrid {
	// Stores bucket entries that are no longer needed.
	private static Bucket freeList = new Bucket();
	
	// Timestamp indicating which buckets are off limits until they are moved to free list.
	private int stamp;
	
	// Storage for the collision detection algorithm.
	private int count;
	private int minLevel;
	private int maxLevel;

	// Buckets of spatially subdivided objects.
	private final Bucket[] buckets = new Bucket[256];
	
	// A temporary list of object pairs to check for collision.
	private GameObject[] items = new GameObject[32];
	private int[] levelCounts = new int[8];
	private GameObject[][] levels = new GameObject[8][];
	
	SpatialGrid() {
		for (int i = 0; i < levels.length; i++) {
			levels[i] = new GameObject[16];
		}
	}
	
	// Returns the bucket for a cell, recycling its entries if it is stale.
	private Bucket findBucket(Bucket[] buckets, int cellX, int cellY, int level) {
		Bucket bucket;
		// The mask keeps the key non-negative, so the index is 0..255. Hash collisions are
		// resolved by the per-entry cell check in pairCell.
		int key = (cellX ^ cellY ^ (level << 24)) & 0x7fffffff;
		int index = key % 256;
		bucket = buckets[index];
		if (bucket == null) {
			bucket = buckets[index] = new Bucket();
		}
		// A bucket from an earlier pass hands its entries to the free list. Bumping stamp
		// therefore empties every bucket lazily.
		if (bucket.stamp != stamp) {
			Bucket b = freeList;
			if (bucket.first != null) {
				if (b.first == null) {
					b.first = bucket.first;
					b.last = bucket.last;
				} else {
					b.last.next = bucket.first;
					b.last = bucket.last;
				}
			}
			bucket.stamp = stamp;
			bucket.first = null;
			bucket.last = null;
		}
		return bucket;
	}

	// Add pairs that share rects defined in this collision grid cell.
	private void pairCell(GameObject a, Bucket bucket, int cellX, int cellY, int level) {
		for (BucketEntry entry = bucket.first; entry != null; entry = entry.next) {
			if (entry.cellX == cellX 
				&& entry.cellY == cellY 
				&& entry.level == level) {
				GameObject b = entry.item;
				// b.pairSlot remembers the slot of the last object paired with b. A pair sharing
				// several cells is therefore recorded once.
				if (a.slot != b.pairSlot) {
					int flags = a.flags;
					// Swapping halves lines a's high bits up with b's low bits and vice versa. The
					// pair is kept if either side wants the other.
					int swapped = flags << 16 | flags >>> 16;
					if ((swapped & b.flags) != 0) {
						b.pairSlot = a.slot;
						// count is always even and the array length stays even, so checking for
						// equality leaves room for both slots.
						if (count == items.length) {
							GameObject[] newItems = new GameObject[count * 2];
							mojo.Platform.copyObjects(items, 0, newItems, 0, count);
							items = newItems;
						}
						items[count + 0] = a;
						items[count + 1] = b;
						count += 2;
					}
				}
			}
		}
	}

	// Determine pairs of objects that need to check for collision.
	public final void collidePairs() {
		stamp++;
		count = 0;
		// Each object is entered only at its own level. At coarser levels it only queries, so each
		// pair is found from the smaller object.
		for (int level = 7; level >= 3; level--) {
			int levelCount = levelCounts[level];
			GameObject[] levelItems = levels[level];
			for (int i = 0; i < levelCount; i++) {
				GameObject object = levelItems[i];
				// Resets the pairing marker before this object looks for partners.
				object.pairSlot = -1; // Default state for collidePairs().
				int gridLevel = object.gridLevel;
				// minX, minY and maxX, maxY are the corners. The cell range is inclusive.
				int cellX0 = object.minX >> gridLevel;
				int cellY0 = object.minY >> gridLevel;
				int cellX1 = object.maxX >> gridLevel;
				int cellY1 = object.maxY >> gridLevel;
				for (int cy = cellY0; cy <= cellY1; cy++) {
					for (int cx = cellX0; cx <= cellX1; cx++) {
						Bucket bucket = findBucket(buckets, cx, cy, gridLevel);
						pairCell(object, bucket, cx, cy, gridLevel);
						BucketEntry entry;
						if (freeList.first == null) {
							entry = new BucketEntry();
						} else {
							entry = freeList.first;
							if (freeList.first == freeList.last) {
								freeList.last = null;
								freeList.first = null;
							} else {
								freeList.first = entry.next;
							}
							entry.next = null;
						}
						entry.cellX = cx;
						entry.cellY = cy;
						entry.level = gridLevel;
						entry.item = object;
						if (bucket.first == null) {
							bucket.last = entry;
							bucket.first = entry;
						} else {
							bucket.last.next = entry;
							bucket.last = entry;
						}
					}
				}
				// Halving the cell coordinates visits the covering cell at each coarser level.
				for (int coarserLevel = gridLevel + 1; coarserLevel <= 7; coarserLevel++) {
					cellX0 >>= 1;
					cellY0 >>= 1;
					cellX1 >>= 1;
					cellY1 >>= 1;
					for (int cy = cellY0; cy <= cellY1; cy++) {
						for (int cx = cellX0; cx <= cellX1; cx++) {
							Bucket bucket = findBucket(buckets, cx, cy, coarserLevel);
							pairCell(object, bucket, cx, cy, coarserLevel);
						}
					}
				}
			}
		}
		int numPairs = count / 2;
		
		for (int ix = 0, item1Index = 0; item1Index < numPairs; item1Index++) {
			GameObject item1 = items[ix++];
			GameObject item2 = items[ix++];
			boolean intersects;
			// Objects with slot 0 never collide. The box test counts touching edges as overlap.
			if (item1.slot == 0 
				|| item2.slot == 0 
				|| item2.minX > item1.maxX 
				|| item2.maxX < item1.minX 
				|| item2.minY > item1.maxY 
				|| item2.maxY < item1.minY) {
				intersects = false;
			} else {
				intersects = true;
			}
			if (intersects) {
				// The low 16 bits are the kind and the high 16 bits the kinds wanted. Each side is
				// messaged only if the other has what it wants.
				int i0Kind = item1.flags & 0xFFFF;
				int i1Kind = item2.flags & 0xFFFF;
				int i0Wants = item1.flags >>> 0x10;
				int i1Wants = item2.flags >>> 0x10;
				if ((i1Kind & i0Wants) != 0) {
					item1.onMessage(3, item2);
				}
				if ((i0Kind & i1Wants) != 0) {
					item2.onMessage(3, item1);
				}
			}
		}
	}
	
	public final void insert(GameObject object) {
		// The level is the exponent of the next power of two above the larger extent, clamped to
		// 3..7. For example, size 20 gives 32, which is level 5. Zero-size objects are marked -1
		// and never join.
		int size = Math.max(object.maxX - object.minX, object.maxY - object.minY);
		int level;
		if (size == 0) {
			level = -1;
		} else {
			level = LinkedPool.nextPowerOfTwo(size);
			level = LinkedPool.lowestSetBit(level);
			level = Rand.clampToRange(level, 3, 7);
		}
		if (level == -1) {
			object.gridIndex = -1;
		} else {
			object.gridLevel = level;
			minLevel = Math.min(minLevel, level);
			maxLevel = Math.max(maxLevel, level);
			int count = levelCounts[level];
			GameObject[] s = levels[level];
			if (count == s.length) {
				GameObject[] newS = new GameObject[count * 2];
				mojo.Platform.copyObjects(s, 0, newS, 0, count);
				levels[level] = newS;
				s = newS;
			}
			// gridIndex stores the array index so remove needs no search.
			object.gridIndex = count;
			s[count] = object;
			levelCounts[level] = count + 1;
		}
	}
	
	public final void remove(GameObject object) {
		if (object.gridIndex != -1) {
			int level = object.gridLevel;
			int count = levelCounts[level];
			GameObject[] s = levels[level];
			int index = object.gridIndex;
			// The last object fills the gap and its index is updated, so order within a level is
			// not kept.
			s[index] = s[count - 1];
			s[index].gridIndex = index;
			s[count - 1] = null;
			object.gridIndex = 0;
			levelCounts[level] = count - 1;
		}
	}
}
