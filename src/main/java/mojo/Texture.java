/*
 * Wraps a GL texture object: its target, its size, and a TextureHandle that owns the GL name and
 * is passed to Platform.registerCleanup. Parameter setters cache the last value and bind the
 * texture on unit 1 before changing GL state. upload binds the texture and writes a bitmap at the
 * origin of level 0. release and isReleased work through the handle, whose zero name marks it as
 * released.
 */
package mojo;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

public final class Texture
{
    int target;
    int id;
    int width;
    int height;
    /**
     * Also given to the cleanup registration; its handle field is the GL name, set to 0 once
     * released.
     */
    final TextureHandle handle;
    private int wrapS;
    private int wrapT;
    private int minFilter;
    private int magFilter;
    
    Texture() {
        this.handle = new TextureHandle();
        Platform.registerCleanup(this, this.handle);
        // The setters compare against these cached values, so they must match the real GL state.
        this.wrapS = GL10.GL_CLAMP_TO_EDGE;
        this.wrapT = GL10.GL_CLAMP_TO_EDGE;
        this.minFilter = GL10.GL_LINEAR;
        this.magFilter = GL10.GL_LINEAR;
    }
    
    public final void release() {
        this.handle.release();
    }
    
    public final int getWidth() {
        return this.width;
    }
    
    public final int getHeight() {
        return this.height;
    }
    
    public final boolean isReleased() {
        return this.handle.handle == 0;
    }
    
    public final void setWrapS(final int wrapS) {
        // GL is called only when the value changes.
        if (this.wrapS != wrapS) {
            this.wrapS = wrapS;
            // glTexParameteri acts on the texture bound to the active unit, so the texture must be
            // bound first.
            this.bind();
            GlHolder.gl.glTexParameteri(this.target, GL10.GL_TEXTURE_WRAP_S, wrapS);
        }
    }
    
    public final void setWrapT(final int wrapT) {
        if (this.wrapT != wrapT) {
            this.wrapT = wrapT;
            this.bind();
            GlHolder.gl.glTexParameteri(this.target, GL10.GL_TEXTURE_WRAP_T, wrapT);
        }
    }
    
    public final void setMinFilter(final int minFilter) {
        if (this.minFilter != minFilter) {
            this.minFilter = minFilter;
            this.bind();
            GlHolder.gl.glTexParameteri(this.target, GL10.GL_TEXTURE_MIN_FILTER, minFilter);
        }
    }
    
    public final void setMagFilter(final int magFilter) {
        if (this.magFilter != magFilter) {
            this.magFilter = magFilter;
            this.bind();
            GlHolder.gl.glTexParameteri(this.target, GL10.GL_TEXTURE_MAG_FILTER, magFilter);
        }
    }
    
    final void upload(final Bitmap bitmap) {
        bitmap.getWidth();
        bitmap.getHeight();
        this.bind();
        // texSubImage2D allocates no storage, so level 0 must already exist and be at least as
        // large as the bitmap.
        GLUtils.texSubImage2D(this.target, 0, 0, 0, bitmap);
    }
    
    final void bind() {
        // Binding always happens on unit 1.
        GlHelper.setActiveTexture(GL10.GL_TEXTURE1);
        GlHolder.gl.glBindTexture(this.target, this.handle.handle);
    }
    
    @Override
    public final int hashCode() {
        // Equal to the GL name, so it becomes 0 after release.
        return this.handle.handle;
    }
}
