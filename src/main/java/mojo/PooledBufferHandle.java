package mojo;

final class PooledBufferHandle extends GlResource {
	int slot;

	@Override
	public final void release() {
		// Slot zero means released, and clearing it makes a repeated release harmless.
		if (slot != 0) {
			BufferManager.instance.release(slot);
			slot = 0;
		}

	}
}
