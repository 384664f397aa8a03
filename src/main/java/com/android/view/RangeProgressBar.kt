/*
 * Draws a bar across the view's width with start and end as percentages. It paints everything
 * outside start..end green and the span between them gray. If progress has moved past start, it
 * also paints the part from start up to progress in the themed progress color. Setting start or
 * end invalidates the view so onDraw repaints it.
 */
package com.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import app.log.AppLog
import com.shared.ui.widget.ColorIds
import app.video.progress.ProgressBarView

class RangeProgressBar(
    context: Context,
    attrs: AttributeSet?
) : ProgressBarView(context, attrs) {

    private val progressColor: Int = context.resources.getColor(ColorIds.progress)

    /**
     * start and end are read as percent of width; the defaults 0 and 100 cover the whole bar.
     */
    var start: Int = 0
        set(start) {
            AppLog.debugWithTag("RangeProgressBar", "setStartTimeMs() start:${start}")
            field = start
            invalidate()
        }

    var end: Int = 100
        set(end) {
            AppLog.debugWithTag("RangeProgressBar", "setStartTimeMs() end:${end}")
            field = end
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {

        paint.color = Color.GREEN

        // With start 20 and a width of 500, the left green area runs from 0 to 100 pixels.
        canvas.drawRect(0f, 0f, ((start * 1f) / 100f) * width, height.toFloat(), paint)

        canvas.drawRect(
            ((end * 1f) / 100f) * width,
            0f,
            width.toFloat(),
            height.toFloat(),
            paint
        )

        paint.color = Color.GRAY
        canvas.drawRect(
            ((start * 1f) / 100f) * width,
            0f,
            ((end * 1f) / 100f) * width,
            height.toFloat(),
            paint
        )

        // The progress area is drawn last so it covers the gray span; if progress is not past
        // start, nothing is drawn over it.
        if (getProgress() > start) {
            paint.color = progressColor
            canvas.drawRect(
                ((start * 1f) / 100f) * width,
                0f,
                ((getProgress() * 1f) / 100f) * width,
                height.toFloat(),
                paint
            )
        }
    }


}
