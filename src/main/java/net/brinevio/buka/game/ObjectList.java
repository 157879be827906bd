/*
 * Growable array of objects, appended with add and read by index.
 */
package net.brinevio.buka.game;

import mojo.Platform;

public final class ObjectList  {

	private Object[] elements;
	private int size;

	public ObjectList() { this(16); }

	public ObjectList(int initialCapacity) {
		elements = new Object[initialCapacity];
	}

	public final int size() { return size; }

	public final Object get(int index) {
		return elements[index];
	}

	public final void add(Object value) {
		// At least one slot always stays free; growing from length 16 at size 15 gives length 34.
		if (size+1 >= elements.length) {
			Object[] e = new Object[Math.max(size+1, size * 2+4)];
			Platform.copyObjects( elements, 0, e, 0, size);
			elements = e;
		}
		elements[size++] = value;
	}

}
