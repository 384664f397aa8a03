package com.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A bar with two thumbs that select a range inside min..max; the thumbs stay at least minInterval
 * apart. Example: setRange(0, 5000, 1000) then setProgress(0, 5000) selects the whole bar, and
 * the left thumb can be dragged no further right than 4000.
 */
class RangeSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var minValue = 0f
    private var maxValue = 100f
    private var minInterval = 0f
    private var leftValue = 0f
    private var rightValue = 100f

    private var listener: OnRangeChangedListener? = null

    // The thumb being dragged: true left, false right, null none.
    private var dragLeft: Boolean? = null

    private val density = context.resources.displayMetrics.density
    private val thumbRadius = 10 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setOnRangeChangedListener(listener: OnRangeChangedListener?) {
        this.listener = listener
    }

    /**
     * Throws IllegalArgumentException when max is not above min or the interval does not fit;
     * the thumbs are moved inside the new range.
     */
    @JvmOverloads
    fun setRange(min: Float, max: Float, minInterval: Float = 0f) {
        require(max > min) { "max $max must be greater than min $min" }
        require(minInterval >= 0 && minInterval <= max - min) { "minInterval $minInterval out of 0..${max - min}" }
        minValue = min
        maxValue = max
        this.minInterval = minInterval
        setProgress(leftValue, rightValue)
    }

    /**
     * Values are clamped to the range; thumbs closer than minInterval are moved apart, the right
     * one first. The listener hears the result with isFromUser false.
     */
    fun setProgress(left: Float, right: Float) {
        leftValue = left.coerceIn(minValue, maxValue)
        rightValue = right.coerceIn(leftValue, maxValue)
        if (rightValue - leftValue < minInterval) {
            rightValue = minOf(leftValue + minInterval, maxValue)
            leftValue = rightValue - minInterval
        }
        invalidate()
        listener?.onRangeChanged(this, leftValue, rightValue, false)
    }

    private fun trackStart(): Float = paddingLeft + thumbRadius

    private fun trackWidth(): Float = width - paddingLeft - paddingRight - 2 * thumbRadius

    private fun xOf(value: Float): Float =
        trackStart() + (value - minValue) / (maxValue - minValue) * trackWidth()

    private fun valueOf(x: Float): Float =
        minValue + (x - trackStart()) / trackWidth() * (maxValue - minValue)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = (2 * thumbRadius).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val left = xOf(leftValue)
        val right = xOf(rightValue)
        paint.strokeWidth = 4 * density
        paint.color = Color.GRAY
        canvas.drawLine(trackStart(), cy, trackStart() + trackWidth(), cy, paint)
        paint.color = Color.WHITE
        canvas.drawLine(left, cy, right, cy, paint)
        canvas.drawCircle(left, cy, thumbRadius, paint)
        canvas.drawCircle(right, cy, thumbRadius, paint)
    }

    /**
     * A press takes the nearer thumb (the right one when they meet and the press is right of
     * them) without moving it; moves report the new range with isFromUser true.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || trackWidth() <= 0) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val left = xOf(leftValue)
                val right = xOf(rightValue)
                val isLeft = if (left == right) event.x < left else
                    Math.abs(event.x - left) <= Math.abs(event.x - right)
                dragLeft = isLeft
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onStartTrackingTouch(this, isLeft)
            }
            MotionEvent.ACTION_MOVE -> dragLeft?.let { moveThumb(it, event.x) }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragLeft?.let {
                dragLeft = null
                parent?.requestDisallowInterceptTouchEvent(false)
                listener?.onStopTrackingTouch(this, it)
            }
        }
        return true
    }

    private fun moveThumb(isLeft: Boolean, x: Float) {
        val value = valueOf(x)
        if (isLeft) {
            leftValue = value.coerceIn(minValue, rightValue - minInterval)
        } else {
            rightValue = value.coerceIn(leftValue + minInterval, maxValue)
        }
        invalidate()
        listener?.onRangeChanged(this, leftValue, rightValue, true)
    }
}
