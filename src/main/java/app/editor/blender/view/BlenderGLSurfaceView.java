/*
 * Renders a single image through a BlenderLayer and maps touch gestures onto that layer's
 * parameters. A one-finger drag moves the layer's center, a two-finger pinch changes its pinch
 * value, and press start and end are forwarded on down and up events. Changing the operation
 * queues the swap on the GL thread and plays a short 1 to 0.5 to 1 progress animation. Pan and
 * pinch start values are captured when a gesture begins, and each move is applied relative to
 * them.
 */
package app.editor.blender.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.app.media.camera.effects.gesture.TouchGestureHandler.MoveGestureEvent;
import com.app.media.camera.effects.gesture.TouchGestureHandler.TouchPoint;
import app.editor.core.base.gl.layer.ImageTransform;
import app.render.ui.TransformImageView;
import app.collage.gl.listener.GlListener;
import app.collage.operation.Operation;
import app.collage.gl.BaseEditorGLSV;
import app.editor.feature.blender.view.layer.BlenderLayer;

public class BlenderGLSurfaceView extends BaseEditorGLSV {
    /**
     * Placeholder transform returned as the touch target; dragOverlay acts only when it is handed
     * this object.
     */
    private TransformImageView defaultTransform;

    /**
     * Span at the start of a pinch, or -1 until the first two-finger move records it.
     */
    private float pinchStartSpan;
    private float startSplit;
    private float touchStartX;
    private float touchStartY;

    /**
     * Set by addOverlays from the first URI and null until then, which the touch and operation
     * paths check for.
     */
    private BlenderLayer blendLayer;

    public BlenderGLSurfaceView(Context context, GlListener listener, StringBuilder log) {
        super(context, listener, log);
        this.defaultTransform = new ImageTransform();
    }

    private void resetBlendLayer() {
        this.blendLayer.reset();
        requestRender();
    }

    private void applyAnimatedValue(ValueAnimator animation) {

        Float v = (Float) animation.getAnimatedValue();
        this.blendLayer.setAnimationProgress(v.floatValue());
        requestRender();
    }

    /**
     * Keeps the pinch value within -0.5 to 2.0, so 2.7 becomes 2.0.
     */
    private void applyClampedSplit(float split) {
        float a = split;
        if (a < -0.5f) {
            a = -0.5f;
        } else if (a > 2.0f) {
            a = 2.0f;
        }
        this.blendLayer.setPinchValue(a);
    }

    /**
     * Center coordinates are fractions of the surface and are kept within 0 to 1 on each axis.
     */
    private void applyClampedPan(float x, float y) {
        float panX = x;
        if (panX < 0.0f) {
            panX = 0.0f;
        } else if (panX > 1.0f) {
            panX = 1.0f;
        }
        float panY = y;
        if (y < 0.0f) {
            panY = 0.0f;
        } else if (y > 1.0f) {
            panY = 1.0f;
        }
        this.blendLayer.setCenterX(panX);
        this.blendLayer.setCenterY(panY);
    }

    private void applyOperations(Operation[] operations) {
        // Clears the old operations before installing the new ones; this runs on the GL thread via
        // queueEvent.
        this.blendLayer.resetOperations();
        this.blendLayer.setOperations(operations);
        requestRender();
    }

    public void resetBlendLayerAsync() {
        queueEvent(() -> resetBlendLayer());
    }

    @Override
    protected void drawBackground() {
        // Clears to opaque white and resets the viewport to the full surface before the layer
        // draws.
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        GLES20.glClear(16384);
        GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);
        this.blendLayer.draw();
    }

    @Override
    protected TransformImageView resolveTouchTarget(TransformImageView dragOverlay, TouchPoint touches) {
        // Starts a new gesture: the -1 sentinel makes the next pinch record its own baseline, and
        // the current center becomes the pan origin.
        this.pinchStartSpan = -1.0f;
        this.touchStartX = this.blendLayer.getCenterX();
        this.touchStartY = this.blendLayer.getCenterY();
        return this.defaultTransform;
    }

    @Override
    public float getSplitV() {
        return this.blendLayer.getSplit();
    }

    @Override
    public void addOverlays(Uri... uris) {
        if (uris != null && uris.length > 0) {
            // Only the first URI is used, and the layer is both the main overlay and an entry in
            // the overlay list.
            this.blendLayer = new BlenderLayer(uris[0]);
            this.mainOverlay = this.blendLayer;
            this.overlays.add(this.blendLayer);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.blendLayer != null) {
            // The masked action codes 0 and 1 are MotionEvent's down and up; other actions only
            // reach the base handler.
            switch (event.getAction() & 255) {
                case 0:
                    this.blendLayer.onPressStart();
                    requestRender();
                    break;

                case 1:
                    this.blendLayer.onPressEnd();
                    requestRender();
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setOperation(Operation... operations) {
        if (this.blendLayer != null) {
            // The operation swap runs on the GL thread, while the animator runs here and requests
            // a render on each frame.
            queueEvent(() -> applyOperations(operations));
            final ValueAnimator animator = ValueAnimator.ofFloat(new float[]{1.0f, 0.5f, 1.0f});
            animator.setDuration(500L);
            animator.addUpdateListener(animation1 -> applyAnimatedValue(animation1));
            animator.start();
        }
    }

    @Override
    public void setSplitV(float v) {
        this.blendLayer.setSplit(v);
    }

    @Override
    public boolean dragOverlay(TransformImageView dragOverlay, MoveGestureEvent event, TouchPoint touches) {

        if (dragOverlay == this.defaultTransform) {
            if (touches.getPointerCount() == 2) {
                if (this.pinchStartSpan == -1.0f) {
                    this.pinchStartSpan = event.getSpan();
                    this.startSplit = this.blendLayer.getPinchValue();
                }
                // Each 3 pixels of span change move the pinch value by 1. For example, a start
                // value of 0.2 and a span drop of 3 give -0.8, which is clamped to -0.5.
                applyClampedSplit(this.startSplit + (event.getSpan() - this.pinchStartSpan) / 3.0f);
            } else {
                // Pixel deltas become surface fractions added to the gesture-start center, so 0.5
                // plus a 270 px drag on a 1080 px surface gives 0.75.
                applyClampedPan((this.touchStartX + (event.getDeltaX() / this.surfaceWidth)), (this.touchStartY + (event.getDeltaY() / this.surfaceHeight)));
            }
            requestRender();
        }
        // Reports the move as handled for every target, including ones this view does nothing
        // with.
        return true;
    }
}
