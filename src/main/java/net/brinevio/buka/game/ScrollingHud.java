/*
 * A rock that neither spins nor collides (kind 0, wanting nothing) and adds 285 to a scroll offset
 * on each render.
 */
package net.brinevio.buka.game;

public final class ScrollingHud extends Rock {
	private int scrollOffset;

	@Override
	public final void init() {
		super.init( );
		angularSpeed = 0;
		setCollision(0, 0);
	}

	@Override
	public final void render() {
		super.render( );
		// Grows by 285 every frame.
		scrollOffset += 285;
	}
}
