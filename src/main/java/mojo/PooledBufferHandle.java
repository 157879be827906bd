package mojo;

final class PooledBufferHandle extends GlResource {
	int code;

	@Override
	public final void release() {
		// Code zero means released, and clearing it makes a repeated release harmless.
		if (code != 0) {
			BufferManager.instance.release(code);
			code = 0;
		}

	}
}
