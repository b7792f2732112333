/*
 * Stand-in for the GPU's EGL driver (android-all's com.google.android.gles_jni.EGLImpl, whose methods are native), for
 * runs and tests only (test scope). javax.microedition.khronos.egl.EGLContext.getEGL() makes one EGLImpl; Robolectric
 * never loads javax.* classes in its sandbox, so no shadow reaches it, and this class, first on the test class path,
 * takes the driver's place. It stands for one display with one RGBA8888 config whose pbuffer limit is a phone's
 * (4096 x 4096), as BeastCropView.getMaxTextureSize reads it; it has no surfaces or contexts to render into (creating
 * one answers EGL_NO_SURFACE / EGL_NO_CONTEXT with EGL_BAD_ALLOC).
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Answers EGL10 calls without a GPU driver, with one display and one fixed config whose attributes
 * come from attribute, while every context or surface creation fails with EGL_BAD_ALLOC where a
 * device driver would create one. All calls share the initialized count and a single error code,
 * which is kept for the whole instance rather than per thread as EGL keeps it.
 */
public class EGLImpl implements EGL10 {

    private static final int MAX_PBUFFER_SIZE = 4096;
    private static final EGLDisplay DISPLAY = new EGLDisplayImpl(1);
    private static final EGLConfig CONFIG = new EGLConfig() { };

    /** Android's EGL counts eglInitialize calls: the display stays initialized until as many eglTerminate calls. */
    private int initialized;
    private int error = EGL_SUCCESS;

    @Override
    public synchronized EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return nativeDisplay == EGL_DEFAULT_DISPLAY ? DISPLAY : EGL_NO_DISPLAY;
    }

    @Override
    public synchronized boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (!DISPLAY.equals(display)) return fail(EGL_BAD_DISPLAY);
        initialized++;
        if (majorMinor != null) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return ok();
    }

    @Override
    public synchronized boolean eglTerminate(EGLDisplay display) {
        if (!DISPLAY.equals(display)) return fail(EGL_BAD_DISPLAY);
        if (initialized > 0) initialized--;
        return ok();
    }

    @Override
    public synchronized boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        if (!DISPLAY.equals(display)) return fail(EGL_BAD_DISPLAY);
        if (initialized == 0) return fail(EGL_NOT_INITIALIZED);
        if (numConfig == null) return fail(EGL_BAD_PARAMETER);
        numConfig[0] = configs == null ? 1 : Math.min(1, configSize);
        if (configs != null && configSize > 0) configs[0] = CONFIG;
        return ok();
    }

    @Override
    public synchronized boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        if (!DISPLAY.equals(display)) return fail(EGL_BAD_DISPLAY);
        if (initialized == 0) return fail(EGL_NOT_INITIALIZED);
        boolean matches = true;
        // Every requested attribute is treated as a minimum, whereas EGL matches some exactly
        // (EGL_CONFIG_ID, for example) and EGL_SURFACE_TYPE as a bit mask.
        for (int i = 0; attribList != null && i + 1 < attribList.length && attribList[i] != EGL_NONE; i += 2) {
            Integer have = attribute(attribList[i]);
            if (have == null) return fail(EGL_BAD_ATTRIBUTE);
            if (attribList[i + 1] != EGL_DONT_CARE && have < attribList[i + 1]) matches = false;
        }
        if (numConfig != null) numConfig[0] = matches ? (configs == null ? 1 : Math.min(1, configSize)) : 0;
        if (matches && configs != null && configSize > 0) configs[0] = CONFIG;
        return ok();
    }

    @Override
    public synchronized boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        if (!DISPLAY.equals(display)) return fail(EGL_BAD_DISPLAY);
        if (initialized == 0) return fail(EGL_NOT_INITIALIZED);
        if (config != CONFIG) return fail(EGL_BAD_CONFIG);
        Integer v = attribute(attribute);
        if (v == null) return fail(EGL_BAD_ATTRIBUTE);
        value[0] = v;
        return ok();
    }

    /** The one config's attributes; null for an attribute EGL 1.0 does not know. */
    private static Integer attribute(int attribute) {
        switch (attribute) {
            case EGL_MAX_PBUFFER_WIDTH:
            case EGL_MAX_PBUFFER_HEIGHT: return MAX_PBUFFER_SIZE;
            case EGL_MAX_PBUFFER_PIXELS: return MAX_PBUFFER_SIZE * MAX_PBUFFER_SIZE;
            case EGL_RED_SIZE:
            case EGL_GREEN_SIZE:
            case EGL_BLUE_SIZE:
            case EGL_ALPHA_SIZE: return 8;
            case EGL_BUFFER_SIZE: return 32;
            case EGL_DEPTH_SIZE: return 24;
            case EGL_STENCIL_SIZE: return 8;
            case EGL_CONFIG_ID: return 1;
            case EGL_CONFIG_CAVEAT: return EGL_NONE;
            case EGL_SURFACE_TYPE: return EGL_WINDOW_BIT | EGL_PBUFFER_BIT;
            case EGL_LEVEL:
            case EGL_NATIVE_RENDERABLE:
            case EGL_NATIVE_VISUAL_ID:
            case EGL_NATIVE_VISUAL_TYPE:
            case EGL_SAMPLES:
            case EGL_SAMPLE_BUFFERS:
            case EGL_TRANSPARENT_BLUE_VALUE:
            case EGL_TRANSPARENT_GREEN_VALUE:
            case EGL_TRANSPARENT_RED_VALUE: return 0;
            case EGL_TRANSPARENT_TYPE: return EGL_NONE;
            default: return null;
        }
    }

    @Override
    public synchronized EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
        // This always fails, where a device driver would return a new context, and the three
        // surface creators below fail the same way.
        fail(EGL_BAD_ALLOC);
        return EGL_NO_CONTEXT;
    }

    @Override
    public synchronized EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
        fail(EGL_BAD_ALLOC);
        return EGL_NO_SURFACE;
    }

    @Override
    public synchronized EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) {
        fail(EGL_BAD_ALLOC);
        return EGL_NO_SURFACE;
    }

    @Override
    public synchronized EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
        fail(EGL_BAD_ALLOC);
        return EGL_NO_SURFACE;
    }

    @Override
    public synchronized boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return fail(EGL_BAD_CONTEXT); }

    @Override
    public synchronized boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return fail(EGL_BAD_SURFACE); }

    @Override
    public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        return context == EGL_NO_CONTEXT && draw == EGL_NO_SURFACE && read == EGL_NO_SURFACE ? ok() : fail(EGL_BAD_CONTEXT);
    }

    @Override
    public synchronized EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }

    @Override
    public synchronized EGLDisplay eglGetCurrentDisplay() { return EGL_NO_DISPLAY; }

    @Override
    public synchronized EGLSurface eglGetCurrentSurface(int readdraw) { return EGL_NO_SURFACE; }

    @Override
    public synchronized boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return fail(EGL_BAD_CONTEXT); }

    @Override
    public synchronized boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return fail(EGL_BAD_SURFACE); }

    @Override
    public synchronized String eglQueryString(EGLDisplay display, int name) {
        switch (name) {
            case EGL_VENDOR: return "stand-in";
            case EGL_VERSION: return "1.4 stand-in";
            case EGL_EXTENSIONS: return "";
            default:
                fail(EGL_BAD_PARAMETER);
                return null;
        }
    }

    @Override
    public synchronized boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return fail(EGL_BAD_SURFACE); }

    @Override
    public synchronized boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) { return fail(EGL_BAD_SURFACE); }

    @Override
    public synchronized boolean eglReleaseThread() { return ok(); }

    @Override
    public synchronized boolean eglWaitGL() { return ok(); }

    @Override
    public synchronized boolean eglWaitNative(int engine, Object bindTarget) { return ok(); }

    @Override
    public synchronized int eglGetError() {
        int e = error;
        error = EGL_SUCCESS;
        return e;
    }

    private boolean ok() {
        error = EGL_SUCCESS;
        return true;
    }

    private boolean fail(int code) {
        error = code;
        return false;
    }
}
