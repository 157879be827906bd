package net.brinevio.buka.game;

public final class ObjectPool {
	private GameObject cached;

	/**
	 * Holds at most one spare. copyTo runs on reused and new instances alike.
	 */
	public final GameObject obtain(GameObject e) {
		// reuse the cached instance if there is one
		GameObject copy = cached;
		if (copy != null) {
			cached = null;
		} else {
			copy = e.newInstance( );
		}
		e.copyTo(copy);
		return copy;
	}
}
