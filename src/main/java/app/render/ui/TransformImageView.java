/*
 * Holds the placement of a frame drawn over an image surface and turns it into an OpenGL model
 * matrix. Sizes come in through setImageSize and the frame setters. updateScaleFactors then
 * derives per-axis scale factors, or normalized offsets, according to scaleType, and
 * updateTransform pushes the stored translation and zoom back through applyTransform. Touch
 * gestures enter through applyGesture, where applyTransform snaps edges, zoom and angle, rejects
 * positions that leave too little overlap and records the hit-test bounds. updateMatrix is a
 * separate step that reads translation, angle, scale factors and zoom, so modelMatrix reflects
 * changes only after it runs.
 */
package app.render.ui;

import android.net.Uri;
import android.opengl.Matrix;
import com.app.media.camera.effects.gesture.TouchGestureHandler;

public abstract class TransformImageView {
    /**
     * Column-major 4×4 model matrix in the android.opengl.Matrix layout, rebuilt from identity by
     * updateMatrix.
     */
    float[] modelMatrix = new float[16];
    private final float[] tempMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    /**
     * With 1, y is flipped for GL and the angle is used as given; with -1, updateMatrix adds a
     * 180° base turn and reverses the angle.
     */
    private int axisDirection = 1;
    /**
     * Quarter-turn rotation in degrees, cycled through 0, 90, 180 and 270 by rotate.
     */
    protected int afterRotation;
    /**
     * Hit-test rectangle in the same centered pixel coordinates as translateX/Y; all four stay 0
     * until applyTransform first accepts a position.
     */
    private float boundsLeft;
    private float boundsRight;
    private float boundsTop;
    private float boundsBottom;
    private float originalWidth;
    private float originalHeight;
    private float imageWidth;
    private float imageHeight;
    /**
     * Frame size; the non-inverted fill and fit calculations overwrite it with the resized frame,
     * and rotate restores it from the original size.
     */
    private float height;
    private float width;
    private final boolean gestureEnabled;
    protected StringBuilder description;
    private final int index;
    private Uri initialImageUri;
    /**
     * Set only by the inverted scale modes: image size divided by the resized frame size, with
     * resultX/Y as the matching centering offsets.
     */
    protected float finalRatioX;
    protected float finalRatioY;
    protected float flipHorizontal;
    protected float flipVertical;
    /**
     * In radians; updateMatrix converts it to degrees.
     */
    protected float angle;
    protected float currentSx;
    protected float currentSy;

    protected float resultX;
    protected float resultY;

    protected int scaleType;
    protected boolean scaleInverted;
    protected boolean scalable;
    protected boolean translatable;
    protected boolean rotatable;
    protected float translateX;
    protected float translateY;
    /**
     * Zoom applied on top of currentSx/Sy; capped at 3 only for state-2 gestures.
     */
    protected float zoomScale;
    protected float minScale;
    /**
     * While true, the next updateTransform centers the frame, clears the angle and uses zoom 1.
     */
    protected boolean resetPending;


    public abstract void onInit();

    /**
     * Starts with resetPending set so the first updateTransform centers the frame; description
     * begins with the runtime subclass name so subclasses can append to it.
     */
    public TransformImageView(Uri imageUri, int index, int scaleType) {
        this.description = new StringBuilder();
        description.append(this.getClass().getSimpleName());
        this.initialImageUri = imageUri;
        this.index = index;
        this.scaleType = scaleType;
        this.translatable = true;
        this.rotatable = true;
        this.scalable = true;
        this.gestureEnabled = true;
        this.resultY = 0.0f;
        this.resultX = 0.0f;
        this.finalRatioY = 1.0f;
        this.finalRatioX = 1.0f;
        this.flipHorizontal = 0.0f;
        this.flipVertical = 0.0f;
        this.afterRotation = 0;
        this.minScale = 1.0f;
        this.currentSx = 1.0f;
        this.currentSy = 1.0f;
        this.zoomScale = 1.0f;
        this.resetPending = true;
    }

    public void onViewSizeChanged(int videoWidth, int videoHeight) {
    }

    /**
     * Resizes the frame, keeping its aspect ratio, so it covers the image. Both outer branches
     * reduce to one rule: if imageHeight/imageWidth ≥ height/width the frame takes the image
     * height, otherwise the image width. Image 1000×2000 with frame 400×400 gives 2000×2000, so
     * currentSx = 2 and currentSy = 1.
     */
    private void calcFitInside() {
        float resultWidth;
        float resultHeight;
        if (this.imageHeight >= this.imageWidth) {
            if (this.imageHeight / this.imageWidth >= this.height / this.width) {
                resultWidth = this.width * this.imageHeight / this.height;
                resultHeight = this.imageHeight;
            } else {
                resultHeight = this.height * this.imageWidth / this.width;
                resultWidth = this.imageWidth;
            }
        } else if (!(this.imageWidth / this.imageHeight >= this.width / this.height)) {
            resultWidth = this.width * this.imageHeight / this.height;
            resultHeight = this.imageHeight;
        } else {
            resultHeight = this.height * this.imageWidth / this.width;
            resultWidth = this.imageWidth;
        }
        this.currentSx = resultWidth / this.imageWidth;
        this.currentSy = resultHeight / this.imageHeight;
        this.width = resultWidth;
        this.height = resultHeight;
    }

    /**
     * Same size choice as calcFitInside, but the frame size and scale factors are left untouched;
     * it stores inverse ratios and centering offsets instead. Image 1000×2000, frame 400×400:
     * resized 2000×2000, so finalRatioX = 0.5, finalRatioY = 1, resultX = 0.25 and resultY = 0.
     */
    private void calcFitInsideOffsets() {
        float resultWidth;
        float resultHeight;
        if (this.imageHeight >= this.imageWidth) {
            if (this.imageHeight / this.imageWidth >= this.height / this.width) {
                resultWidth = this.width * this.imageHeight / this.height;
                resultHeight = this.imageHeight;
            } else {
                resultHeight = this.height * this.imageWidth / this.width;
                resultWidth = this.imageWidth;
            }
        } else if (!(this.imageWidth / this.imageHeight >= this.width / this.height)) {
            resultWidth = this.width * this.imageHeight / this.height;
            resultHeight = this.imageHeight;
        } else {
            resultHeight = this.height * this.imageWidth / this.width;
            resultWidth = this.imageWidth;
        }
        this.finalRatioX = this.imageWidth / resultWidth;
        this.finalRatioY = this.imageHeight / resultHeight;
        this.resultX = (1.0f - this.finalRatioX) / 2.0f;
        this.resultY = (1.0f - this.finalRatioY) / 2.0f;
    }

    /**
     * Uses the opposite rule to calcFitInside: the frame takes the image width when the image is
     * relatively taller, otherwise the height, so the frame fits within the image.
     */
    private void calcFillFrame() {
        float resultHeight;
        float resultWidth;
        // The frame is scaled to fit inside. Frame 400×400 on 1000×2000 becomes 1000×1000, so
        // Sx = 1 and Sy = 0.5.
        if (this.imageHeight >= this.imageWidth) {
            if (this.imageHeight / this.imageWidth >= this.height / this.width) {
                resultHeight = this.height * this.imageWidth / this.width;
                resultWidth = this.imageWidth;
            } else {
                resultWidth = this.width * this.imageHeight / this.height;
                resultHeight = this.imageHeight;
            }
        } else if (!(this.imageWidth / this.imageHeight >= this.width / this.height)) {
            resultHeight = this.height * this.imageWidth / this.width;
            resultWidth = this.imageWidth;
        } else {
            resultWidth = this.width * this.imageHeight / this.height;
            resultHeight = this.imageHeight;
        }
        this.currentSx = resultWidth / this.imageWidth;
        this.currentSy = resultHeight / this.imageHeight;
        this.width = resultWidth;
        this.height = resultHeight;
    }

    /**
     * Offset form of calcFillFrame. For image 1000×2000 and frame 400×400 the frame becomes
     * 1000×1000, giving finalRatioX = 1, finalRatioY = 2, resultX = 0 and resultY = -0.5.
     */
    private void calcFillFrameOffsets() {
        float resultHeight;
        float resultWidth;
        if (this.imageHeight >= this.imageWidth) {
            if (this.imageHeight / this.imageWidth >= this.height / this.width) {
                resultHeight = this.height * this.imageWidth / this.width;
                resultWidth = this.imageWidth;
            } else {
                resultWidth = this.width * this.imageHeight / this.height;
                resultHeight = this.imageHeight;
            }
        } else if (!(this.imageWidth / this.imageHeight >= this.width / this.height)) {
            resultHeight = this.height * this.imageWidth / this.width;
            resultWidth = this.imageWidth;
        } else {
            resultWidth = this.width * this.imageHeight / this.height;
            resultHeight = this.imageHeight;
        }
        this.finalRatioX = this.imageWidth / resultWidth;
        this.finalRatioY = this.imageHeight / resultHeight;
        this.resultX = (1.0f - this.finalRatioX) / 2.0f;
        this.resultY = (1.0f - this.finalRatioY) / 2.0f;
    }

    public int getRotationDegrees() {
        return this.afterRotation;
    }

    public float getScaleY() {
        return this.currentSy;
    }

    public float getFrameHeight() {
        return this.height;
    }

    public float getOriginalHeight() {
        return this.originalHeight;
    }

    public float getOriginalWidth() {
        return this.originalWidth;
    }

    public void rotate() {
        // Wraps so that 270 returns to 0; at 90 and 270 the original width and height are swapped.
        this.afterRotation = (this.afterRotation + 90) % 360;
        if (this.afterRotation % 180 == 0) {
            this.width = getOriginalWidth();
            this.height = getOriginalHeight();
        } else {
            this.width = getOriginalHeight();
            this.height = getOriginalWidth();
        }
        // The frame size is set before the reset and the zoom is forced to 1, so applyTransform
        // computes its bounds with them. updateScaleFactors then resizes the frame for the new
        // orientation.
        this.zoomScale = 1.0f;
        resetTransform();
        updateScaleFactors();
    }

    public int getIndex() {
        return this.index;
    }

    public float getFrameWidth() {
        return this.width;
    }

    public String getDescription() {
        return this.description.toString();
    }

    public float getOffsetX() {
        return this.resultX;
    }

    public float getOffsetY() {
        return this.resultY;
    }

    public float getScaleX() {
        return this.currentSx;
    }

    /**
     * Reapplies the placement with state 0, so translation and zoom are both written, subject to
     * the translatable and scalable flags, and edge snapping may shift the stored position.
     */
    protected final void updateTransform() {
        float x;
        float y;
        float scale;
        // The pending reset is consumed here, so only the first call after it recenters.
        if (this.resetPending) {
            this.resetPending = false;
            this.angle = 0.0F;
            x = 0.0F;
            y = 0.0F;
            scale = 1.0F;
        } else {
            x = this.translateX;
            y = this.translateY;
            scale = this.zoomScale;
        }
        applyTransform(x, y, scale, this.angle, 0);
    }

    /**
     * Builds translate × rotate × scale, so vertices are scaled first, then rotated, then moved.
     */
    final void updateMatrix() {
        Matrix.setIdentityM(this.modelMatrix, 0);
        // Pixel offsets become normalized device units in which the image spans 2. translateX =
        // 100 on imageWidth 1000 gives 0.2; with axisDirection 1, translateY = 100 on imageHeight
        // 1000 gives -0.2. Skipped while either size is 0, which avoids dividing by zero.
        if (this.imageWidth > 0.0F && this.imageHeight > 0.0F) {
            Matrix.translateM(this.modelMatrix, 0, this.translateX * 2.0F / this.imageWidth, this.axisDirection * -2 * this.translateY / this.imageHeight, 0.0F);
        }
        // axisDirection 1 gives a 0° base and the angle as is; -1 gives 180° and the negated
        // angle. The rotation axis is -z.
        double baseDegrees = (1 - this.axisDirection) * 90;
        double angleDegrees = (double) (this.angle * 180.0F) / Math.PI;
        Matrix.setRotateM(this.rotationMatrix, 0, (float) (baseDegrees + (double) this.axisDirection * angleDegrees), 0.0F, 0.0F, -1.0F);
        // multiplyMM's result must not overlap its inputs, so the current matrix is copied first.
        System.arraycopy(this.modelMatrix, 0, this.tempMatrix, 0, this.modelMatrix.length);
        Matrix.multiplyMM(this.modelMatrix, 0, this.tempMatrix, 0, this.rotationMatrix, 0);
        // Per-axis fit factors and the uniform zoom combine here; currentSx 2, currentSy 1 and
        // zoom 1.5 scale by 3 and 1.5.
        Matrix.scaleM(this.modelMatrix, 0, this.currentSx * this.zoomScale, this.zoomScale * this.currentSy, 1.0F);
    }

    /**
     * Takes effect at once, because the flag is set and consumed in the same call.
     */
    public void resetTransform() {
        this.resetPending = true;
        this.updateTransform();
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setAngle(float angle) {
        // Ignored while rotation is disabled, so the angle stays 0 after setRotatable(false).
        if (this.rotatable) {
            this.angle = angle;
        }

    }

    public void setZoomScale(float zoomScale) {
        this.zoomScale = zoomScale;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    public void setImageHeight(float imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(float imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
        // Disabling also clears the current angle; enabling again leaves it at 0 until it is set.
        if (!rotatable) {
            this.angle = 0.0F;
        }

    }

    public void setFinalRatioY(float finalRatioY) {
        this.finalRatioY = finalRatioY;
    }

    public void setFinalRatioX(float finalRatioX) {
        this.finalRatioX = finalRatioX;
    }

    public void setResetPending(boolean resetPending) {
        // Only marks the reset; it runs at the next updateTransform, unlike resetTransform.
        this.resetPending = resetPending;
    }

    public void setRotationDegrees(int rotationDegrees) {
        this.afterRotation = rotationDegrees;
    }

    public void setScaleY(float scaleY) {
        this.currentSy = scaleY;
    }

    public void setFrameHeight(float height) {
        this.height = height;
    }

    public void setOriginalHeight(float originalHeight) {
        this.originalHeight = originalHeight;
    }

    public void setOriginalWidth(float originalWidth) {
        this.originalWidth = originalWidth;
    }

    public void setImageUri(Uri imageUri) {
        this.initialImageUri = imageUri;
    }

    public void setFrameWidth(float width) {
        this.width = width;
    }

    /**
     * Works in pixel coordinates centered on the image, with x and y giving the frame center.
     * State 1 moves, state 2 zooms and snaps zoom and angle, and any other value does both.
     * Returns false when the frame would keep less than 80 px of overlap on an axis, and true
     * otherwise, even when translatable or scalable blocked the change.
     */
    protected boolean applyTransform(float x, float y, float zoomScale, float angle, int state) {
        if (this.gestureEnabled) {
            // Edge snapping uses the stored zoom, not the incoming one.
            float right = x + this.width * this.zoomScale / 2.0F;
            float top = y - this.height * this.zoomScale / 2.0F;
            float bottom = y + this.height * this.zoomScale / 2.0F;
            // Snap to the frame edges when close enough
            if (Math.abs(x - this.width * this.zoomScale / 2.0F + this.imageWidth / 2.0F) < 20.0F) {
                x = -this.imageWidth / 2.0F + this.width * this.zoomScale / 2.0F;
            } else if (Math.abs(right - this.imageWidth / 2.0F) < 20.0F) {
                x = this.imageWidth / 2.0F - this.width * this.zoomScale / 2.0F;
            }

            if (Math.abs(top + this.imageHeight / 2.0F) < 20.0F) {
                y = -this.imageHeight / 2.0F + this.height * this.zoomScale / 2.0F;
            } else if (Math.abs(bottom - this.imageHeight / 2.0F) < 20.0F) {
                y = this.imageHeight / 2.0F - this.height * this.zoomScale / 2.0F;
            }

            // Zoom snaps when the scaled frame comes within 30 px of the image width, checked
            // first, or of the image height.
            if (state == 2 && this.rotatable) {
                float scaledHeight = this.height * zoomScale;
                if (Math.abs(this.width * zoomScale - this.imageWidth) < 30.0F) {
                    zoomScale = this.imageWidth / this.width;
                } else if (Math.abs(scaledHeight - this.imageHeight) < 30.0F) {
                    zoomScale = this.imageHeight / this.height;
                }

                // Snap the angle to a multiple of 90 degrees
                if (Math.abs((double) angle % 1.5707963267948966D) <= 0.08D) {
                    angle = (float) ((double) (int) ((double) angle / 1.5707963267948966D) * 3.141592653589793D / 2.0D);
                }

                // The angle is stored before the bounds check, so a rejected state-2 gesture still
                // keeps its angle. Other states ignore the angle argument.
                this.angle = angle;
            }
        }

        // Overlap limits use the stored zoom. With image width 1000 and half-width 200, any x
        // above 620 or below -620 is rejected.
        float halfWidth = this.width / 2.0F * this.zoomScale;
        float halfHeight = this.height / 2.0F * this.zoomScale;
        float newTop = y - halfHeight;
        float newBottom = y + halfHeight;
        // Reject positions that move the image too far out of the frame
        if (!(x - halfWidth > this.imageWidth / 2.0F - 80.0F) && !(x + halfWidth < 80.0F - this.imageWidth / 2.0F)) {
            if (!(newTop > this.imageHeight / 2.0F - 80.0F) && !(newBottom < 80.0F - this.imageHeight / 2.0F)) {
                if (state == 1) {
                    if (this.translatable) {
                        this.translateX = x;
                        this.translateY = y;
                    }
                } else if (state == 2) {
                    if (this.scalable) {
                        this.zoomScale = zoomScale;
                        // Only state-2 zoom is capped; the combined path below accepts any zoom.
                        if (zoomScale > 3.0F) {
                            this.zoomScale = 3.0F;
                        }
                    }
                } else {
                    if (this.translatable) {
                        this.translateX = x;
                        this.translateY = y;
                    }

                    if (this.scalable) {
                        this.zoomScale = zoomScale;
                    }
                }
                // Bounds use the stored translation and the half sizes computed from the zoom held
                // before this call.
                this.boundsLeft = this.translateX - halfWidth;
                this.boundsTop = this.translateY - halfHeight;
                this.boundsRight = this.translateX + halfWidth;
                this.boundsBottom = this.translateY + halfHeight;
                return true;
            }
        }

        return false;
    }

    /**
     * Bit 2 of state picks the event's alternate scale; stateVar, not state, is passed on as the
     * applyTransform mode.
     */
    public boolean applyGesture(TouchGestureHandler.MoveGestureEvent moveGestureEvent, int state, int stateVar) {
        return this.applyTransform(moveGestureEvent.getTranslateX(), moveGestureEvent.getTranslateY(), (state & 2) != 0 ? moveGestureEvent.getAlternateScale() : moveGestureEvent.getScale(), moveGestureEvent.getRotation(), stateVar);
    }

    /**
     * Plain frame-to-image ratio without resizing the frame: a 500×500 frame on a 1000×2000 image
     * gives 0.5 and 0.25.
     */
    protected void calcCustomScale() {
        this.currentSx = this.width / this.imageWidth;
        this.currentSy = this.height / this.imageHeight;
    }

    public void setOffsetX(float offsetX) {
        this.resultX = offsetX;
    }

    protected void updateScaleFactors() {
        // Any zero size falls back to unit scale, so no ratio divides by zero.
        if (this.width != 0.0F && this.height != 0.0F && this.imageHeight != 0.0F && this.imageWidth != 0.0F) {
            // scaleType 0 fills, 1 fits and any other value uses the plain ratio. scaleInverted
            // switches to the offset variants, which leave currentSx/Sy unchanged.
            if (this.scaleType == 0) {
                if (this.scaleInverted) {
                    this.calcFillFrameOffsets();
                } else {
                    this.calcFillFrame();
                }
            } else if (this.scaleType == 1) {
                if (this.scaleInverted) {
                    this.calcFitInsideOffsets();
                } else {
                    this.calcFitInside();
                }
            } else {
                this.calcCustomScale();
            }
        } else {
            this.currentSx = this.currentSy = 1.0F;
        }

    }

    public void setOffsetY(float offsetY) {
        this.resultY = offsetY;
    }

    /**
     * Edges are inclusive; x and y must be in the centered coordinates used by applyTransform.
     */
    public boolean isPointInBounds(float x, float y) {
        return x >= this.boundsLeft && x <= this.boundsRight && y >= this.boundsTop && y <= this.boundsBottom;
    }

    protected void setAxisDirection(int type) {
        this.axisDirection = type;
    }

    public void setScaleX(float scaleX) {
        this.currentSx = scaleX;
    }

    public void flipHorizontally() {
        // Toggles between 0 and 1; any other stored value becomes 1.
        this.flipHorizontal = this.flipHorizontal == 1.0F ? 0.0F : 1.0F;
    }

    public void flipVertically() {
        this.flipVertical = this.flipVertical == 1.0F ? 0.0F : 1.0F;
    }

    public void setImageSize(float imageWidth, float imageHeight) {
        // Non-positive sizes are ignored, leaving every field as it was.
        if (!(imageWidth <= 0.0F) && !(imageHeight <= 0.0F)) {
            // Keeps the frame at the same relative spot when the aspect ratio changes by less than
            // 0.05: translateX 100 on width 1000 becomes 200 on width 2000. While the old size is
            // 0 the ratio is NaN or infinite, so the test fails and the translation is kept.
            double diff = Math.abs(imageHeight / imageWidth - this.imageHeight / this.imageWidth);
            if (!this.resetPending && diff < 0.05D) {
                this.translateX = this.translateX * imageWidth / this.imageWidth;
                this.translateY = this.translateY * imageHeight / this.imageHeight;
            }

            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            // Scale factors are derived before the transform is reapplied, so snapping and bounds
            // use the resized frame.
            this.updateScaleFactors();
            this.updateTransform();
        }

    }

    public float getMinScale() {
        return this.minScale;
    }

    public float getAngle() {
        return this.angle;
    }

    public float getZoomScale() {
        return this.zoomScale;
    }

    public float getTranslateX() {
        return this.translateX;
    }

    public float getTranslateY() {
        return this.translateY;
    }

    public float getImageHeight() {
        return this.imageHeight;
    }

    public Uri getImageUri() {
        return this.initialImageUri;
    }

    public float getImageWidth() {
        return this.imageWidth;
    }

    public int getScaleType() {
        return this.scaleType;
    }

    public float getFinalRatioY() {
        return this.finalRatioY;
    }

    public float getFinalRatioX() {
        return this.finalRatioX;
    }

    public float getFlipHorizontal() {
        return this.flipHorizontal;
    }

    public float getFlipVertical() {
        return this.flipVertical;
    }
}
