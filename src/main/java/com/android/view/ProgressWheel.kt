/*
 * Draws a grey ring sized to the view's smaller side, a coloured arc over it, and a centred text.
 * When it is not spinning, the arc sweeps the progress in degrees from the top. Calling spin turns
 * progress into a moving start angle that advances on every frame. It keeps redrawing until
 * stopSpinning, which also sets the progress back to 0.
 */
package com.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring that fills clockwise from the top with the progress (in degrees, 0-360) and shows a text
 * in its centre. While spinning, a short arc turns round the ring instead.
 */
class ProgressWheel(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    private val rimPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.LTGRAY
    }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.rgb(0x3F, 0x51, 0xB5)
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textAlign = Paint.Align.CENTER
    }
    private val bounds = RectF()
    private var text = ""
    private var progress = 0
    private var spinning = false

    fun setText(text: String) {
        this.text = text
        invalidate()
    }

    fun setProgress(degrees: Int) {
        progress = degrees.coerceIn(0, 360)
        invalidate()
    }

    fun spin() {
        spinning = true
        invalidate()
    }

    fun stopSpinning() {
        spinning = false
        progress = 0
        invalidate()
    }

    fun isSpinning(): Boolean = spinning

    override fun onDraw(canvas: Canvas) {
        // E.g. 200x300: size 200, stroke 10, text 25, with the ring inset by one stroke inside a
        // centred square.
        val size = width.coerceAtMost(height).toFloat()
        val stroke = size / 20f
        rimPaint.strokeWidth = stroke
        barPaint.strokeWidth = stroke
        textPaint.textSize = size / 8f
        bounds.set(
            (width - size) / 2f + stroke, (height - size) / 2f + stroke,
            (width + size) / 2f - stroke, (height + size) / 2f - stroke
        )
        canvas.drawArc(bounds, 0f, 360f, false, rimPaint)
        if (spinning) {
            // A 90 degree arc that moves on by 6 degrees a frame.
            progress = (progress + 6) % 360
            canvas.drawArc(bounds, progress - 90f, 90f, false, barPaint)
            postInvalidateOnAnimation()
        } else {
            // Minus 90 degrees is the top of the ring; the arc sweeps clockwise from there.
            canvas.drawArc(bounds, -90f, progress.toFloat(), false, barPaint)
        }
        // Ascent is negative, so this shift places the text's vertical middle on the view's
        // centre.
        canvas.drawText(text, width / 2f, height / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint)
    }
}
