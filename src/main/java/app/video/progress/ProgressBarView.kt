/*
 * A touchable progress bar that holds a percent value. Progress set from code is applied only
 * while no drag is in progress. During a drag, ACTION_MOVE passes the negated touch percent
 * through setProgress; the minus sign marks drag updates, and only those are accepted while
 * moving. On ACTION_UP the listener receives the final percent.
 */
package app.video.progress

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.log.AppLog

open class ProgressBarView(context: Context, attributeSet: AttributeSet?) : View(context, attributeSet) {

    var listener: ((Int) -> Unit)? = null
    private var moving: Boolean = false
    private var progress: Int = 0

    protected var paint: Paint = Paint()

    init {
        paint.style = Paint.Style.FILL
        paint.color = Color.YELLOW
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * For example, touching x=300 on a 600 px wide bar passes -50, which is stored as 50; a
     * playback update of 40 arriving during the drag is dropped.
     */
    fun setProgress(progress: Int) {
        AppLog.debugWithTag("MyProgressBar", "isMoving:" + moving + " value:" + progress)
        if (!moving) { // during progress changed programmatically
            this.progress = progress
            invalidate()
        } else if (progress < 0) {// during progress changed by drag on progress bar
            this.progress = -progress
            invalidate()
        }
    }

    fun getProgress(): Int {
        return progress
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                moving = true
            }
            MotionEvent.ACTION_UP -> {
                moving = false
                if (listener != null)
                    listener!!.invoke(progress)
            }
            // A cancelled gesture ends the drag without notifying the listener, so the dragged
            // value stays shown but is not sought to.
            MotionEvent.ACTION_CANCEL -> {
                moving = false
            }
            MotionEvent.ACTION_MOVE -> {
                setProgress(-(event.x / width * 100).toInt())
                invalidate()
            }
        }

        return true
    }

}
