/*
 * Image layer that turns a picture into a GL texture, saves a square thumbnail once per image, and
 * animates zoom and pan. onViewSizeChanged reads a bitmap sized to the view and uploads it through
 * applyBitmap, and records the result as the original texture; replaceTexture can later put a
 * processed texture in its place. Gestures, clampToBounds and the animators all move zoomScale,
 * translateX and translateY within limits built from minScale, centerX/centerY and rangeX/rangeY,
 * which subclasses recompute in updateBounds. A single animator field holds the current animation;
 * each new one cancels the running one first, and each frame goes to the render listener if one is
 * set, else to view.requestRender.
 */
package app.collage.gl.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.animation.DecelerateInterpolator;

import app.collage.gl.CmGLSurfaceView;
import app.collage.operation.Operation;
import app.collage.operation.effect.blur.BlurOperation;
import app.gl.shader.OpenGLUtils;
import app.gl.shader.ShaderConstants;
import app.log.AppLog;
import app.render.ui.EffectableOverlay;
import app.util.BitmapIO;
import app.util.BitmapProcessor;
import app.util.FileUtils;
import app.util2.CrashReporter;
import photo.editor.tools.EffectPart;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AnimatedImageOverlay extends EffectableOverlay {

    /**
     * Static, so every instance draws from the same counter and each thumbnail in the process gets
     * its own cache file name; it is never reset.
     */
    private static int thumbnailCounter = 0;
    /**
     * Image whose thumbnail was last written; saveThumbnail skips that image, so a size change
     * that reloads the same picture writes no second file.
     */
    private Uri thumbnailUri;
    /**
     * GL context that was current when applyBitmap last uploaded textureId.
     */
    private EGLContext textureContext;
    /**
     * Lowest allowed zoom; clampToBounds and animateToMinScale raise zoomScale up to it.
     */
    protected float minScale;
    /**
     * Half-width of the allowed pan around centerX: clamping keeps translateX within [centerX -
     * rangeX, centerX + rangeX], and rangeY does the same for translateY.
     */
    protected float rangeX;
    protected float rangeY;
    protected float centerX;
    protected float centerY;
    protected boolean thumbnailEnabled;

    private final Context context;

    // 0: default zoom, 1: zoomed in by toggleZoom
    int toggleState;
    private BlurOperation photo;
    private Operation overlayData;
    /**
     * Read under the lock in notifyListener; when set it takes each frame in place of
     * view.requestRender.
     */
    private volatile RenderListener renderListener;
    private ValueAnimator animator;
    /**
     * Returned as-is by getListeners; nothing in this class adds to it.
     */
    private final List<EffectPart.EffectState> listeners;

    /**
     * Mirrors each coordinate by flipH/flipV (0 keeps it, 1 gives 1-s) and then rotates around
     * (0.5, 0.5); with angle 0, coordX = 0.5 - 0.5 + xx = xx and coordY = 0.5 - 0.5 + yy = yy, and
     * with angle pi/2 the sample is (yy, 1 - xx). texel and alpha are not declared in this string.
     */
    private static final String fragmentShader =
            "precision mediump float;\n" +
                    " varying vec2 textureCoordinate;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform float flipH;\n" +
                    " uniform float flipV;\n" +
                    " uniform float angle;\n" +
                    ShaderConstants.samplerUniforms +
                    ShaderConstants.headPlaceholder +
                    ShaderConstants.coordFuncsTransposed +
                    "void main() { \n" +
                    " float xx=mix(textureCoordinate.s, 1.0-textureCoordinate.s, flipH);\n" +
                    " float yy=mix(textureCoordinate.t, 1.0-textureCoordinate.t, flipV);\n" +
                    " float coordX= 0.5 - (cos(angle)+sin(angle))/2.0 + cos(angle)*xx + sin(angle)*yy;\n" +
                    " float coordY= 0.5 + (sin(angle)+-cos(angle))/2.0 + cos(angle)*yy - sin(angle)*xx;\n" +
                    " texel = texture2D(inputImageTexture, vec2(coordX, coordY)).rgb;\n" +
                    ShaderConstants.bodyPlaceholder +
                    " gl_FragColor= vec4(texel, alpha); \n" +
                    "}\n";

    AnimatedImageOverlay(Context context, int toolType, Uri imageUri, int userWidth, int aspectRatio) {
        super(imageUri, toolType, userWidth, aspectRatio);
        this.context = context;
        this.thumbnailEnabled = true;
        this.toggleState = 0;
        listeners = new ArrayList<>();
    }

    /**
     * Only a running animator is cancelled and cleared, and so is the slide that a cancelled
     * scale-up starts from its end callback; a finished one stays referenced until replaced.
     */
    private void cancelAnimation() {
        while (animator != null && animator.isRunning()) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    private BlurOperation peekPhoto() {
        return photo;
    }

    @Override
    public void resetTransform() {
        // Ranges are recomputed after the base reset so later clamps use the limits for the reset
        // zoom.
        super.resetTransform();
        updateBounds();
    }

    private void onScaleAnimated(GLSurfaceView view, ValueAnimator animation) {
        // The value runs from the starting zoom up to minScale; the ranges depend on zoom, so they
        // are refreshed each frame.
        zoomScale = (Float) animator.getAnimatedValue();
        updateBounds();
        // A true result means the listener took the frame; only without one is a redraw requested.
        if (!notifyListener()) {
            view.requestRender();
        }
    }

    private void onSlideAnimated(boolean changeX, float l, float dx, boolean changeY, float t, float dy, GLSurfaceView view, ValueAnimator animation) {
        // ratio goes from 0 to 1; for example l = -50, dx = 30 at ratio 0.5 gives translateX =
        // -35, and an axis that needs no change is left alone.
        float ratio = (Float) animator.getAnimatedValue();
        if (changeX) {
            translateX = l + dx * ratio;
        }
        if (changeY) {
            translateY = t + dy * ratio;
        }
        if (!notifyListener()) {
            view.requestRender();
        }
    }

    private void onMoveAnimated(float fromScale, float toScale, float l1, float l2, float t1, float t2, GLSurfaceView view, ValueAnimator animation) {
        float ratio = (Float) animator.getAnimatedValue();
        // Zoom and both offsets are interpolated in step, so fromScale 1 to toScale 1.5 at ratio
        // 0.4 gives 1.2.
        zoomScale = fromScale + (toScale - fromScale) * ratio;
        translateX = l1 + (l2 - l1) * ratio;
        translateY = t1 + (t2 - t1) * ratio;
        if (!notifyListener()) {
            view.requestRender();
        }
    }

    public BlurOperation getPhoto() {
        return peekPhoto();
    }

    public Operation getOverlayData() {
        return overlayData;
    }

    private void saveThumbnail(Bitmap rotatedBitmap, Uri imageUri) {
        // Runs only with a context, with thumbnails on, and for an image not already saved; on an
        // exception thumbnailUri keeps its old value, so the next load tries again.
        if (context != null && thumbnailEnabled && !imageUri.equals(thumbnailUri)) {
            Bitmap thumbnail = null;
            try {
                thumbnail = BitmapProcessor.scaleCropSquare(rotatedBitmap, 200);
                if (thumbnail != null) {
                    AppLog.debugWithTag("OpenGLOverlay", "thumbW:" + thumbnail.getWidth() + " thumbH:" + thumbnail.getHeight());
                    // Post-increment: the first file uses 0 and the next 1, and the number is used
                    // up even if writing then fails.
                    File file = FileUtils.getCacheFileKeep("collage_photo_thumb_" + (thumbnailCounter++) + ".jpg");
                    BitmapIO.writeBitmap(thumbnail, file.getAbsolutePath());
                    BlurOperation photoOperation = new BlurOperation(file.getAbsolutePath(), imageUri);
                    setPhoto(photoOperation);
                    thumbnailUri = imageUri;
                    thumbnail.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.reportException(e);
            }
        }
    }

    @Override
    public void onViewSizeChanged(int maxWidth, int maxHeight) {
        Uri uri = getImageUri();
        int alignment = getIndex();
        AppLog.debugWithTag("OpenGLOverlay", "load() requiredWidth:" + maxWidth + " requiredHeight:" + maxHeight);
        AppLog.debugWithTag("OpenGLOverlay", "load() imageUri:" + uri);
        if (uri != null) {
            if (alignment == 0) {
                // Both decode bounds are the view's larger side capped at screenMatchedRatio, so a
                // 1080x1920 view with a cap of 1440 asks for 1440x1440.
                int suggestedRatio = Math.min(Math.max(maxHeight, maxWidth), CmGLSurfaceView.screenMatchedRatio);
                Bitmap rotatedBitmap = BitmapIO.readBitmap(uri, suggestedRatio, suggestedRatio);
                applyBitmap(rotatedBitmap);
                saveThumbnail(rotatedBitmap, uri);
            } else if (alignment == 3) {
                textureReady = true;
            }
            // For any image, whatever textureId now holds becomes both the current and the
            // original texture, so a texture swapped in earlier is no longer kept as the restore
            // point.
            originalTextureId = textureIds[0] = textureId;
            super.onImageLoaded();
        }
    }

    /**
     * Synchronized with notifyListener, so a new listener waits until a running onRender returns.
     */
    public synchronized void setRenderListener(RenderListener renderer) {
        renderListener = renderer;
    }

    private synchronized boolean notifyListener() {
        if (renderListener != null) {
            renderListener.onRender();
            return true;
        }
        return false;
    }

    public List<EffectPart.EffectState> getListeners() {
        return listeners;
    }

    /**
     * Frame and original sizes are taken from the bitmap; a null bitmap leaves size and textures
     * unchanged.
     */
    protected void applyBitmap(Bitmap rotatedBitmap) {
        if (rotatedBitmap != null) {
            setFrameWidth(rotatedBitmap.getWidth());
            setFrameHeight(rotatedBitmap.getHeight());
            setOriginalWidth(rotatedBitmap.getWidth());
            setOriginalHeight(rotatedBitmap.getHeight());
            // The old textures are deleted only if made in the current GL context; after a new
            // context their ids may name another layer's texture.
            EGLContext current = EGL14.eglGetCurrentContext();
            if (current.equals(textureContext)) {
                // When textureId and originalTextureId are the same id, the single delete below
                // covers both.
                if (textureId != originalTextureId) {
                    OpenGLUtils.deleteTexture(textureId);
                }
                OpenGLUtils.deleteTexture(originalTextureId);
            }
            textureId = OpenGLUtils.loadTexture(rotatedBitmap);
            // On the first upload textureContext is null, so nothing was deleted above.
            textureContext = current;
            textureReady = true;
        }
    }

    public boolean hasImage() {
        return getImageUri() != null;
    }

    // Subclasses recompute rangeX and rangeY here.
    protected void updateBounds() {

    }

    public void clampToBounds() {
        // Zoom is raised first and the ranges recomputed, so the pan clamp uses the limits for the
        // new zoom; for example centerX 0, rangeX 40 and translateX 55 give 40, with no animation.
        if (zoomScale < minScale) {
            zoomScale = minScale;
            updateBounds();
        }
        if (translateX < centerX - rangeX) {
            translateX = centerX - rangeX;
        } else if (translateX > centerX + rangeX) {
            translateX = centerX + rangeX;
        }
        if (translateY < centerY - rangeY) {
            translateY = centerY - rangeY;
        } else if (translateY > centerY + rangeY) {
            translateY = centerY + rangeY;
        }
    }

    public void animateToMinScale(GLSurfaceView view) {
        // Two phases: scale up to minScale with the animator's default duration, since none is set
        // here, then settleInBounds when it ends; at or above minScale it goes straight to
        // settling.
        if (zoomScale < minScale) {
            cancelAnimation();
            animator = ValueAnimator.ofFloat(zoomScale, minScale);
            animator.addUpdateListener(animation -> onScaleAnimated(view, animation));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    settleInBounds(view);
                }
            });
            animator.start();
        } else {
            settleInBounds(view);
        }
    }

    private void settleInBounds(GLSurfaceView view) {
        // Start positions are taken before any change, as the slide adds its delta to them.
        float startX = translateX;
        float startY = translateY;
        float dx = 0.0f;
        float dy = 0.0f;
        boolean changeX = false;
        boolean changeY = false;

        // Per axis the target is the nearest bound, and an axis already inside stays unchanged.
        if (translateX < centerX - rangeX) {
            float newX = centerX - rangeX;
            dx = newX - translateX;
            changeX = true;
        } else if (translateX > centerX + rangeX) {
            float newX = centerX + rangeX;
            dx = newX - translateX;
            changeX = true;
        }
        if (translateY < centerY - rangeY) {
            float tx = centerY - rangeY;
            dy = tx - translateY;
            changeY = true;
        } else if (translateY > centerY + rangeY) {
            float tx = centerY + rangeY;
            dy = tx - translateY;
            changeY = true;
        }
        if (changeX || changeY) {
            cancelAnimation();

            //movement distance in pixels / visible width or height
            float vanishTime = Math.max(Math.abs(dx), Math.abs(dy)) / Math.max(getImageHeight(), getImageWidth());
            int finalDuration = Math.min(1000, 200 + (int) (vanishTime * 1000));
            animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.setDuration(finalDuration);
            // Starts fast and slows strongly toward the bound.
            animator.setInterpolator(new DecelerateInterpolator(2.5f));
            // Copies are needed because dx, dy and the flags are reassigned above and a lambda can
            // only capture effectively final locals.
            boolean finalChangeX = changeX;
            float finalDx = dx;
            boolean finalChangeY = changeY;
            float finalDy = dy;
            animator.addUpdateListener(animation -> onSlideAnimated(finalChangeX, startX, finalDx, finalChangeY, startY, finalDy, view, animation));
            animator.start();
        }
    }

    private void animateTo(GLSurfaceView view, float fromScale, float toScale, float l1, float t1, float l2, float t2) {
        // The parameters come as l1, t1, l2, t2, and the lambda passes them on in the l1, l2, t1,
        // t2 order that onMoveAnimated takes.
        cancelAnimation();
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> onMoveAnimated(fromScale, toScale, l1, l2, t1, t2, view, animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                // Ranges are refreshed once at the end so later clamps see the final zoom.
                updateBounds();
            }
        });
        animator.start();
    }

    public void setPhoto(BlurOperation photo) {
        this.photo = photo;
    }

    public void setOverlayData(Operation overlay) {
        this.overlayData = overlay;
    }

    public void toggleZoom(GLSurfaceView view) {
        // State 0 zooms to 1.5 times minScale and keeps the pan; state 1 returns to minScale and
        // the center; any other state does nothing. The state flips at once, before the animation
        // ends.
        if (toggleState == 0) {
            animateTo(view, zoomScale, minScale * 1.5f, translateX, translateY, translateX, translateY);
            toggleState = 1;
        } else if (toggleState == 1) {
            animateTo(view, zoomScale, minScale, translateX, translateY, centerX, centerY);
            toggleState = 0;
        }
    }

    /**
     * The texture from the load is kept so it can be restored. The bitmap is recycled after upload
     * and must not be used by the caller afterwards.
     */
    public void replaceTexture(Bitmap texture) {
        if (texture != null) {
            // Only an earlier replacement is deleted, never 0 or the loaded original.
            if (textureId != 0 && textureId != originalTextureId) {
                OpenGLUtils.deleteTexture(textureId);
            }
            textureId = OpenGLUtils.loadTexture(texture);
            textureIds[0] = textureId;
            texture.recycle();
        }
    }

    @Override
    protected boolean applyTransform(float x, float y, float zoomScale, float angle, int state) {
        // While an animation runs, a transform arriving on the main thread is dropped and reported
        // as handled; on any other thread it goes on.
        if (animator != null && animator.isRunning() && Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            return true;
        }
        updateBounds();
        // The listener is notified before the base class applies the new transform.
        notifyListener();
        return super.applyTransform(x, y, zoomScale, angle, state);
    }

    @Override
    protected String getFragmentShader() {
        return fragmentShader;
    }

    /**
     * When set, animation frames go to onRender in place of a view redraw, and each applied
     * transform also calls it.
     */
    public interface RenderListener {
        void onRender();
    }
}
