/*
 * Image layer in a fixed cell that scales its frame so the image covers the cell on both sides.
 * setSize stores the cell size and then recomputes scale factors, pan ranges and the transform in
 * that order, and resetTransform also returns toggleZoom to its zoomed-out state.
 */
package app.collage.gl.overlay;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

/**
 * Image that always covers its view. updateScaleFactors scales it to fill both sides, and minScale
 * 1 keeps the ranges non-negative.
 */
public class FixedRatioOverlay extends AnimatedImageOverlay {

    private int fixedWidth;
    private int backgroundColor = Color.GRAY;

    public FixedRatioOverlay(Context context, int toolType, Uri imageUri, int fixedWidth) {
        super(context, toolType, imageUri, fixedWidth, 1);
        this.fixedWidth = fixedWidth;
        rotatable = false;
        // Center 0 makes the allowed pan symmetric around zero.
        this.centerX = this.centerY = 0.0f;
        minScale = 1.0f;
    }

    @Override
    public void resetTransform() {
        super.resetTransform();
        toggleState = 0;
    }

    @Override
    protected void updateBounds() {
        // Range is half the amount the scaled frame overhangs the cell; a 1200-wide frame at zoom
        // 1 in a 1000-wide cell gives 100.
        rangeX = (getFrameWidth() * zoomScale - getImageWidth()) / 2.0f;
        rangeY = (getFrameHeight() * zoomScale - getImageHeight()) / 2.0f;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getFixedWidth() {
        return fixedWidth;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    protected void updateScaleFactors() {
        float w = getFrameWidth();
        float h = getFrameHeight();
        float targetW = getImageWidth();
        float targetH = getImageHeight();
        // An empty cell has no content size yet; as in the base, unit scales stand until it loads.
        if (w == 0 || h == 0 || targetW == 0 || targetH == 0) {
            super.updateScaleFactors();
            return;
        }
        float fitW;
        float fitH;
        // Picks the side that fits exactly: a 400x300 frame in a 100x100 cell takes the else
        // branch, giving fitH 100, fitW 133.3, currentSx 1.333 and currentSy 1, so the frame still
        // covers the cell.
        if (targetH >= targetW ? !(targetH / targetW >= h / w) : targetW / targetH >= w / h) {
            fitW = 0.0f + targetW;
            fitH = h * fitW / w;
        } else {
            fitH = 0.0f + targetH;
            fitW = w * fitH / h;
        }
        currentSx = fitW / targetW;
        currentSy = fitH / targetH;
        setFrameWidth(fitW);
        setFrameHeight(fitH);
    }

    public void setFixedWidth(int fixedWidth) {
        this.fixedWidth = fixedWidth;
    }

    public void setSize(int width, int height) {
        setImageWidth(width);
        setImageHeight(height);
        // Scale factors come before bounds because updateBounds reads the new frame size.
        updateScaleFactors();
        updateBounds();
        updateTransform();
    }

    @Override
    public void setImageSize(float imageWidth, float imageHeight) {
        super.setImageSize(imageWidth, imageHeight);
        updateBounds();
    }
}
