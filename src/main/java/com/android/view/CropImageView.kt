/*
 * Shows an image fitted into the view, with the crop frame kept in the bitmap's own pixels. Each
 * touch is mapped back through the inverse of the image matrix into those pixels, and each draw
 * maps the frame forward through the same matrix. A new image, a rotation or a new crop mode all
 * pass through resetFrame, which fits the largest centred frame of the mode's ratio. A press
 * chooses between moving the frame and dragging one of its corners. Later moves keep the frame
 * inside the bitmap and at the mode's ratio.
 */
package com.android.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import lib.crop.view.mode.CropMode
import lib.crop.view.mode.RotateDegrees

/**
 * Shows an image with a crop frame over it. The frame keeps the crop mode's ratio: dragging
 * inside moves it, dragging near a corner resizes it. getCroppedBitmap cuts the framed part out
 * of the image at the image's own resolution.
 */
class CropImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 3 * context.resources.displayMetrics.density
    }
    private val shadePaint = Paint().apply { color = 0x99000000.toInt() }

    /** The frame in image pixels. */
    private val frame = RectF()
    /**
     * Kept at full resolution for cropping and rotating; while it is null, drawing of the frame
     * and touch handling are skipped.
     */
    private var bitmap: Bitmap? = null
    private var cropMode = CropMode.FREE
    /**
     * The last touch point in bitmap pixels, used as the base for the next move delta.
     */
    private var touchX = 0f
    private var touchY = 0f

    /** -1 moves the frame; 0..3 is the dragged corner (left-top, right-top, right-bottom, left-bottom). */
    private var dragged = -1

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    override fun setImageBitmap(bm: Bitmap?) {
        bitmap = bm
        super.setImageBitmap(bm)
        // The old frame was in the previous bitmap's pixels, so it is rebuilt for the new size.
        resetFrame()
    }

    fun setCropMode(mode: CropMode) {
        cropMode = mode
        resetFrame()
    }

    fun rotateImage(degrees: RotateDegrees) {
        val bitmap = bitmap ?: return
        val matrix = Matrix()
        matrix.postRotate(degrees.value.toFloat())
        // The rotated copy goes through setImageBitmap, so the frame is also reset to the new
        // width and height.
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true))
    }

    /** The framed part of the image, or null without an image. */
    fun getCroppedBitmap(): Bitmap? {
        val bitmap = bitmap ?: return null
        val left = Math.round(frame.left)
        val top = Math.round(frame.top)
        // Width and height are clipped after rounding so the cut never passes the bitmap edge;
        // e.g. left 100.4 rounds to 100, and width 900.6 rounds to 901, clipped to 900 in a
        // 1000-pixel-wide bitmap.
        val width = Math.min(Math.round(frame.width()), bitmap.width - left)
        val height = Math.min(Math.round(frame.height()), bitmap.height - top)
        return Bitmap.createBitmap(bitmap, left, top, width, height)
    }

    /** The largest frame of the mode's ratio, centred in the image. */
    private fun resetFrame() {
        val bitmap = bitmap ?: return
        var w = bitmap.width.toFloat()
        var h = bitmap.height.toFloat()
        val ratio = cropMode.ratio
        // A ratio of 0 or less keeps the whole image. E.g. 4000x3000 at ratio 1: 4000/3000 > 1, so
        // w = 3000 and left = 500.
        if (ratio > 0) {
            if (w / h > ratio) {
                w = h * ratio
            } else {
                h = w / ratio
            }
        }
        val left = (bitmap.width - w) / 2
        val top = (bitmap.height - h) / 2
        frame.set(left, top, left + w, top + h)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bitmap == null) {
            return
        }
        val shown = RectF(frame)
        // The image matrix maps bitmap pixels into the padded content area, which is why the
        // canvas is shifted by the padding.
        imageMatrix.mapRect(shown)
        canvas.save()
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
        // Four bands shade everything outside the frame: above, below, left and right of it.
        canvas.drawRect(0f, 0f, width.toFloat(), shown.top, shadePaint)
        canvas.drawRect(0f, shown.bottom, width.toFloat(), height.toFloat(), shadePaint)
        canvas.drawRect(0f, shown.top, shown.left, shown.bottom, shadePaint)
        canvas.drawRect(shown.right, shown.top, width.toFloat(), shown.bottom, shadePaint)
        canvas.drawRect(shown, framePaint)
        canvas.restore()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (bitmap == null) {
            return false
        }
        // Padding is removed first because the image matrix works in content coordinates.
        val point = floatArrayOf(event.x - paddingLeft, event.y - paddingTop)
        val inverse = Matrix()
        imageMatrix.invert(inverse)
        inverse.mapPoints(point)
        when (event.action) {
            // The choice made on the press holds for every move until the next press.
            MotionEvent.ACTION_DOWN -> dragged = cornerAt(point[0], point[1])
            MotionEvent.ACTION_MOVE -> {
                if (dragged == -1) {
                    moveFrame(point[0] - touchX, point[1] - touchY)
                } else {
                    resizeFrame(point[0], point[1])
                }
                invalidate()
            }
        }
        // Stored after every event, including the press, so the first move's delta starts from the
        // press point.
        touchX = point[0]
        touchY = point[1]
        return true
    }

    private fun cornerAt(x: Float, y: Float): Int {
        // A corner is hit within one sixth of the frame's longer side; corners are tested in order
        // and the first match wins.
        val reach = Math.max(frame.width(), frame.height()) / 6
        val corners = arrayOf(
            floatArrayOf(frame.left, frame.top), floatArrayOf(frame.right, frame.top),
            floatArrayOf(frame.right, frame.bottom), floatArrayOf(frame.left, frame.bottom)
        )
        for (i in corners.indices) {
            if (Math.abs(x - corners[i][0]) < reach && Math.abs(y - corners[i][1]) < reach) {
                return i
            }
        }
        return -1
    }

    private fun moveFrame(dx: Float, dy: Float) {
        val bitmap = bitmap!!
        // Each delta is clamped so no edge leaves the bitmap.
        frame.offset(
            Math.max(-frame.left, Math.min(dx, bitmap.width - frame.right)),
            Math.max(-frame.top, Math.min(dy, bitmap.height - frame.bottom))
        )
    }

    /** The dragged corner follows the finger; the opposite corner stays. */
    private fun resizeFrame(x: Float, y: Float) {
        val bitmap = bitmap!!
        val anchorX = if (dragged == 0 || dragged == 3) frame.right else frame.left
        val anchorY = if (dragged < 2) frame.bottom else frame.top
        // The room between the anchor and the bitmap edge on the finger's side of the anchor.
        val limitX = if (x < anchorX) anchorX else bitmap.width - anchorX
        val limitY = if (y < anchorY) anchorY else bitmap.height - anchorY
        var w = Math.max(MIN_FRAME, Math.min(Math.abs(x - anchorX), limitX))
        var h = Math.max(MIN_FRAME, Math.min(Math.abs(y - anchorY), limitY))
        val ratio = cropMode.ratio
        if (ratio > 0) {
            // The frame keeps its ratio inside both limits.
            w = Math.min(Math.max(w, h * ratio), Math.min(limitX, limitY * ratio))
            h = w / ratio
        }
        val left = if (x < anchorX) anchorX - w else anchorX
        val top = if (y < anchorY) anchorY - h else anchorY
        frame.set(left, top, left + w, top + h)
    }

    private companion object {
        /**
         * Smallest frame edge in bitmap pixels, applied before the ratio adjustment.
         */
        const val MIN_FRAME = 32f
    }
}
