package app.collage.gl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.opengl.GLES20;

import com.app.media.camera.effects.gesture.TouchGestureHandler;
import com.app.media.camera.effects.motion.layout.OverlayLayout;

import app.collage.gl.listener.GlListener;
import app.collage.gl.overlay.AnimatedImageOverlay;
import app.collage.gl.overlay.FixedRatioOverlay;
import app.collage.operation.Operation;
import app.motion.easing.SplitPatternBase;
import app.progress.shapes.ShapeDrawer;
import app.render.ui.DrawableOverlay;
import app.render.ui.TransformImageView;

import java.util.List;

/**
 * Collage surface with one cell per part of its layout. The cells are the base's overlays, each a
 * FixedRatioOverlay drawn inside its cell; stickers and texts lie over all of them. With a split
 * pattern the dividers between the cells can be dragged.
 */
public class MixedGlSurfaceView extends BaseCollageGLSV
{
	protected OverlayLayout layout;
	/** The cell last tapped, kept after the selection is cleared; -1 before any. */
	protected int selectedIndex = -1;
	/** Empty cells are filled so they show as slots. */
	protected boolean showBorder = true;

	public MixedGlSurfaceView(Context ctx, GlListener listener, StringBuilder logInfo)
	{
		super(ctx, listener, logInfo);
	}

	public void setLayout(Operation layout)
	{
		this.layout = (OverlayLayout) layout;
		this.layout.setBorderWidth(borderWidth);
		this.layout.setBorderRadius(borderRadius);
	}

	/**
	 * Sizes the layout to the surface and every cell to its part. With reset the media is centred
	 * again in its cell.
	 */
	public void refreshLayout(boolean reset)
	{
		if(layout == null || surfaceWidth <= 0 || surfaceHeight <= 0) {
			return;
		}
		if(layout instanceof SplitPatternBase) {
			((SplitPatternBase) layout).setImageSize(surfaceWidth, surfaceHeight);
		}
		else if(layout instanceof ShapeDrawer) {
			// Taps, the overlay buttons and the saved draft read the cells on other threads.
			synchronized(layout) {
				((ShapeDrawer) layout).setSize((int) surfaceWidth, (int) surfaceHeight);
			}
		}
		for(int i = 0; i < overlays.size() && i < layout.getCellCount(); i++) {
			Rect cell = cellPixels(i);
			FixedRatioOverlay item = (FixedRatioOverlay) overlays.get(i);
			item.setSize(Math.max(cell.width(), 1), Math.max(cell.height(), 1));
			if(reset) {
				item.resetTransform();
			}
		}
	}

	/** Hook for the cells to follow a new border; the views refresh each item here. */
	public void updateBorder()
	{
	}

	/** Called on the GL thread right after a loaded cell is drawn, with the cell's viewport set. */
	protected void onOverlayReady(FixedRatioOverlay item)
	{
	}

	/** Loads a cell's new media on the GL thread and draws it. */
	protected void updateItem(TransformImageView item)
	{
		queueEvent(() -> {
			item.onViewSizeChanged(screenWidth, screenHeight);
			refreshLayout(false);
			requestRender();
		});
	}

	/** Exchanges the media of two cells; each then fits its new cell. */
	public void swapItems(int from, int to)
	{
		swapOverlays(from, to);
		queueEvent(() -> refreshLayout(false));
		requestRender();
	}

	public void hideOverlay()
	{
		deselect();
		requestRender();
	}

	@Override
	public void setBorderWidth(float borderWidth)
	{
		super.setBorderWidth(borderWidth);
		if(layout != null) {
			layout.setBorderWidth(borderWidth);
			queueEvent(() -> refreshLayout(false));
		}
		updateBorder();
	}

	@Override
	public void setBorderRadius(float borderRadius)
	{
		super.setBorderRadius(borderRadius);
		if(layout != null) {
			layout.setBorderRadius(borderRadius);
		}
	}

	@Override
	protected void updateOverlays(boolean sizeChanged)
	{
		for(TransformImageView item : overlays) {
			if(!((DrawableOverlay) item).isLoaded()) {
				item.onViewSizeChanged(screenWidth, screenHeight);
			}
		}
		refreshLayout(false);
	}

	@Override
	protected void drawBackground()
	{
		GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);
		GLES20.glClearColor(0.25f, 0.25f, 0.25f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		background.onInit();
		if(layout == null) {
			return;
		}
		GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
		for(int i = 0; i < overlays.size() && i < layout.getCellCount(); i++) {
			Rect cell = cellPixels(i);
			// GL counts rows from the bottom.
			int bottom = (int) surfaceHeight - cell.bottom;
			GLES20.glViewport(cell.left, bottom, cell.width(), cell.height());
			GLES20.glScissor(cell.left, bottom, cell.width(), cell.height());
			FixedRatioOverlay item = (FixedRatioOverlay) overlays.get(i);
			if(item.isLoaded()) {
				item.onInit();
				onOverlayReady(item);
			}
			else if(showBorder) {
				int color = emptyCellColor(item);
				GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1.0f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			}
		}
		GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
		GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);
	}

	protected int emptyCellColor(FixedRatioOverlay item)
	{
		return item.getBackgroundColor();
	}

	/**
	 * Stickers and texts first, then a divider of a split pattern, then the cell under the touch.
	 */
	@Override
	protected TransformImageView resolveTouchTarget(TransformImageView selectedOverlay, TouchGestureHandler.TouchPoint touchPoint)
	{
		if(selectedOverlay != null || layout == null || surfaceWidth <= 0 || surfaceHeight <= 0) {
			return selectedOverlay;
		}
		float x = touchPoint.getX() / surfaceWidth;
		float y = touchPoint.getY() / surfaceHeight;
		if(layout instanceof SplitPatternBase && ((SplitPatternBase) layout).isPointInBounds(x, y)) {
			return (SplitPatternBase) layout;
		}
		// Later cells lie over earlier ones, so the last cell holding the tap takes it.
		for(int i = Math.min(overlays.size(), layout.getCellCount()) - 1; i >= 0; i--) {
			if(layout instanceof ShapeDrawer ? shapeHolds(i, touchPoint) : cellEdges(i).contains(x, y)) {
				selectedIndex = i;
				return overlays.get(i);
			}
		}
		return null;
	}

	@Override
	public boolean dragOverlay(TransformImageView overlay, TouchGestureHandler.MoveGestureEvent details, TouchGestureHandler.TouchPoint point)
	{
		boolean moved = super.dragOverlay(overlay, details, point);
		if(overlay == layout) {
			refreshLayout(false);
			listener.onOverlayUpdated(overlay);
		}
		return moved;
	}

	/** A cell let go outside its bounds slides back in. */
	@Override
	public void onDragEnd(TransformImageView overlay, TouchGestureHandler.TouchPoint touchPoint)
	{
		if(overlay instanceof AnimatedImageOverlay && overlays.contains(overlay)) {
			((AnimatedImageOverlay) overlay).animateToMinScale(this);
		}
	}

	/** The selected cell as a split pattern gives its cells: left, top, width, height, y up. */
	@Override
	public RectF getViewPort()
	{
		int index = overlays.indexOf(selectedOverlay);
		if(index < 0 || layout == null) {
			return null;
		}
		RectF edges = cellEdges(index);
		return new RectF(edges.left, 1 - edges.bottom, edges.width(), edges.height());
	}

	/** Whether the shaped cell's outline, in surface pixels, holds the point. */
	private boolean shapeHolds(int index, TouchGestureHandler.TouchPoint point)
	{
		Region cell = new Region();
		cell.setPath(layout.getShape(index), new Region(0, 0, (int) surfaceWidth, (int) surfaceHeight));
		return cell.contains((int) point.getX(), (int) point.getY());
	}

	/** Cell bounds as fractions of the surface, y down. */
	protected RectF cellEdges(int index)
	{
		RectF r = layout.getCellRect(index);
		if(layout instanceof SplitPatternBase) {
			return new RectF(r.left, 1 - r.top - r.bottom, r.left + r.right, 1 - r.top);
		}
		return new RectF(r);
	}

	private Rect cellPixels(int index)
	{
		RectF edges = cellEdges(index);
		return new Rect(Math.round(edges.left * surfaceWidth), Math.round(edges.top * surfaceHeight),
				Math.round(edges.right * surfaceWidth), Math.round(edges.bottom * surfaceHeight));
	}
}
