package net.brinevio.buka.game;

import mojo.Section;

public class GameObject extends Section {
	int minX;

	int minY;

	int gridIndex;

	int maxX;

	int maxY;

	int flags;

	int slot;

	int gridLevel;

	int pairSlot;

	/**
	 * Registry entries act as prototypes that newCopy duplicates.
	 */
	public static GameObject create(int e) {
		return ((GameObject) ObjectRegistry.get(e)).newCopy( );
	}

	public void init() {
		// to be overridden
	}

	/**
	 * Keeps the kind flags but starts the copy at zero position, size and slot.
	 */
	protected void copyTo(GameObject e) {
		e.flags = flags;
		e.minX = 0;
		e.minY = 0;
		e.gridIndex = 0;
		e.maxX = 0;
		e.slot = 0;
		e.maxY = 0;
		e.clearListener( );
	}

	public void tick() {}

	/**
	 * The low 16 bits hold the kind and the rest the kinds it wants, so kind must fit in 16 bits.
	 * setCollision(5, 2) gives 0x20005, kind 5.
	 */
	public final void setCollision(int kind, int wants) {
		flags = (wants << 16) | kind;
	}

	protected GameObject newInstance() {
		return null; // to be overridden
	}

	public GameObject newCopy() {
		return null; // to be overridden
	}

	public void render() {
	}

	/**
	 * Message 1 is an add to the level, 2 a removal and 3 a collision; each also reaches the
	 * listeners as an event.
	 */
	public void onMessage(int type, Object data) {
		dispatchEvent(type, data);
	}

	public final boolean isActive() {
		return slot != 0;
	}

	public final int getKind() {
		return flags & 0xFFFF;
	}
};
