/*
 * Owns a GL texture name; release deletes it once, deducting size from GlHolder.textureMemory.
 */
package mojo;

final class TextureHandle extends GlResource
{
    int handle;
    int size;
    
    @Override
    public final void release() {
        if (this.handle != 0) {
            GlHolder.textureMemory -= this.size;
            GlHolder.deleteTexture(this.handle);
            this.handle = 0;
        }
    }
}
