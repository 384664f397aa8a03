package com.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * The camera's recording bar: the recorded share of the longest recording, with a mark where
 * each held segment ended.
 */
class VideoProgressLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    @JvmField
    val segmentView = SegmentView(context)

    init {
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(segmentView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setMax(max: Int) {
        progressBar.max = max
    }

    /**
     * progress is a share from 0 to 1: with max 1000, 0.25 fills the bar to 250.
     */
    fun setProgress(progress: Float) {
        progressBar.progress = (progress * progressBar.max).toInt()
    }

    /**
     * Marks at shares of the width, one per finished segment, in recording order.
     */
    class SegmentView(context: Context) : View(context) {
        private val ends = ArrayList<Float>()
        private val paint = Paint().apply {
            color = Color.WHITE
            strokeWidth = 4f
        }

        fun addSegment(end: Float) {
            ends.add(end)
            invalidate()
        }

        fun removeLastSegment() {
            ends.removeAt(ends.size - 1)
            invalidate()
        }

        fun clearSegments() {
            ends.clear()
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            for (end in ends) {
                canvas.drawLine(end * width, 0f, end * width, height.toFloat(), paint)
            }
        }
    }
}
