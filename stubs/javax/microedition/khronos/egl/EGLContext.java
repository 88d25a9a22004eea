/*
 * Stand-in for the platform's javax.microedition.khronos.egl.EGLContext, on the test class path
 * ahead of android-all: Robolectric has no EGL or GL. getEGL() hands out an EGL10 whose calls
 * succeed, and the contexts that it makes give a GL10 that hands out fresh texture names and does
 * nothing else. eglSwapBuffers waits about one frame (16 ms) and counts it. Nothing is drawn.
 * Robolectric loads javax.* outside its sandbox, so this state is shared by all tests of a JVM.
 */
package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public abstract class EGLContext {
    /** Buffer swaps so far: the frames drawn. */
    public static final AtomicInteger swaps = new AtomicInteger();
    /** While set, each GL10 call is added to it as {name, args...}, a FloatBuffer copied to a float[]. */
    public static volatile List<Object[]> recorder;

    private static final AtomicInteger textureNames = new AtomicInteger();
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, (proxy, method, args) -> egl(method, args));
    public static final GL GL_INSTANCE = (GL) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> gl(method, args));

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();

    /**
     * Methods without a case below return true or null, so calls such as eglGetCurrentContext give
     * null where the platform returns an object.
     */
    private static Object egl(Method method, Object[] args) throws InterruptedException {
        switch (method.getName()) {
            case "eglGetDisplay":
                return new EGLDisplay() {};
            // This ignores the attribute list and the config size and always reports exactly one
            // config, unlike the platform, which matches configs to the attributes.
            case "eglChooseConfig":
                ((EGLConfig[]) args[2])[0] = new EGLConfig() {};
                ((int[]) args[4])[0] = 1;
                return true;
            case "eglCreateContext":
                // Each call makes a new context, and all of them hold handle 1 and share one GL.
                return new EGLContextImpl(1);
            case "eglCreateWindowSurface":
                return new EGLSurface() {};
            case "eglSwapBuffers":
                Thread.sleep(16);
                swaps.incrementAndGet();
                return true;
            default:
                return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
        }
    }

    private static Object gl(Method method, Object[] args) {
        List<Object[]> calls = recorder;
        if (calls != null) {
            Object[] call = new Object[1 + (args == null ? 0 : args.length)];
            call[0] = method.getName();
            for (int i = 1; i < call.length; i++) {
                Object arg = args[i - 1];
                if (arg instanceof FloatBuffer) {
                    FloatBuffer buffer = ((FloatBuffer) arg).duplicate();
                    buffer.rewind();
                    float[] values = new float[buffer.remaining()];
                    buffer.get(values);
                    arg = values;
                }
                call[i] = arg;
            }
            calls.add(call);
        }
        if (method.getName().equals("glGenTextures")) {
            int[] names = (int[]) args[1];
            for (int i = 0; i < (Integer) args[0]; i++) {
                names[(Integer) args[2] + i] = textureNames.incrementAndGet();
            }
        }
        return null;
    }
}
