package mojo;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL texture whose name is kept in handle. The handle is registered with
 * Platform.registerCleanup alongside this object.
 */
public final class Texture
{
    int target;
    int id;
    int width;
    int height;
    final TextureHandle handle;
    private int wrapS;
    private int wrapT;
    private int minFilter;
    private int magFilter;
    
    Texture() {
        this.handle = new TextureHandle();
        Platform.registerCleanup(this, this.handle);
        // 33071 is GL_CLAMP_TO_EDGE and 9729 is GL_LINEAR. The setters compare against these
        // cached values, so they must match the real GL state.
        this.wrapS = 33071;
        this.wrapT = 33071;
        this.minFilter = 9729;
        this.magFilter = 9729;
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
        // GL is called only when the value changes. 10242, 10243, 10241 and 10240 are
        // GL_TEXTURE_WRAP_S, GL_TEXTURE_WRAP_T, GL_TEXTURE_MIN_FILTER and GL_TEXTURE_MAG_FILTER.
        if (this.wrapS != wrapS) {
            this.wrapS = wrapS;
            this.bind();
            GlHolder.gl.glTexParameteri(this.target, 10242, wrapS);
        }
    }
    
    public final void setWrapT(final int wrapT) {
        if (this.wrapT != wrapT) {
            this.wrapT = wrapT;
            this.bind();
            GlHolder.gl.glTexParameteri(this.target, 10243, wrapT);
        }
    }
    
    public final void setMinFilter(final int minFilter) {
        if (this.minFilter != minFilter) {
            this.minFilter = minFilter;
            this.bind();
            GlHolder.gl.glTexParameteri(this.target, 10241, minFilter);
        }
    }
    
    public final void setMagFilter(final int magFilter) {
        if (this.magFilter != magFilter) {
            this.magFilter = magFilter;
            this.bind();
            GlHolder.gl.glTexParameteri(this.target, 10240, magFilter);
        }
    }
    
    final void upload(final Bitmap bitmap) {
        // Writes into the top-left region, so the texture must already be at least the size of the
        // bitmap.
        bitmap.getWidth();
        bitmap.getHeight();
        this.bind();
        GLUtils.texSubImage2D(this.target, 0, 0, 0, bitmap);
    }
    
    final void bind() {
        final GL10 gl = GlHolder.gl;
        // 33985 is GL_TEXTURE1, so binding always happens on unit 1.
        GlHelper.setActiveTexture(33985);
        gl.glBindTexture(this.target, this.handle.handle);
    }
    
    @Override
    public final int hashCode() {
        // This is the GL name, which becomes 0 after release.
        return this.handle.handle;
    }
}
