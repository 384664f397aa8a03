package app.collage.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.collage.gl.listener.GlListener;
import app.gl.shader.OpenGLUtils;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * GL view that can draw one frame offscreen at any size, share its GL objects with another EGL
 * context, and leave its photo layers to a subclass that loads them itself.
 */
public class BaseGLSurface extends CmGLSurfaceView
{
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

	/** When set, onMySurfaceCreated leaves the photo layers to be loaded elsewhere. */
	protected boolean skipOverlayLoad;

	private EGLContext sharedEglContext;

	public BaseGLSurface(Context context, GlListener listener, StringBuilder logInfo)
	{
		super(context, listener, logInfo);
	}

	/**
	 * Takes effect for the GL context made when the surface is next created.
	 */
	public void setSharedEglContext(EGLContext sharedEglContext)
	{
		this.sharedEglContext = sharedEglContext;
	}

	@Override
	protected void setupGl()
	{
		// The context factory must be set before the renderer.
		setEGLContextFactory(new SharedContextFactory());
		super.setupGl();
	}

	/**
	 * Queued on the GL thread: renderer draws a w x h frame into a framebuffer, whose pixels go to
	 * callback, or null when the framebuffer is incomplete or the bitmap does not fit in memory.
	 */
	protected void renderOffscreen(int w, int h, OffscreenRenderer renderer, OffscreenCallback callback)
	{
		queueEvent(() -> callback.onRendered(drawOffscreen(w, h, renderer)));
	}

	private Bitmap drawOffscreen(int w, int h, OffscreenRenderer renderer)
	{
		int[] framebuffer = new int[1];
		GLES20.glGenFramebuffers(1, framebuffer, 0);
		int textureId = OpenGLUtils.createFboTexture(w, h, framebuffer[0], logInfo);
		Bitmap bitmap = null;
		if(GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) == GLES20.GL_FRAMEBUFFER_COMPLETE) {
			renderer.render(w, h);
			try {
				bitmap = readBitmap(0, 0, w, h);
			}
			catch(OutOfMemoryError e) {
				logInfo.append(" renderOffscreen() OutOfMemoryError ").append(w).append("x").append(h);
			}
		}
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glDeleteFramebuffers(1, framebuffer, 0);
		OpenGLUtils.deleteTexture(textureId);
		GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);
		return bitmap;
	}

	public interface OffscreenRenderer
	{
		void render(int width, int height);
	}

	public interface OffscreenCallback
	{
		void onRendered(Bitmap bitmap);
	}

	/**
	 * GLES 2 contexts that share with sharedEglContext when one is set.
	 */
	private class SharedContextFactory implements EGLContextFactory
	{
		@Override
		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
		{
			int[] attributes = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
			EGLContext shared = sharedEglContext != null ? sharedEglContext : EGL10.EGL_NO_CONTEXT;
			return egl.eglCreateContext(display, config, shared, attributes);
		}

		@Override
		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
		{
			egl.eglDestroyContext(display, context);
		}
	}
}
