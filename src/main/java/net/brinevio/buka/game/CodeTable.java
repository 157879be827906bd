package net.brinevio.buka.game;

import mojo.Platform;

// Entries pack a size exponent in the top byte and an offset in the low 24 bits
public class CodeTable {
	/**
	 * Free list of blocks. Each entry is exponent << 24 | offset, so offsets must stay below 2^24.
	 */
	private int[] table;
	private int size;
	private int bufferCount;
	private int minBits;
	private int maxBits;

	public CodeTable() {
	}

	public CodeTable(int minSize, int maxSize) {
		this.table = new int[32];
		this.minBits = bitsFor(256);
		this.maxBits = bitsFor(131072);
	}

	/**
	 * Integer values are returned directly and other values are parsed from their text. A missing
	 * or unparseable value yields fallback.
	 */
	public static int getInt(HashMapTable map, String key, int fallback) {
		Object val = map.get(key);
		if (val != null) {
			if (val instanceof Integer) {
				return ((Integer)val).intValue();
			}
			try {
				return Integer.parseInt(val.toString());
			} catch (NumberFormatException localNumberFormatException) {
			}
		}
		return fallback;
	}

	/**
	 * Any parse failure returns defaultValue.
	 */
	public static Object parseJson(String str, Object defaultValue) {
		Object value = defaultValue;
		try {
			value = new JsonTokener(str).nextValue();
		} catch (Exception ex) {
		}
		return value;
	}

	public static String getString(HashMapTable map, String key, String fallback) {
		Object val = map.get(key);
		return (val == null) ? fallback : val.toString();
	}

	private void push(int bits, int value) {
		if (this.size == this.table.length) {
			int[] table = new int[this.size * 2];
			Platform.copyInts(this.table, 0, table, 0, this.size);
			this.table = table;
		}
		// Example: exponent 8 with offset 512 gives 0x08000200.
		this.table[(this.size++)] = bits << 24 | value;
	}

	/**
	 * Order is not kept: the last entry fills the gap.
	 */
	private void removeAt(int i) {
		this.table[i] = this.table[(this.size - 1)];
		this.size -= 1;
	}

	private static int bitsFor(int size) {
		return LinkedPool.lowestSetBit(LinkedPool.nextPowerOfTwo(size));
	}

	public void createBuffer(int index) {
	}

	/**
	 * Takes the first free entry of the smallest exponent that is at least the requested one,
	 * never below minBits. If none exists up to maxBits, a new block is appended at bufferCount <<
	 * maxBits.
	 */
	public int allocate(int blockSize) {
		int sizeBits = bitsFor(blockSize);
		sizeBits = Math.max(sizeBits, this.minBits);
		int entry;

		int[] table = this.table;
		int size = this.size;
		int r = this.maxBits;

		int bits = sizeBits;
		search: for (;;) {
			if (bits > r) {
				createBuffer(this.bufferCount);
				// Example: maxBits 17 with bufferCount 2 gives offset 262144.
				int value = (1 << r) * this.bufferCount;
				this.bufferCount += 1;
				entry = value | r << 24;
				break;
			}

			for (int i = 0; i < size; i++) {
				entry = table[i];
				if (bits == (entry >> 24)) {
					removeAt(i);
					break search;
				}
			}
			bits++;
		}

		// split a larger entry down to the requested size, keeping the unused halves
		if (sizeBits != (entry >> 24)) {
			int i = entry >> 24;
			int value = entry & 16777215;

			// Each step frees the upper half. Splitting (10, 0) down to 8 pushes (9, 512) and (8,
			// 256), then returns (8, 0).
			while (i > sizeBits) {
				i--;
				push(i, value + (1 << i));
			}
			entry = i << 24 | value;
		}
		return entry;
	}

	// Frees an entry, merging it with its free partner entry where possible
	public void release(int p) {
		int bits = p >> 24;
		int value = p & 0xFFFFFF;
		int mask = 1 << bits;

		// The partner differs only in bit `bits` of the offset, so (8, 256) pairs with (8, 0).
		p = bits << 24 | (value ^ mask);

		int i = -1;
		int[] table = this.table;
		int size = this.size;
		for (int m = 0; m < size; m++) {
			if (table[m] == p) {
				i = m;
				break;
			}
		}
		// Top-size blocks are whole buffers and are never merged.
		if (i == -1 || bits >= this.maxBits) {
			push(bits, value);
		} else {
			removeAt(i);
			// The merged block starts at the lower offset with exponent + 1. It is freed
			// recursively, so merges cascade upward.
			release((bits + 1 << 24 | value & (mask ^ 0xFFFFFFFF)));
		}
	}
}
