package app.media.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * A window surface on an encoder's input surface, with a GLES 2 context that shares its objects
 * with the context current on the creating thread (if any), so frames drawn from that thread's
 * textures can be rendered into the encoder.
 */
public class EglSurface {
    /** EGL_RECORDABLE_ANDROID: the config can feed a video encoder. */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay display;
    private EGLContext context;
    private EGLSurface surface;

    public EglSurface(Surface inputSurface) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] configAttributes = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, count, 0);
        EGLContext shared = EGL14.eglGetCurrentContext();
        if (shared == null) {
            shared = EGL14.EGL_NO_CONTEXT;
        }
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, configs[0], shared, contextAttributes, 0);
        int[] surfaceAttributes = {EGL14.EGL_NONE};
        surface = EGL14.eglCreateWindowSurface(display, configs[0], inputSurface, surfaceAttributes, 0);
    }

    public boolean makeCurrent() {
        return EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(display, surface);
    }

    /** The frame's time for the encoder, in nanoseconds. */
    public void setPresentationTime(long nsecs) {
        EGLExt.eglPresentationTimeANDROID(display, surface, nsecs);
    }

    /** Destroys the surface and the context; the encoder's Surface belongs to the encoder. */
    public void release() {
        if (display != null) {
            if (context.equals(EGL14.eglGetCurrentContext())) {
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            }
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            display = null;
        }
    }
}
