// Host stand-in: EGLContext without the native EGL; getEGL() is the recording stand-in of GlStandIn.
package stubs;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGLContext;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EGLContext.class)
public class ShadowEGLContext {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static EGL getEGL() {
        return GlStandIn.egl();
    }
}
