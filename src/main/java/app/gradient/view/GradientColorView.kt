/*
 * Draws a gradient preview: a rounded rectangle filled with a GradientBackground's linear
 * gradient, plus a black arrow showing the direction for every code above 0. The companion turns a
 * direction code from 0 to 8 into gradient end points and an arrow rotation, and
 * GradientBackground reuses the point mapping for its bitmap. setGradientBg and onSizeChanged both
 * go through initShapes, which builds the rect, paint and shader only once a background and a
 * non-zero size are both known; until then onDraw draws nothing.
 */
package app.gradient.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.view.View
import app.gradient.model.GradientBackground
import app.log.AppLog

class GradientColorView(context: Context) : View(context) {

  private var gradientBg: GradientBackground? = null

  private var paint: Paint? = null

  private var gradient: LinearGradient? = null

  private var rect: RectF? = null

  private lateinit var path: Path

  companion object GradientHelper {

    private const val TAG = "GradientColorView"

    /**
     * Returns x0, y0, x1, y1 of the gradient line. Codes 0 and 1 both run left to right along the
     * top, and each later code turns 45 degrees clockwise, so code 4 on a 100 by 100 area gives
     * (100, 0) to (0, 100). Codes outside 0 to 8 leave all four values at zero.
     */
    fun getCoordinates(angle: Int, width: Float, height: Float): FloatArray {
      AppLog.debugWithTag(TAG, "getCoordinates $angle")
      val coordinates = FloatArray(4)
      when (angle) {
        0 -> {
          coordinates[0] = 0F
          coordinates[1] = 0F
          coordinates[2] = width
          coordinates[3] = 0F
        }
        1 -> {
          coordinates[0] = 0F
          coordinates[1] = 0F
          coordinates[2] = width
          coordinates[3] = 0F
        }
        2 -> {
          coordinates[0] = 0F
          coordinates[1] = 0F
          coordinates[2] = width
          coordinates[3] = height
        }
        3 -> {
          coordinates[0] = 0F
          coordinates[1] = 0F
          coordinates[2] = 0F
          coordinates[3] = height
        }
        4 -> {
          coordinates[0] = width
          coordinates[1] = 0F
          coordinates[2] = 0F
          coordinates[3] = height
        }
        5 -> {
          coordinates[0] = width
          coordinates[1] = 0F
          coordinates[2] = 0F
          coordinates[3] = 0F
        }
        6 -> {
          coordinates[0] = width
          coordinates[1] = height
          coordinates[2] = 0F
          coordinates[3] = 0F
        }
        7 -> {
          coordinates[0] = 0F
          coordinates[1] = height
          coordinates[2] = 0F
          coordinates[3] = 0F
        }
        8 -> {
          coordinates[0] = 0F
          coordinates[1] = height
          coordinates[2] = width
          coordinates[3] = 0F
        }
      }
      return coordinates
    }

    fun getRotation(angle: Int): Float {
      // Codes 0 and 1 both give 0 degrees and each later code adds 45, so code 4 gives 135 and
      // code 8 gives 315, the same direction getCoordinates uses.
      return if (angle == 0) 0F else (angle - 1) * 45F
    }
  }

  private fun initShapes(width: Int, height: Int) {
    // w and h are the rect's right and bottom edges, not its size: with width 200 the rect runs
    // from x 10 to 180.
    val w = width * 0.90f // 90%
    val h = height * 0.90f // 90%
    if (w != 0f && h != 0f && gradientBg != null) {
      createGradient()
      rect = RectF(width * 0.05f, height * 0.05f, w, h)
      paint = Paint()
      paint!!.style = Paint.Style.FILL
      paint!!.color = Color.BLACK
      path = Path()
    }
  }

  fun setGradientBg(bg: GradientBackground) {
    gradientBg = bg
    if (width > 0 && height > 0) {
      initShapes(width, height)
    }
  }

  fun createGradient() {
    if (gradientBg == null) {
      return
    }
    // Reads the view's own width and height, and throws if the background's colours are null.
    val coordinates = GradientHelper.getCoordinates(gradientBg!!.angle, width * 0.90f, height * 0.90f)
    gradient = LinearGradient(
      coordinates[0],
      coordinates[1],
      coordinates[2],
      coordinates[3],
      gradientBg!!.colors!!,
      null, Shader.TileMode.CLAMP
    )
  }

  override fun onDraw(canvas: Canvas) {
    if (gradientBg == null || paint == null || rect == null) {
      return
    }

    AppLog.debugWithTag(TAG, "onDraw() ${gradientBg!!.angle}")
    // Set again on every draw because the arrow step below clears it to paint plain black.
    paint!!.shader = gradient
    canvas.drawRoundRect(rect!!, 20F, 20F, paint!!)

    if (gradientBg!!.angle > 0) {
      // draw arrow
      paint!!.shader = null
      path.reset()
      // Outline pointing right before rotation: a 10 px-high shaft from the centre to 75% of the
      // width, then a 30 px-high head whose tip sits at 85%.
      path.moveTo((width / 2).toFloat(), (height / 2).toFloat() - 5) // top middle
      path.lineTo(width * 0.75f, (height / 2).toFloat() - 5) // top right
      path.lineTo(width * 0.75f, (height / 2).toFloat() - 15) // top right
      path.lineTo(width * 0.85f, (height / 2).toFloat()) // right
      path.lineTo(width * 0.75f, (height / 2).toFloat() + 15) // bottom right
      path.lineTo(width * 0.75f, (height / 2).toFloat() + 5) // bottom right
      path.lineTo((width / 2).toFloat(), (height / 2).toFloat() + 5) // bottom middle
      path.close()
      // Turning about the view centre keeps the shaft anchored there, so the arrow points the same
      // way as the gradient line.
      canvas.rotate(
        GradientHelper.getRotation(gradientBg!!.angle), width / 2f,
        height / 2f
      ) // rotation depending on angle
      canvas.drawPath(path, paint!!)
    }
  }

  override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
    super.onSizeChanged(width, height, oldWidth, oldHeight)
    initShapes(width, height)
  }
}
