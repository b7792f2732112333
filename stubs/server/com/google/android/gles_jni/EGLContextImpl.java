/*
 * Stand-in for the GPU driver's EGL context (android-all's com.google.android.gles_jni.EGLContextImpl), for runs and
 * tests only (test scope), beside the stand-in EGLImpl. Loading javax.microedition.khronos.egl.EGL10 makes its
 * EGL_NO_CONTEXT, and android-all's context makes a GLImpl, whose methods and class set-up are native; this one holds
 * the context's handle and a GL with no renderer behind it (there is no GPU to draw with).
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

    private final GL mGLContext = new GL() { };
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return mGLContext;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o != null && getClass() == o.getClass() && mEGLContext == ((EGLContextImpl) o).mEGLContext);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLContext);
    }
}
