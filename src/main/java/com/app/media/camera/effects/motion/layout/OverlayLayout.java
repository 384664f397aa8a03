package com.app.media.camera.effects.motion.layout;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.collage.operation.Operation;
import app.collage.template.grid.model.PageItemView;

/**
 * A collage layout: cells as rects in 0..1 of the frame, the border between them, and a
 * thumbnail of the arrangement.
 */
public interface OverlayLayout extends Operation, PageItemView {

    /**
     * Cell index in frame fractions: a split pattern gives left, top, width and height (y up),
     * borders taken off; a path shape gives the edges of the cell's bounds.
     */
    RectF getCellRect(int index);

    /** The part of the cell's media shown, in the same form as getCellRect. */
    RectF getCropRect(int index);

    /** Outline of one cell; null for a plain rect. */
    Path getShape(int index);

    /** Outline shared by every cell; null for plain rects. */
    Path getShape();

    /** Where the cell's add button sits, or null for the default corner. */
    PointF getPoint(int index);

    Bitmap renderBitmap();

    void setBorderWidth(float width);

    void setBorderRadius(float radius);

    /** Whether cells are drawn apart, with border between them. */
    boolean hasSpacing();
}
