/*
 * Draws finger strokes onto an offscreen ARGB bitmap, and onDraw copies that bitmap to the screen.
 * setBrush chooses the mode and the paint. onTouchEvent acts only after startDrawing, and only
 * once onSizeChanged has made the bitmap and its canvas. Mode 2 stamps the brush bitmap, and any
 * other mode strokes short line segments with the shared paint.
 */
package com.android.view.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger drawing over the editor's picture onto a transparent bitmap the view's size. Mode 1
 * draws lines with the pen, 2 stamps the brush bitmap along the finger, 3 erases.
 */
public class DrawingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Path path = new Path();
    private Bitmap bitmap;
    private Canvas canvas;
    private Bitmap stamp;
    private int mode = 1;
    private boolean drawing;
    private float lastX;
    private float lastY;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Touches draw from now on. */
    public void startDrawing() {
        drawing = true;
    }

    public void stopDrawing() {
        drawing = false;
    }

    public void clearCanvas() {
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    public void setBrush(int color, int size, Bitmap stamp, int mode) {
        this.mode = mode;
        this.stamp = stamp;
        paint.setColor(color);
        // A size of zero or below still gives a 1 px stroke.
        paint.setStrokeWidth(Math.max(size, 1));
        // CLEAR makes the line strokes of mode 3 turn pixels transparent. Stamps are drawn without
        // this paint, so the xfermode never touches them.
        paint.setXfermode(mode == 3 ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }

    /** The strokes so far, the view's size; null before the first layout. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero-size passes keep the old bitmap. A new bitmap is made only for a real size.
        if (w > 0 && h > 0) {
            Bitmap resized = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(resized);
            if (bitmap != null) {
                // Old strokes are copied to the top-left corner. On a smaller view, the part past
                // the new edges is lost.
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
            bitmap = resized;
        }
    }

    @Override
    protected void onDraw(Canvas viewCanvas) {
        if (bitmap != null) {
            viewCanvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch reach the views below. The rest of that gesture is then
        // not delivered here.
        if (!drawing || canvas == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                stampAt(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 2) {
                    // A stamp each time the finger has moved the stamp's width.
                    if (stamp != null && Math.hypot(x - lastX, y - lastY) < stamp.getWidth()) {
                        // Returning early skips the lastX/lastY update, so the distance is
                        // measured from the last stamp. For example, with a 40 px stamp, two 25 px
                        // moves give one stamp on the second move.
                        return true;
                    }
                    stampAt(x, y);
                } else {
                    // Each segment is drawn at once and the path then restarts at the finger. The
                    // bitmap keeps the stroke, while the path never holds more than one segment.
                    path.lineTo(x, y);
                    canvas.drawPath(path, paint);
                    path.reset();
                    path.moveTo(x, y);
                }
                break;
            // getAction is not masked, so up, cancel and extra-finger actions all land here and
            // only restart the path.
            default:
                path.reset();
                path.moveTo(x, y);
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private void stampAt(float x, float y) {
        if (mode == 2 && stamp != null) {
            canvas.drawBitmap(stamp, x - stamp.getWidth() / 2f, y - stamp.getHeight() / 2f, null);
            lastX = x;
            lastY = y;
        }
    }
}
