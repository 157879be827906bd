package net.brinevio.buka.game;

public final class ObjectPool {
	private GameObject cached;

	/**
	 * Holds at most one spare. copyTo runs on reused and new instances alike.
	 */
	public final GameObject obtain(GameObject e) {
		// reuse the cached instance if there is one
		GameObject e2 = cached;
		if (e2 != null) {
			cached = null;
		} else {
			e2 = e.newInstance( );
		}
		e.copyTo(e2);
		return e2;
	}
}
