/*
 * Collage editor surface whose effect calls act on the selected overlay rather than on
 * currentOverlay, and which uses a BackgroundRenderer sized to the surface. The GL surface hooks
 * onMySurfaceCreated and onMySurfaceChanged run here and defer to BaseEditorGLSV for the overlay
 * work. applyEffect is queued onto the GL thread, while cancel, finish and applyEffectToCurrent
 * act on the calling thread.
 */
package app.collage.gl;

import static app.log.AppLog.debugWithTag;

import android.content.Context;
import android.graphics.RectF;
import android.media.effect.Effect;
import android.net.Uri;

import app.collage.gl.listener.GlListener;
import app.collage.operation.Operation;
import app.collage.operation.effect.blur.BlurOperation;
import app.collage.overlay.BackgroundRenderer;
import app.render.ViewPortProvider;
import app.render.ui.EffectableOverlay;
import app.render.ui.TransformImageView;
import app.collage.gl.overlay.AnimatedImageOverlay;

import java.util.ArrayList;
import java.util.List;

public class BaseCollageGLSV extends BaseEditorGLSV implements ViewPortProvider
{
	protected float borderRadius;
	protected float borderWidth = 0.01f;

	public BaseCollageGLSV(Context ctx, GlListener listener, StringBuilder logInfo)
	{
		super(ctx, listener, logInfo);
	}

	/**
	 * Runs on the GL thread; a selection that is not an EffectableOverlay throws on the cast,
	 * which is caught and printed, and then no render is requested.
	 */
	private void applyEffectToSelectedNow(Effect effect)
	{
		try {
			((EffectableOverlay) selectedOverlay).setEffect(effect);
			requestRender();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMySurfaceChanged(boolean sizeChanged)
	{
		super.onMySurfaceChanged(sizeChanged);
		logInfo.append(" BaseCollageGLSV.onMySurfaceChanged()");
		// Called after the base pass, so the background takes the new surface size, truncated to
		// int.
		background.setImageSize((int) surfaceWidth, (int) surfaceHeight);
	}

	@Override
	protected void onMySurfaceCreated()
	{
		logInfo.append(" BaseCollageGLSV.onMySurfaceCreated()");
		// Set before super so the base null check keeps this renderer instead of creating a plain
		// Background; the base method then calls initGl on it as well.
		background = new BackgroundRenderer();
		background.initGl();
		super.onMySurfaceCreated();
	}

	@Override
	public void applyEffect(Effect effect)
	{
		debugWithTag(TAG, "applyEffect() selectedOverlay:" + selectedOverlay);
		if(selectedOverlay != null) {
			queueEvent(() -> applyEffectToSelectedNow(effect));
		}
	}

	@Override
	public void cancelEffect()
	{
		// Only AnimatedImageOverlay selections are cancelled; with any other selection nothing
		// happens.
		if(selectedOverlay instanceof AnimatedImageOverlay) {
			((EffectableOverlay) selectedOverlay).cancelEffect();
			requestRender();
		}
	}

	@Override
	public void finishEffect()
	{
		if(selectedOverlay != null) {
			((EffectableOverlay) selectedOverlay).commitEffect();
			requestRender();
		}
	}

	public List<Operation> getBlurBgOps()
	{
		List<Operation> ops = new ArrayList<>();
		for(TransformImageView overlay : overlays) {
			// Each overlay must be an AnimatedImageOverlay or the cast throws; entries without a
			// blur operation are skipped, so the result can be empty.
			BlurOperation operation = ((AnimatedImageOverlay) overlay).getPhoto();
			if(operation != null) {
				ops.add(operation);
			}
		}
		return ops;
	}

	public float getBorderRadius()
	{
		return borderRadius;
	}

	public float getBorderWidth()
	{
		return borderWidth;
	}

	public int getNumOfEmpty()
	{
		return 0;
	}

	public List<TransformImageView> getOverlays()
	{
		return overlays;
	}

	@Override
	public TransformImageView getSelectedOverlay()
	{
		return selectedOverlay;
	}

	public boolean hasNoOverlays()
	{
		// With getNumOfEmpty returning 0, this is true only for an empty overlays list.
		return getNumOfEmpty() == overlays.size();
	}

	public void loadUris(Uri[] uris)
	{

	}

	public void setBorderRadius(float borderRadius)
	{
		this.borderRadius = borderRadius;
	}

	public void setBorderWidth(float borderWidth)
	{
		this.borderWidth = borderWidth;
	}

	public void setSelectedOverlay(TransformImageView selectedOverlay)
	{
		this.selectedOverlay = selectedOverlay;
	}

	@Override
	public void applyEffectToCurrent(Effect effect)
	{
		// Sets and commits at once on the caller's thread, with no queued event and no render
		// request.
		if(selectedOverlay != null) {
			((EffectableOverlay) selectedOverlay).setEffect(effect);
			((EffectableOverlay) selectedOverlay).commitEffect();
		}
	}

	@Override
	public RectF getViewPort()
	{
		return null;
	}
}
