// Host stand-in for the renderer (EGL 1.0, OpenGL ES 1.1): draws no pixels, records each frame; see the class comment.
package stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Host stand-in for the renderer: EGL 1.0 and OpenGL ES 1.1 that draw no pixels. It hands out
 * increasing names, answers 0/false/null, and records per frame (ended by eglSwapBuffers) the draw
 * calls and the textures they used. lastFrame() describes the last finished frame.
 */
public final class GlStandIn implements InvocationHandler {
    private static final Map<Integer, String> sizes = new LinkedHashMap<>();
    private static Map<Integer, String> used = new LinkedHashMap<>();
    private static int draws;
    private static int names;
    private static int bound;
    private static String lastFrame = "no frame";
    private static GL gl;

    static EGL10 egl() {
        return (EGL10) proxy(EGL10.class);
    }

    private static Object proxy(Class<?>... types) {
        return Proxy.newProxyInstance(GlStandIn.class.getClassLoader(), types, new GlStandIn());
    }

    /** "draws=N textures=name:WxH,...": what the last frame drew. */
    public static String lastFrame() {
        return lastFrame;
    }

    @Override
    public Object invoke(Object self, Method method, Object[] a) {
        switch (method.getName()) {
            case "eglGetDisplay":
                return new EGLDisplay() {};
            case "eglChooseConfig":
                ((EGLConfig[]) a[2])[0] = new EGLConfig() {};
                ((int[]) a[4])[0] = 1;
                return true;
            case "eglCreateContext":
                if (gl == null) {
                    gl = (GL) proxy(GL10.class, GL11.class, GL11Ext.class);
                }
                return new EGLContext() {
                    @Override
                    public GL getGL() {
                        return gl;
                    }
                };
            case "eglCreateWindowSurface":
                return new EGLSurface() {};
            case "eglGetError":
                return EGL10.EGL_SUCCESS;
            case "eglSwapBuffers":
                lastFrame = "draws=" + draws + " textures=" + String.join(",", used.values());
                draws = 0;
                used = new LinkedHashMap<>();
                return true;
            case "glGenTextures":
            case "glGenBuffers":
                for (int i = 0; i < (Integer) a[0]; i++) {
                    ((int[]) a[1])[(Integer) a[2] + i] = ++names;
                }
                return null;
            case "glBindTexture":
                bound = (Integer) a[1];
                return null;
            case "glTexImage2D":
                sizes.put(bound, bound + ":" + a[3] + "x" + a[4]);
                return null;
            case "glDrawArrays":
            case "glDrawElements":
                draws++;
                if (bound != 0) {
                    used.put(bound, sizes.get(bound));
                }
                return null;
            case "glDisable":
                if ((Integer) a[0] == GL10.GL_TEXTURE_2D) {
                    bound = 0;
                }
                return null;
        }
        final Class<?> type = method.getReturnType();
        return type == boolean.class ? false : type == int.class ? 0 : null;
    }
}
