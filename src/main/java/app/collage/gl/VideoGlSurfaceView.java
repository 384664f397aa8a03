package app.collage.gl;

import android.content.Context;
import android.graphics.Color;

import app.collage.gl.listener.GlListener;
import app.collage.gl.overlay.AnimatedImageOverlay;
import app.collage.gl.overlay.FixedRatioOverlay;
import app.editor.overlay2.widget.item.VideoItem;
import app.progress.shapes.ShapeDrawer;
import app.render.ui.TransformImageView;

/**
 * Collage surface over a shape layout: every cell lies in one of the shape's paths. Empty cells
 * stay highlighted until media fills them.
 */
public class VideoGlSurfaceView extends MixedGlSurfaceView
{
	public VideoGlSurfaceView(Context ctx, GlListener listener, StringBuilder logInfo)
	{
		super(ctx, listener, logInfo);
	}

	/** Takes the shape as the layout and fits the cells to it; see refreshLayout for reset. */
	public void applyTemplate(ShapeDrawer shape, boolean reset)
	{
		setLayout(shape);
		queueEvent(() -> refreshLayout(reset));
		requestRender();
	}

	/**
	 * Without playback the cells drop the player that follows their moves; it takes them again when
	 * it next opens one.
	 */
	public void setPlaybackEnabled(boolean enabled)
	{
		if(!enabled) {
			for(TransformImageView item : overlays) {
				((AnimatedImageOverlay) item).setRenderListener(null);
			}
		}
	}

	@Override
	protected int emptyCellColor(FixedRatioOverlay item)
	{
		return item instanceof VideoItem && ((VideoItem) item).isHighlighted() ? Color.LTGRAY : item.getBackgroundColor();
	}
}
