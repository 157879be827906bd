/*
 * Open-addressing hash map over parallel key and value arrays. Capacity, count and growth come
 * from ResizableTable through ensureCapacity and onResize. Collisions probe by stepping half slots
 * around the table.
 */
package net.brinevio.buka.game;

public final class HashMapTable extends ResizableTable {

	private Object[] keys;
	private Object[] values;

	public HashMapTable() { this(16); }

	public HashMapTable(int initialCapacity) {
		super(initialCapacity);
		keys = new Object[capacity];
		values = new Object[capacity];
	}

	private int nextIndex(int index) {
		return (index + half) % capacity;
	}

	private int hashSlot(Object x) {
		return (x.hashCode() & 0x7fffffff) % keys.length;
	}

	/**
	 * Returns the slot holding key, or -(empty slot)-1 when it is absent, so both outcomes fit one
	 * int; put recovers the insert slot with -index-1.
	 */
	private int findSlot(Object key) {
		int index = hashSlot(key);
		while (keys[index] != null) {
			if (keys[index].equals(key)) {
				return index;
			} else {
				index = nextIndex(index);
			}
		}
		return -index-1;
	}

	public final Object get(Object key) {
		int index = findSlot(key);
		return (index >= 0) ? values[index] : null;
	}

	public final Object put(Object key, Object value) {

		// Growth comes before the probe because onResize moves every key, which would make a slot
		// found earlier stale.
		ensureCapacity(count + 1);
		int index = findSlot(key);
		if (index >= 0) {
			Object oldValue = values[index];
			values[index] = value;
			return oldValue;
		}
		count++;
		index = -index-1;
		keys[index] = key;
		values[index] = value;
		return null;
	}

	@Override
	protected final void onResize( int oldCapacity, int newCapacity) {
		// keys is replaced before rehashing because hashSlot reduces modulo keys.length.
		Object[] oldKeys = keys, oldValues = values;
		keys = new Object[newCapacity];
		values = new Object[newCapacity];
		for (int i = 0; i < oldCapacity; ++i) {
			if (oldKeys[i] != null) {
				Object key = oldKeys[i];
				Object value = oldValues[i];

				int index = hashSlot(key);
				while (keys[index] != null) {
					index = nextIndex(index);
				}

				keys[index] = key;
				values[index] = value;
			}
		}
	}

}
