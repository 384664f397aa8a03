/*
 * Editor surface that keeps two overlay lists, photo overlays drawn with the background and text
 * and sticker overlays drawn above them, plus a selection, a preview overlay that mirrors the
 * selected overlay's transform, and a drawing layer. checkGlError is overridden as the full draw
 * pass: background and photo overlays, the drawing layer, then text, stickers and the preview,
 * before the GL error check. Touches go to a TouchGestureHandler built with this view as its
 * OverlayListener. Work needing the GL context is queued with queueEvent, while the lists
 * themselves are changed on the caller's thread.
 */
package app.collage.gl;

import static app.log.AppLog.debugWithTag;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.effect.Effect;
import android.net.Uri;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.app.media.camera.effects.gesture.TouchGestureHandler;
import app.collage.gl.listener.GlListener;
import app.collage.operation.Operation;
import app.collage.overlay.DrawingOverlay;
import app.collage.overlay.PhotoOverlay;
import app.collage.overlay.PreviewOverlay;
import app.collage.overlay.StaticOverlay;
import app.collage.overlay.StickerOverlay;
import app.render.ui.DrawableOverlay;
import app.render.ui.EffectableOverlay;
import app.render.ui.TransformImageView;
import app.base2.AppPreferences;
import app.util2.CrashReporter;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseEditorGLSV extends BaseGLSurface implements TouchGestureHandler.OverlayListener<TransformImageView>
{
	private TransformImageView drawingOverlay;
	protected TransformImageView selectedOverlay;
	protected TransformImageView previewOverlay;

	private final TouchGestureHandler<TransformImageView> gestureHandler = new TouchGestureHandler<>(this);

	// gesture flags (bits 0 and 1), cycled by cycleOverlayMode()
	protected int overlayMode = 1;

	/**
	 * Copy-on-write so the GL thread can iterate while the UI thread adds or removes photo
	 * overlays.
	 */
	protected List<TransformImageView> overlays = new CopyOnWriteArrayList<>();

	/**
	 * Order is draw order and hit-test priority, last entry on top; addOverlayFromFile and
	 * addOverlayFiles put PhotoOverlay and StickerOverlay entries here.
	 */
	protected List<TransformImageView> textAndStickerOverlays = new CopyOnWriteArrayList<>();

	/**
	 * Applied by addOverlay to each new overlay and by setEnableOverlayRotate to existing ones.
	 */
	protected boolean rotateEnabled = true;

	public BaseEditorGLSV(Context ctx, GlListener listener, StringBuilder logInfo)
	{
		super(ctx, listener, logInfo);
		// screenWidth and screenHeight come from the super constructor; a zero size falls back to
		// 512 so onViewSizeChanged is not handed a zero size.
		if(screenWidth == 0) {
			screenWidth = 512;
		}
		if(screenHeight == 0) {
			screenHeight = 512;
		}
	}

	/**
	 * Runs on the GL thread after addOverlay has already listed the overlay; it is sized to the
	 * current surface, and when isSelect is set it becomes selectedOverlay and the listener hears
	 * both selected and updated.
	 */
	private void addOverlayOnGl(DrawableOverlay overlay, boolean isSelect)
	{
		overlay.initGl();
		overlay.onViewSizeChanged((int) surfaceWidth, (int) surfaceHeight);
		overlay.setImageSize((int) surfaceWidth, (int) surfaceHeight);
		if(isSelect) {
			requestRedraw();
			selectedOverlay = overlay;
			listener.onOverlaySelected(selectedOverlay);
			listener.onOverlayUpdated(selectedOverlay);
		}
	}

	/**
	 * GL-thread step of applyEffect; currentOverlay must be an EffectableOverlay, otherwise the
	 * cast exception is caught and printed.
	 */
	private void applyEffectNow(Effect effect)
	{
		try {
			((EffectableOverlay) currentOverlay).setEffect(effect);
			requestRender();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * drawingOverlay is created in onMySurfaceCreated; before that this throws a
	 * NullPointerException.
	 */
	private void drawDrawingLayer()
	{
		GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);
		drawingOverlay.onInit();
	}

	private void loadDrawingOnGl(Bitmap drawing)
	{
		setDrawingBitmap(drawing);
		listener.hideProgress();
	}

	/**
	 * A null bitmap from the offscreen render falls back to super.requestCapture(false), the same
	 * path taken when requestCapture skips the offscreen render.
	 */
	private void onCaptureResult(Bitmap bitmap)
	{
		if(bitmap != null) {
			logInfo.append(" super.onImageReady()");
			super.onImageReady(bitmap);
		}
		else {
			logInfo.append(" super.requestToCapture()");
			super.requestCapture(false);
		}
	}

	/**
	 * GL-thread step of setBackground; hides the progress indicator shown there.
	 */
	private void updateBackgroundOnGl(Operation o)
	{
		background.setOperations(o);
		requestRender();
		listener.hideProgress();
	}

	/**
	 * Photo overlays are refreshed by updateOverlays, while text and sticker overlays only take
	 * the new surface size.
	 */
	@Override
	public void onMySurfaceChanged(boolean sizeChanged)
	{
		logInfo.append(" BaseEditorGLSV.onMySurfaceChanged()");
		updateOverlays(sizeChanged);
		logInfo.append(" textAndStickerOverlays.update()");
		for(TransformImageView overlay : textAndStickerOverlays) {
			overlay.setImageSize((int) surfaceWidth, (int) surfaceHeight);
		}
	}

	public void replaceOverlayUri(Uri uri)
	{
		// Acts on currentOverlay, which addOverlays sets to the first photo overlay; with none set
		// nothing happens.
		TransformImageView overlay = currentOverlay;
		if(overlay != null) {
			overlay.setImageUri(uri);
			// The loaded flag is cleared after the new URI is set; updateOverlays calls
			// onViewSizeChanged only on photo overlays that report not loaded.
			currentOverlay.setLoaded(false);
		}
	}

	@Override
	protected void onMySurfaceCreated()
	{
		// Runs the base setup first so GL state and the background exist before any overlay is
		// initialised.
		super.onMySurfaceCreated();
		logInfo.append(" BaseEditorGLSV.onMySurfaceCreated()");
		// Preview and drawing overlays are rebuilt on every surface creation, replacing any
		// earlier ones.
		previewOverlay = new PreviewOverlay();
		((DrawableOverlay) previewOverlay).initGl();
		logInfo.append(" drawingOverlay");
		drawingOverlay = new DrawingOverlay();
		((DrawableOverlay) drawingOverlay).initGl();
		logInfo.append(" listener.onSurfaceCreated()");
		listener.onSurfaceCreated();
		logInfo.append(" overlays");
		// When skipOverlayLoad is set, photo overlays are neither initialised nor sized here; text
		// and sticker overlays always are, and every entry must be a DrawableOverlay for the cast.
		if(!skipOverlayLoad) {
			for(TransformImageView overlay : overlays) {
				((DrawableOverlay) overlay).initGl();
			}
		}
		logInfo.append(" textAndStickerOverlays");
		for(TransformImageView overlay : textAndStickerOverlays) {
			((DrawableOverlay) overlay).initGl();
		}
		// All initGl calls finish before sizing starts; the screen size is used because this runs
		// before onSurfaceChanged reports the surface size.
		logInfo.append(" overlays.load()");
		if(!skipOverlayLoad) {
			for(TransformImageView overlay : overlays) {
				overlay.onViewSizeChanged(screenWidth, screenHeight);
			}
		}
		logInfo.append(" textAndStickerOverlays.load()");
		for(TransformImageView overlay : textAndStickerOverlays) {
			overlay.onViewSizeChanged(screenWidth, screenHeight);
		}
	}

	protected void updateOverlays(boolean sizeChanged)
	{
		// Overlays not yet loaded get onViewSizeChanged with the screen size; every overlay then
		// takes the current surface size.
		for(TransformImageView overlay : overlays) {
			if(!((DrawableOverlay) overlay).isLoaded()) {
				overlay.onViewSizeChanged(screenWidth, screenHeight);
			}
			overlay.setImageSize((int) surfaceWidth, (int) surfaceHeight);
		}
	}

	@Override
	protected void logError(Exception exception)
	{
		// Each photo overlay's description goes to the crash log before the base report, so the
		// report carries the overlay state.
		for(TransformImageView overlay : overlays) {
			if(overlay != null) {
				CrashReporter.logMessage(overlay.getDescription());
			}
		}
		super.logError(exception);
	}

	@Override
	public void requestCapture(boolean isPboRenderer)
	{
		// PREF_LARGE_OUTPUT defaults to true; when it is off, or isPboRenderer is false, capture
		// falls back to the base path.
		boolean isOutputHigh = AppPreferences.getCurrent().getBoolean("PREF_LARGE_OUTPUT", true);
		debugWithTag(TAG, "requestToCapture() isPBORender:" + isPboRenderer);
		logInfo.append(" requestToCapture() isPBORender:").append(isPboRenderer).append(" isOutputHigh:").append(isOutputHigh);
		if(isPboRenderer && isOutputHigh) {
			// capturePending and the null selection both keep drawOverlays from drawing the
			// preview overlay into the captured image.
			capturePending = true;
			selectedOverlay = null;
			final int maxPixelSize = 512;
			debugWithTag(TAG, "requestToCapture() surWidth:" + surfaceWidth + " surHeight:" + surfaceHeight);
			// These work on local copies of the size. Both sides are scaled up to at least 512,
			// keeping the aspect ratio, and the result is then enlarged by 2 + (long/short - 1) /
			// 1.5. For example, 400x300 becomes 512x384, then 682.7x512; the ratio 1.333 gives a
			// factor of 2.222, so the output is 1517x1137.
			float capWidth = surfaceWidth;
			float capHeight = surfaceHeight;
			if(capWidth < maxPixelSize) {
				capHeight = capHeight * maxPixelSize / capWidth;
				capWidth = maxPixelSize;
			}
			if(capHeight < maxPixelSize) {
				capWidth = capWidth * maxPixelSize / capHeight;
				capHeight = maxPixelSize;
			}
			float oWhRatio = (capHeight > capWidth) ? (capHeight / capWidth) : (capWidth / capHeight);
			float ratio = (float) (2.0 + (oWhRatio - 1) / 1.5);
			int w = (int) (capWidth * ratio);
			int h = (int) (capHeight * ratio);

			renderOffscreen(w, h, this::renderWithSize, bitmap -> onCaptureResult(bitmap));
		}
		else {
			super.requestCapture(false);
		}
	}

	public void addOverlayFromFile(String path, String text)
	{
		// A null path is ignored; the PhotoOverlay goes into textAndStickerOverlays and becomes
		// the selection.
		if(path != null) {
			File file = new File(path);
			Uri uri = Uri.fromFile(file);
			PhotoOverlay overlay = new PhotoOverlay(uri, text);
			addOverlay(overlay, true);
		}
	}

	protected void addOverlay(DrawableOverlay overlay, boolean isSelect)
	{
		// The overlay is listed at once on the calling thread, so it takes part in hit tests
		// immediately, while its GL setup is queued for the GL thread.
		overlay.setRotatable(rotateEnabled);
		textAndStickerOverlays.add(overlay);
		queueEvent(() -> addOverlayOnGl(overlay, isSelect));
	}

	public void applyEffect(Effect effect)
	{
		if(currentOverlay != null) {
			queueEvent(() -> applyEffectNow(effect));
		}
	}

	protected void moveToTop(List<TransformImageView> overlayList, TransformImageView target)
	{
		// Shifts every later entry down one place and writes the target last, keeping the others'
		// order; for [A, B, C, D] with target B the steps give [A, C, C, D], [A, C, D, D], then
		// [A, C, D, B]. A target not in the list or already last leaves it unchanged.
		if(overlayList.size() <= 1 || target == null) {
			return;
		}
		int idx = overlayList.indexOf(target);
		if(idx == -1 || idx == overlayList.size() - 1) {
			return;
		}
		while(idx < overlayList.size() - 1) {
			overlayList.set(idx, overlayList.get(idx + 1));
			idx++;
		}
		overlayList.set(overlayList.size() - 1, target);
	}

	public void cancelEffect()
	{
		// Unlike the collage subclass, this cancels on currentOverlay, which must be an
		// EffectableOverlay.
		debugWithTag(TAG, "cancelEffect() curOverlay:" + currentOverlay);
		if(currentOverlay != null) {
			((EffectableOverlay) currentOverlay).cancelEffect();
			requestRender();
		}
	}

	public void clearDrawing()
	{
		// drawingOverlay must exist, so this needs the surface to have been created.
		logInfo.append(" clearDrawing()");
		debugWithTag(TAG, "clearDrawing()");
		((DrawingOverlay) drawingOverlay).clear();
		requestRender();
	}

	public void deselect()
	{
		// Clears the selection only, with no listener call and no render request, unlike the
		// remove methods.
		selectedOverlay = null;
	}

	public void finishEffect()
	{
		if(currentOverlay != null) {
			((EffectableOverlay) currentOverlay).commitEffect();
			requestRender();
		}
	}

	protected void updatePreviewOverlay()
	{
		// Needs both a preview overlay, created with the surface, and a selection.
		if(previewOverlay == null || selectedOverlay == null) {
			return;
		}
		try {
			// Copies the selected overlay's position, zoom, angle, scale and frame size so the
			// preview sits on it, then calls onInit; any exception is printed and the frame goes
			// on.
			previewOverlay.setImageHeight(surfaceHeight);
			previewOverlay.setImageWidth(surfaceWidth);
			previewOverlay.setTranslateX(selectedOverlay.getTranslateX());
			previewOverlay.setTranslateY(selectedOverlay.getTranslateY());
			previewOverlay.setZoomScale(selectedOverlay.getZoomScale());
			previewOverlay.setAngle(selectedOverlay.getAngle());
			previewOverlay.setScaleX(selectedOverlay.getScaleX());
			previewOverlay.setScaleY(selectedOverlay.getScaleY());
			previewOverlay.setFrameWidth(selectedOverlay.getFrameWidth());
			previewOverlay.setFrameHeight(selectedOverlay.getFrameHeight());
			((PreviewOverlay) previewOverlay).setHandleSize(handleSizePx);
			previewOverlay.onInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	protected void drawBackground()
	{
		// Background first, then photo overlays in list order, so a later entry is drawn after an
		// earlier one; swapOverlays changes that order.
		GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);
		GLES20.glClearColor(0.25f, 0.25f, 0.25f, 1.0f);
		background.onInit();
		for(TransformImageView overlay : overlays) {
			overlay.onInit();
		}
	}

	public void setBackground(Operation operation, int bgColor)
	{
		// A non-null operation is applied on the GL thread behind a progress indicator that
		// updateBackgroundOnGl hides; null sets the flat bgColor at once on the caller's thread.
		logInfo.append(" updateBackground()");
		if(operation != null) {
			listener.showProgress();
			queueEvent(() -> updateBackgroundOnGl(operation));
		}
		else {
			background.setColor(bgColor);
			requestRender();
		}
	}

	public void renderWithSize(int w, int h)
	{
		// The surface size is swapped for w by h while checkGlError runs its full draw pass, so
		// the viewports and preview size in that pass use the capture size, e.g. 1517 by 1137, and
		// the on-screen size is restored afterwards.
		float oldWidth = surfaceWidth;
		float oldHeight = surfaceHeight;
		surfaceWidth = w;
		surfaceHeight = h;
		checkGlError();
		surfaceWidth = oldWidth;
		surfaceHeight = oldHeight;
	}

	protected void drawOverlays()
	{
		// Text and sticker overlays are drawn in list order, last on top, matching findOverlayAt,
		// which tests from the end.
		GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);
		for(TransformImageView overlay : textAndStickerOverlays) {
			if(overlay != null) {
				overlay.onInit();
			}
		}
		// The preview is drawn only for a PhotoOverlay or StickerOverlay selection outside a
		// capture, and the listener then hears onOverlayUpdated on every such frame.
		if(!capturePending && selectedOverlay != null) {
			if(selectedOverlay instanceof PhotoOverlay || selectedOverlay instanceof StickerOverlay) {
				updatePreviewOverlay();
				listener.onOverlayUpdated(selectedOverlay);
			}
		}
	}

	@Override
	public void onDragEnd(TransformImageView overlay, TouchGestureHandler.TouchPoint touchPoint)
	{
	}

	/**
	 * A selection found among text and sticker overlays wins; with none, the touch is hit-tested
	 * against the photo overlays.
	 */
	protected TransformImageView resolveTouchTarget(TransformImageView selectedOverlay, TouchGestureHandler.TouchPoint touchPoint)
	{
		return selectedOverlay == null ? findOverlayAt(overlays, touchPoint) : selectedOverlay;
	}

	protected TransformImageView findOverlayAt(List<TransformImageView> overlayList, TouchGestureHandler.TouchPoint point)
	{
		if(overlayList != null) {
			// Scans from the last entry so the topmost drawn overlay wins; the touch is shifted to
			// a centre origin, e.g. (540, 960) on a 1080 by 1920 surface becomes (0, 0). A null
			// list or no hit gives null.
			for(int i = overlayList.size() - 1; i >= 0; i--) {
				TransformImageView overlay = overlayList.get(i);
				if(overlay.isPointInBounds(point.getX() - surfaceWidth / 2, point.getY() - surfaceHeight / 2)) {
					return overlay;
				}
			}
		}
		return null;
	}

	@Override
	public TransformImageView selectOverlayAt(TouchGestureHandler.TouchPoint touchPoint)
	{
		// 是否贴纸或文字
		TransformImageView candidate;
		TransformImageView selected = null;
		// A text or sticker hit is raised to the top of its list so it draws and hit-tests above
		// the rest.
		if((candidate = findOverlayAt(textAndStickerOverlays, touchPoint)) != null) {
			if(textAndStickerOverlays.size() > 1) {
				moveToTop(textAndStickerOverlays, candidate);
			}
			selected = candidate;
		}
		// Selection and listener change only when the target differs from the current selection,
		// or every time for a StaticOverlay; a miss makes the target null, which clears the
		// selection. The target is returned either way.
		if((candidate = resolveTouchTarget(selected, touchPoint)) != selectedOverlay || candidate instanceof StaticOverlay) {
			selected = candidate;
			selectedOverlay = selected;
			listener.onOverlaySelected(selectedOverlay);
			requestRedraw();
		}
		return candidate;
	}

	@Override
	public void fillOverlayBounds(TransformImageView overlay, TouchGestureHandler.MoveGestureEvent dimensions)
	{
		float translateX = overlay.getTranslateX();
		float translateY = overlay.getTranslateY();
		// Bit 1 of overlayMode picks scaling over translation and bit 0 sets the vertical flag;
		// cycleOverlayMode only yields 0, 1 and 2, so 1 translates with the vertical flag, 2
		// scales, and 0 translates without it. The scale, width and height slots all take the zoom
		// scale.
		boolean translateValid = (overlayMode & 2) == 0;
		float moveScale = overlay.getZoomScale();
		boolean moveValid = (overlayMode & 2) != 0;
		float moveWidth = overlay.getZoomScale();
		float moveHeight = overlay.getZoomScale();
		boolean moveVertical = (overlayMode & 1) != 0;
		float moveAngle = overlay.getAngle();
		dimensions.set(translateX, translateY, translateValid, moveScale, moveValid, moveWidth, moveHeight, moveVertical, moveAngle);
	}

	public void swapOverlays(int i, int j)
	{
		// Reorders the photo overlays and so their draw order; indices outside the list throw, and
		// no render is requested.
		Collections.swap(overlays, i, j);
	}

	public TransformImageView getSelectedOverlay()
	{
		return selectedOverlay;
	}

	public int getStickerCount()
	{
		// Counts only StickerOverlay entries; PhotoOverlay entries in the same list are not
		// included.
		int count = 0;
		for(TransformImageView overlay : textAndStickerOverlays) {
			if(overlay instanceof StickerOverlay) {
				count++;
			}
		}
		return count;
	}

	public void addOverlays(Uri... uris)
	{
		// The new overlays are listed without GL setup; onMySurfaceCreated initialises and sizes
		// them unless skipOverlayLoad is set.
		logInfo.append(" BaseEditorGLSV.addOverlays()");
		if(uris != null) {
			for(int i = 0; i < uris.length; i++) {
				DrawableOverlay overlay = new DrawableOverlay(uris[i], 0, 0, 1);
				overlays.add(overlay);
			}
			// currentOverlay becomes the first entry of the whole list, not necessarily a new one;
			// an empty uris array with no existing overlays makes get(0) throw.
			currentOverlay = (DrawableOverlay) overlays.get(0);
		}
	}

	public void addOverlayFiles(String[] imageFiles)
	{
		if(imageFiles != null) {
			for(int i = 0; i < imageFiles.length; i++) {
				File photoFile = new File(imageFiles[i]);
				Uri uri = Uri.fromFile(photoFile);
				// The second constructor argument depends on whether the file exists; only the
				// last file is selected, so the selection changes once.
				StickerOverlay overlay = new StickerOverlay(uri, photoFile.exists() ? 0 : 1);
				addOverlay(overlay, i == imageFiles.length - 1);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent)
	{
		// All touch handling goes to the gesture handler, constructed with this view as its
		// OverlayListener.
		return gestureHandler.onTouchEvent(motionEvent);
	}

	public void setDrawingBitmap(Bitmap backBitmap)
	{
		((DrawingOverlay) drawingOverlay).setBitmap(backBitmap);
		// Called on the GL thread by loadDrawingOnGl; the drawing is sized like the overlays,
		// screen size for the view and surface size for the image.
		drawingOverlay.onViewSizeChanged(screenWidth, screenHeight);
		drawingOverlay.setImageSize((int) surfaceWidth, (int) surfaceHeight);
	}

	public void loadDrawing(Bitmap drawing)
	{
		logInfo.append(" loadDrawing()");
		debugWithTag(TAG, "loadDrawing()");
		// The progress indicator shown here is hidden by loadDrawingOnGl once the bitmap is set.
		listener.showProgress();
		queueEvent(() -> loadDrawingOnGl(drawing));
	}

	public void removeOverlay(TransformImageView overlay)
	{
		// Only the photo list is searched; when it is empty nothing is removed and the listener is
		// not told, but a render is still requested. The selection is cleared even when another
		// overlay was selected.
		if(overlays != null) {
			if(overlays.size() > 0) {
				overlays.remove(overlay);
				listener.onOverlayRemoved(overlay);
				selectedOverlay = null;
				listener.onOverlaySelected(null);
			}
		}
		requestRender();
	}

	public void setEnableOverlayRotate(boolean enable)
	{
		// Kept for overlays added later through addOverlay and applied now to both lists.
		rotateEnabled = enable;
		for(TransformImageView overlay : overlays) {
			overlay.setRotatable(rotateEnabled);
		}
		for(TransformImageView overlay : textAndStickerOverlays) {
			overlay.setRotatable(rotateEnabled);
		}
	}

	public void setOverlays(List<TransformImageView> overlays)
	{
		// A null list is ignored; otherwise the given list object itself becomes overlays.
		if(overlays != null) {
			this.overlays = overlays;
		}
	}

	public void removeTextOverlay(TransformImageView overlay)
	{
		// The selection is cleared whichever overlay was selected, as in removeStickerOverlay.
		textAndStickerOverlays.remove(overlay);
		selectedOverlay = null;
		listener.onOverlaySelected(null);
		requestRedraw();
	}

	@Override
	protected void checkGlError()
	{
		// Overridden as the full draw pass, so photo overlays lie under the drawing layer, which
		// lies under text, stickers and the preview; the base GL error check runs after all of it.
		drawBackground();
		drawDrawingLayer();
		drawOverlays();
		super.checkGlError();
	}

	public void removeStickerOverlay(TransformImageView overlay)
	{
		textAndStickerOverlays.remove(overlay);
		selectedOverlay = null;
		listener.onOverlaySelected(null);
		requestRedraw();
	}

	protected void requestRedraw()
	{
		requestRender();
	}

	public void applyEffectToCurrent(Effect effect)
	{
		// Sets and commits in one step without a render request.
		if(currentOverlay != null) {
			((EffectableOverlay) currentOverlay).setEffect(effect);
			((EffectableOverlay) currentOverlay).commitEffect();
		}
	}

	@Override
	public boolean dragOverlay(TransformImageView overlay, TouchGestureHandler.MoveGestureEvent details, TouchGestureHandler.TouchPoint point)
	{
		// A redraw is requested only when applyGesture reports a change.
		if(overlay.applyGesture(details, overlayMode, point.getPointerCount())) {
			requestRedraw();
			return true;
		}
		return false;
	}

	public void cycleOverlayMode()
	{
		// Cycles 1, 2, 0, 1 and so on, never setting both bits at once.
		overlayMode = (overlayMode + 1) % 3;
		requestRender();
	}
}
