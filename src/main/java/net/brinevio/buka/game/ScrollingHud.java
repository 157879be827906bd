package net.brinevio.buka.game;

public final class ScrollingHud extends Sprite3 {
	private int scrollOffset;

	@Override
	public final void init() {
		super.init( );
		angularSpeed = 0;
		setPackedValue(0, 0);
	}

	@Override
	public final void render() {
		super.render( );
		// Grows by 285 every frame. The child is re-added on each render with the new offset.
		scrollOffset += 285;

		container.setMode(1);
		child.setOffset(scrollOffset);
		container.addChild(child);
	}
}
