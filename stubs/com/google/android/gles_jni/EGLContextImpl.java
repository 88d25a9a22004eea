/*
 * Stand-in for the platform's EGLContextImpl, on the test class path ahead of android-all: EGL10's
 * constants build one, and the real one loads native GL. Its GL is the stand-in GL10 of
 * javax.microedition.khronos.egl.EGLContext.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long context) {
        mEGLContext = context;
    }

    @Override
    public GL getGL() {
        // Every context shares GL_INSTANCE, whereas the platform's GL calls native code.
        return GL_INSTANCE;
    }
}
