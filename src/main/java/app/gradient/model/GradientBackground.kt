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

  /**
   * Force-unwrapped in createGradient, and LinearGradient needs at least two colors here.
   */
  var colors: IntArray? = null

  override fun getShaderCode(): String? = null

  override fun getExtraCode(): String? = null

  override fun setMode(mode: Int) {}

  override fun getTitle(): String? = null

  override fun getDescription2(): String? = null

  override fun isSplitMode(): Boolean = false

  override fun isEnabled(): Boolean = true

  override fun getRequiredFeatures(): Array<String> = arrayOf()

  override fun getTextureCount(): Int = 0

  override fun getThumbnail(): Bitmap = getBitmap()

  override fun getAssetPath(): String? = null

  /**
   * A 120 px square filled with the gradient at its angle.
   */
  override fun getBitmap(): Bitmap {
    val bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)
    val points = GradientColorView.getCoordinates(angle, 120f, 120f)
    val paint = Paint()
    paint.shader = LinearGradient(points[0], points[1], points[2], points[3], colors!!, null, Shader.TileMode.CLAMP)
    Canvas(bitmap).drawRect(0f, 0f, 120f, 120f, paint)
    return bitmap
  }
}
