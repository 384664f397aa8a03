/*
 * GLSurfaceView that acts as its own renderer, drawing only on request in an OpenGL ES 2.0 context
 * and passing surface events to overridable hooks. onSurfaceCreated resets readiness and calls
 * onMySurfaceCreated. onSurfaceChanged accepts a size only if it matches whRatio, then records it
 * and calls onMySurfaceChanged. onDrawFrame skips its first call, then draws through checkGlError
 * and, while capturePending is set, reads the frame into a bitmap for the listener. logInfo
 * collects a trace that goes to CrashReporter with any reported error.
 */
package app.collage.gl;

import static app.log.AppLog.debugWithTag;
import static app.log.AppLog.errorWithTag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import app.collage.gl.listener.GlListener;
import app.collage.operation.Operation;
import app.collage.overlay.Background;
import app.render.ui.DrawableOverlay;
import app.gl.shader.OpenGLUtils;
import app.util2.CrashReporter;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CmGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	protected static final String TAG = "CmGLSV";

	protected GlListener listener;

	public CmGLSurfaceView(Context context, GlListener listener, StringBuilder logInfo)
	{
		super(context);
		this.logInfo = logInfo;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if(windowManager != null) {
			Display display = windowManager.getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			screenWidth = displayMetrics.widthPixels;
			screenHeight = displayMetrics.heightPixels;
		}
		else {
			final int defaultBitmapSize = 512;
			screenWidth = defaultBitmapSize;
			screenHeight = defaultBitmapSize;
		}
		setupGl();
		this.listener = listener;
		// Handle size is 3 dp in pixels, e.g. 9 at a display density of 3.0.
		handleSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
		whRatio = 1;
		glErrorReported = false;
	}

	protected StringBuilder logInfo;
	protected Background background;
	protected int screenWidth;
	protected int screenHeight;
	protected float surfaceWidth;
	protected float surfaceHeight;
	protected float splitV;
	/**
	 * Target width-to-height ratio checked by isSizeAcceptable; 1 by default.
	 */
	protected float whRatio;
	/**
	 * Set by onImageReady and cleared in onSurfaceChanged; while set, onDrawFrame draws nothing.
	 */
	private boolean frameCaptured;
	/**
	 * Latched: once a size passes isSizeAcceptable, later sizes are not checked.
	 */
	private boolean sizeMatched;
	protected int handleSizePx;
	/**
	 * Private and set to false only in the constructor, so checkGlError reports at most one error
	 * per view.
	 */
	private boolean glErrorReported;
	protected String glRenderer;
	/**
	 * False after each onSurfaceCreated until onDrawFrame has run once.
	 */
	protected boolean glInitialized;
	/**
	 * Set only once onSurfaceChanged accepts a size; onDrawFrame draws nothing until then.
	 */
	protected boolean surfaceReady;
	protected boolean capturePending;
	protected DrawableOverlay currentOverlay;
	public static int screenMatchedRatio;
	protected void onMyPause()
	{
	}

	public String getGlRenderer()
	{
		return glRenderer;
	}

	public StringBuilder getLogInfo()
	{
		return logInfo;
	}

	public float getSplitV()
	{
		return splitV;
	}

	protected void logError(Exception exception)
	{
		logInfo.append(" Message:").append(exception.getMessage());
		// The accumulated trace goes out as a message ahead of the exception.
		CrashReporter.logMessage(logInfo.toString());
		CrashReporter.reportException(exception);
	}

	protected void onImageReady(Bitmap image)
	{
		// Clearing capturePending and setting frameCaptured stops drawing until the next
		// onSurfaceChanged.
		capturePending = false;
		frameCaptured = true;
		listener.onImageCaptured(image);
	}

	public void requestCapture(boolean isPboRender)
	{
		// isPboRender is not used here; the next drawn frame sees the flag and captureFrame reads
		// it.
		capturePending = true;
		requestRender();
	}

	private void applyOperations(Operation... operations)
	{
		// Runs on the GL thread; progress is hidden even when there is no current overlay,
		// matching the show in setOperation.
		if(currentOverlay != null && operations != null) {
			currentOverlay.setOperations(operations);
			requestRender();
		}
		listener.hideProgress();
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		// The first frame after surface creation only notifies the listener and draws nothing.
		if(!glInitialized) {
			logInfo.append(" onDrawFrame() !isInit");
			listener.onFirstFrame();
			glInitialized = true;
			return;
		}
		if(surfaceReady) {
			if(!frameCaptured) {
				checkGlError();
				captureFrame();
			}
		}
	}

	@Override
	public void onPause()
	{
		debugWithTag(TAG, "onPause()");
		logInfo.append(" onPause()");
		// The subclass hook runs before GLSurfaceView pauses its GL thread.
		onMyPause();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		debugWithTag(TAG, "onResume()");
		logInfo.append(" onResume()");
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		String text = " CmGLSV.onSurfaceChanged width:" + width + " height:" + height + " whRatio:" + whRatio;
		debugWithTag(TAG, text);
		logInfo.append(text);
		// Cleared before the size check, so an earlier capture no longer blocks drawing after any
		// resize.
		frameCaptured = false;
		// A rejected size leaves surfaceReady false, so no frames are drawn until an accepted size
		// arrives.
		if(!isSizeAcceptable(whRatio, width, height)) {
			debugWithTag(TAG, "not perfect size, return.");
			return;
		}
		logInfo.append(" onSurfaceChanged() width/height:").append(width).append("/").append(height);
		// Compared against the previous size before it is overwritten; the hook gets the result,
		// and the listener hears it after the viewport is set.
		boolean sizeChanged = surfaceWidth != width || surfaceHeight != height;
		surfaceWidth = width;
		surfaceHeight = height;
		// An exception from the hook is logged, but the surface is still marked ready.
		try {
			onMySurfaceChanged(sizeChanged);
		}
		catch(Exception e) {
			e.printStackTrace();
			logError(e);
		}
		surfaceReady = true;
		GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);
		requestRender();
		listener.onSurfaceChanged(sizeChanged);
	}

	protected void onMySurfaceChanged(boolean sizeChanged)
	{
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		listener.showProgress();
		glRenderer = gl.glGetString(GL10.GL_RENDERER);
		debugWithTag(TAG, "CmGLSV.onSurfaceCreated() glRenderer:" + glRenderer);
		OpenGLUtils.queryMaxTextureSize();
		logInfo.append(" CmGLSV.onSurfaceCreated() glRenderer:").append(glRenderer);
		logInfo.append(" CmGLSV.onSurfaceCreated() maxTextureSize:").append(screenMatchedRatio);
		logInfo.append(" threadName:").append(Thread.currentThread().getName());
		// Reset on every surface creation, so the first frame is skipped again and drawing waits
		// for onSurfaceChanged.
		glInitialized = false;
		surfaceReady = false;
		try {
			onMySurfaceCreated();
		}
		catch(Exception e) {
			e.printStackTrace();
			logError(e);
		}
	}

	protected void onMySurfaceCreated()
	{
		// Turn on backface culling
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		// Turn off depth testing
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		// Enable blending for combining colors when there is transparency
		GLES20.glEnable(GLES20.GL_BLEND);
		// Standard alpha blending, so overlays with transparency combine with what is already
		// drawn.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// A subclass may create its own background before calling this; only a missing one is
		// replaced with a plain Background.
		if(background == null) {
			background = new Background();
		}
		background.initGl();
	}

	protected void captureFrame()
	{
		// Reads the whole surface in the same frame it was drawn; readBitmap can return null,
		// which is passed to onImageReady as is.
		if(capturePending) {
			int width = (int) surfaceWidth;
			int height = (int) surfaceHeight;
			onImageReady(readBitmap(0, 0, width, height));
		}
	}

	public void setOperation(Operation... operations)
	{
		debugWithTag(TAG, " setOperation: ");
		logInfo.append(" setOperation() ");
		// The indicator is hidden by applyOperations on the GL thread.
		listener.showProgress();
		queueEvent(() -> applyOperations(operations));
	}

	public void setSplitV(float splitProportion)
	{
		splitV = splitProportion;
	}

	public void setWhRatio(float wh)
	{
		whRatio = wh;
	}

	protected Bitmap readBitmap(int x, int y, int w, int h) throws OutOfMemoryError
	{
		// One int per pixel, so a 1080 by 1920 read needs 2,073,600 ints; an OutOfMemoryError from
		// that is not caught here.
		int[] pixels = new int[w * h];
		IntBuffer intBuffer = IntBuffer.wrap(pixels);
		intBuffer.position(0);
		Bitmap bitmap = null;
		try {
			GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);

			// swap the red and blue channels (RGBA -> ARGB)
			for(int fromV = 0; fromV < h; fromV++) {
				for(int fromH = 0; fromH < w; fromH++) {
					int pixelIndex = fromV * w + fromH;
					int currentPixel = pixels[pixelIndex];
					// Keeps alpha and green and exchanges the low and third bytes, e.g. 0x11223344
					// becomes 0x11443322.
					pixels[pixelIndex] = (currentPixel & 0xFF00FF00) | ((currentPixel << 16) & 0x00FF0000) | ((currentPixel >> 16) & 0x000000FF);
				}
			}
			Bitmap tmp = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
			// GL rows start at the bottom, so flip vertically
			Matrix matrix = new Matrix();
			matrix.preScale(1, -1);
			Bitmap shareBitmap = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), matrix, false);
			// The unflipped copy is recycled once the flipped bitmap exists; a GLException makes
			// the method return null instead.
			tmp.recycle();
			bitmap = shareBitmap;
		}
		catch(GLException ignored) {
		}
		return bitmap;
	}

	protected void checkGlError()
	{
		// The base version only checks glGetError; subclasses draw before calling it.
		int error = GLES20.glGetError();
		if(error != GLES20.GL_NO_ERROR && !glErrorReported) {
			String simpleName = getClass().getName();
			String errorText = simpleName + " onDrawFrame glError " + error;
			logInfo.append(errorText);
			errorWithTag(TAG, errorText);
			CrashReporter.logMessage(logInfo.toString());
			CrashReporter.reportException(new RuntimeException(errorText));
			glErrorReported = true;
		}
	}

	protected void setupGl()
	{
		// Initialize GLES 2.0
		setEGLContextClientVersion(2);
		// 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		setEGLConfigChooser(8, 8, 8, 8, 16, 8);
		setRenderer(this);
		// Frames are drawn only when requestRender is called or the surface changes.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	private boolean isSizeAcceptable(float _whRatio, int _width, int _height)
	{
		// For example, whRatio 1 with 1080 by 1080 gives a difference of 0 and passes, while 1080
		// by 1920 gives 0.4375 and fails the 0.02 tolerance.
		if(!sizeMatched) {
			double whDelta = 0.02;
			sizeMatched = Math.abs(_whRatio - (_width / (float) _height)) <= whDelta;
		}
		return sizeMatched;
	}
}
