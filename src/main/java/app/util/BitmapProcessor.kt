/*
 * Crops, scales, rotates and rounds bitmaps, and several of these helpers recycle their input once
 * they produce a new bitmap. BitmapIO relies on rotate after every decode. processImage ties the
 * helpers together: it loads a bitmap, center-crops it to a square and blurs it in place. Callers
 * should keep only the returned bitmap and treat the one they passed in as possibly recycled.
 */
package app.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import app.util2.CrashReporter

object BitmapProcessor {

    /**
     * Choose the crop Bitmap from image
     * @param logInfo receives the error message when processing fails
     */
    @JvmStatic
    fun processImage(disWidth: Int, disHeight: Int, imagePath: String?, isAsset: Boolean, logInfo: StringBuilder): Bitmap? {
        // Assets are decoded without downsampling, while other paths are parsed as URIs and sized
        // for the display. Only the URI images are blurred, with radius 50 and in place. An
        // exception during this step is appended to logInfo, and null is returned.
        val bitmap = if (isAsset) {
            FileUtils.decodeAssetStream(imagePath, null)
        } else {
            val uri = Uri.parse(imagePath)
            BitmapIO.readBitmap(uri, disWidth, disHeight)
        }
        if (bitmap != null) {
            val croppedBitmap: Bitmap = cropSquare(bitmap)
            try {
                // createBitmap can hand back the source itself when the source is already square,
                // so the bitmap is recycled only when a new one was made.
                if (croppedBitmap != bitmap) {
                    bitmap.recycle()
                }
                if (isAsset == false) {
                    BitmapBlur.blurBitmap(croppedBitmap, 50, true)
                }
            } catch (error: Exception) {
                error.printStackTrace()
                logInfo.append("processImage()")
                logInfo.append(error.message)
                return null
            }
            return croppedBitmap
        }
        return null
    }

    /**
     * Scales the shorter side to size and then center-crops. For example, 800 by 600 with size 300
     * gives a ratio of 0.5, which scales to 400 by 300 and crops from x 50 to 300 by 300. The
     * input is consumed whenever a new bitmap results.
     */
    @JvmStatic
    fun scaleCropSquare(bitmap: Bitmap?, size: Int): Bitmap? {
        var ret: Bitmap? = null
        if (bitmap != null && !bitmap.isRecycled()) {
            val minLen = bitmap.width.coerceAtMost(bitmap.height)
            val ratio = size / minLen.toFloat()
            val scaledBitmap = scaleBitmap(bitmap, ratio, false, true)
            ret = cropSquare(scaledBitmap)
            if (ret != scaledBitmap) {
                scaledBitmap!!.recycle()
            }
        }
        return ret
    }

    /**
     * Crop square bitmap
     */
    private fun cropSquare(srcBmp: Bitmap?): Bitmap {
        // For 800 by 600, x is 400 - 300 = 100, which gives 600 by 600. For 801 by 600, integer
        // division leaves the extra column on the right.
        val croppedBitmap: Bitmap
        if (srcBmp!!.width >= srcBmp.height) {
            // Gravity.CENTER
            croppedBitmap = Bitmap.createBitmap(srcBmp, srcBmp.width / 2 - srcBmp.height / 2, 0, srcBmp.height, srcBmp.height)
        } else {
            // Gravity.CENTER
            croppedBitmap = Bitmap.createBitmap(srcBmp, 0, srcBmp.height / 2 - srcBmp.width / 2, srcBmp.width, srcBmp.width)
        }
        return croppedBitmap
    }

    @JvmStatic
    fun recycleDrawable(drawable: Drawable?) {
        // Only a BitmapDrawable's bitmap is recycled; other drawables are ignored.
        if (drawable is BitmapDrawable) {
            val bitmapDrawable: BitmapDrawable = drawable
            if (bitmapDrawable.getBitmap() != null) {
                val imageProfileBitmap = bitmapDrawable.getBitmap()
                if (!imageProfileBitmap.isRecycled()) {
                    bitmapDrawable.getBitmap().recycle()
                }
            }
        }
    }

    @JvmStatic
    fun rotateByOrientation(tempBitmap: Bitmap?, orientationl: Int): Bitmap? {
        // Degrees 46 to 134 map to 90, 135 to 224 to 180, and 225 to 314 to 270. Everything else,
        // including 0 to 45, 315 and above, and negative values, gives 0. For example, 300 gives
        // 270.
        var degree = 0
        if (46 <= orientationl && 134 >= orientationl) {
            degree = 90
        } else if (135 <= orientationl && 224 >= orientationl) {
            degree = 180
        } else if (225 <= orientationl && 314 >= orientationl) {
            degree = 270
        }
        return rotate(tempBitmap, degree)
    }

    /**
     * Draws the bitmap with rounded corners; the source bitmap is recycled.
     */
    @JvmStatic
    fun roundCorners(bitmap: Bitmap?, roundCorner: Int): Bitmap? {
        if (bitmap == null) {
            return null
        }
        // The output starts fully transparent in ARGB_8888. The rounded rectangle marks the
        // coverage, and SRC_IN then keeps bitmap pixels only inside it, so the corners stay
        // transparent.
        val output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val color = -0xbdbdbe
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.getWidth(), bitmap.getHeight())
        val rectF = RectF(rect)
        paint.setAntiAlias(true)
        canvas.drawARGB(0, 0, 0, 0)
        paint.setColor(color)
        canvas.drawRoundRect(rectF, roundCorner.toFloat(), roundCorner.toFloat(), paint)
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))
        canvas.drawBitmap(bitmap, rect, rect, paint)
        bitmap.recycle()
        return output
    }

    @JvmStatic
    fun scaleBitmap(bitmap: Bitmap?, ratio: Float, mod2: Boolean, recycle: Boolean): Bitmap? {
        var bitmap: Bitmap? = bitmap
        if (bitmap != null && !bitmap.isRecycled() && ratio != 1f) {
            var w = (bitmap.getWidth() * ratio).toInt()
            var h = (bitmap.getHeight() * ratio).toInt()
            if ((mod2)) {
                // round down to even sizes
                w = w / 2 * 2
                h = h / 2 * 2
            }
            val scaledBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true)
            if (recycle) {
                bitmap.recycle()
            }
            bitmap = scaledBitmap
        }
        return bitmap
    }

    /**
     * Rotates the bitmap by angle degrees; on failure an error bitmap is returned.
     */
    fun rotate(bitmap: Bitmap?, angle: Int): Bitmap? {
        // On failure, the source is recycled if it is still live, its size and the exception are
        // reported, and the error bitmap replaces it. An angle of 0 or a null bitmap passes
        // through unchanged.
        var bitmap: Bitmap? = bitmap
        if (bitmap != null && angle != 0) { // 0, 90, 180, 270
            try {
                val matrix = Matrix()
                matrix.postRotate(angle.toFloat())
                val rotatedBitmap = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true)
                if (rotatedBitmap != bitmap) {
                    bitmap.recycle()
                }
                bitmap = rotatedBitmap
            } catch (e: Exception) {
                e.printStackTrace()
                if (!bitmap.isRecycled()) {
                    CrashReporter.logMessage("width:" + bitmap.getWidth() + " height:" + bitmap.getHeight())
                    bitmap.recycle()
                }
                CrashReporter.logMessage(e.message)
                CrashReporter.reportException(e)
                bitmap = BitmapIO.createErrorBitmap()
            }
        }
        return bitmap
    }
}
