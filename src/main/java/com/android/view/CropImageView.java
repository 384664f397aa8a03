package com.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import lib.crop.view.mode.CropMode;
import lib.crop.view.mode.RotateDegrees;

/**
 * Shows an image with a crop frame over it. The frame keeps the crop mode's ratio: dragging
 * inside moves it, dragging near a corner resizes it. getCroppedBitmap cuts the framed part out
 * of the image at the image's own resolution.
 */
public class CropImageView extends AppCompatImageView {

    private static final float MIN_FRAME = 32;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    /** The frame in image pixels. */
    private final RectF frame = new RectF();
    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    private float touchX;
    private float touchY;
    /** -1 moves the frame; 0..3 is the dragged corner (left-top, right-top, right-bottom, left-bottom). */
    private int dragged = -1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        resetFrame();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.getValue());
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /** The framed part of the image, or null without an image. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.round(frame.left);
        int top = Math.round(frame.top);
        int width = Math.min(Math.round(frame.width()), bitmap.getWidth() - left);
        int height = Math.min(Math.round(frame.height()), bitmap.getHeight() - top);
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /** The largest frame of the mode's ratio, centred in the image. */
    private void resetFrame() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float ratio = cropMode.getRatio();
        if (ratio > 0) {
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        float left = (bitmap.getWidth() - w) / 2;
        float top = (bitmap.getHeight() - h) / 2;
        frame.set(left, top, left + w, top + h);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF shown = new RectF(frame);
        getImageMatrix().mapRect(shown);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(0, 0, getWidth(), shown.top, shadePaint);
        canvas.drawRect(0, shown.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, shown.top, shown.left, shown.bottom, shadePaint);
        canvas.drawRect(shown.right, shown.top, getWidth(), shown.bottom, shadePaint);
        canvas.drawRect(shown, framePaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragged = cornerAt(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged == -1) {
                    moveFrame(point[0] - touchX, point[1] - touchY);
                } else {
                    resizeFrame(point[0], point[1]);
                }
                invalidate();
                break;
            default:
                break;
        }
        touchX = point[0];
        touchY = point[1];
        return true;
    }

    private int cornerAt(float x, float y) {
        float reach = Math.max(frame.width(), frame.height()) / 6;
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top}, {frame.right, frame.bottom}, {frame.left, frame.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) < reach && Math.abs(y - corners[i][1]) < reach) {
                return i;
            }
        }
        return -1;
    }

    private void moveFrame(float dx, float dy) {
        dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
        dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
        frame.offset(dx, dy);
    }

    /** The dragged corner follows the finger; the opposite corner stays. */
    private void resizeFrame(float x, float y) {
        float anchorX = dragged == 0 || dragged == 3 ? frame.right : frame.left;
        float anchorY = dragged < 2 ? frame.bottom : frame.top;
        float limitX = x < anchorX ? anchorX : bitmap.getWidth() - anchorX;
        float limitY = y < anchorY ? anchorY : bitmap.getHeight() - anchorY;
        float w = Math.max(MIN_FRAME, Math.min(Math.abs(x - anchorX), limitX));
        float h = Math.max(MIN_FRAME, Math.min(Math.abs(y - anchorY), limitY));
        float ratio = cropMode.getRatio();
        if (ratio > 0) {
            // The frame keeps its ratio inside both limits.
            w = Math.min(Math.max(w, h * ratio), Math.min(limitX, limitY * ratio));
            h = w / ratio;
        }
        float left = x < anchorX ? anchorX - w : anchorX;
        float top = y < anchorY ? anchorY - h : anchorY;
        frame.set(left, top, left + w, top + h);
    }
}
