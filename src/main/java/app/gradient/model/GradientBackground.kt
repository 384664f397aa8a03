/*
 * Stores a gradient's direction code, style and colour list, and renders them as a 120 px preview
 * bitmap using the start and end points from GradientColorView's helper.
 */
package app.gradient.model

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import app.collage.operation.Operation
import app.gradient.view.GradientColorView

class GradientBackground : Operation {

  var angle = 0

  var style: Int? = 0

  var colors: IntArray? = null

  /**
   * A 120 px square filled with the gradient at its angle.
   */
  override fun getBitmap(): Bitmap {
    val bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)
    val points = GradientColorView.getCoordinates(angle, 120f, 120f)
    val paint = Paint()
    // colors must be set first; with null positions the colours are spaced evenly along the line,
    // and CLAMP repeats the end colours past it.
    paint.shader = LinearGradient(points[0], points[1], points[2], points[3], colors!!, null, Shader.TileMode.CLAMP)
    Canvas(bitmap).drawRect(0f, 0f, 120f, 120f, paint)
    return bitmap
  }
}
