package app.util

import android.graphics.Bitmap
import app.util2.CrashReporter
import com.android.jni.ImageBlur

object BitmapBlur {

    /**
     * Stack Blur
     * @param sentBitmap source will be changed when canReuseInBitmap is true
     * @param radius blur radius, below 1 returns null
     * @param canReuseInBitmap image can be replaced
     */
    @JvmStatic
    fun blurBitmap(sentBitmap: Bitmap, radius: Int, canReuseInBitmap: Boolean): Bitmap? {
        var bitmap: Bitmap
        if (canReuseInBitmap) {
            bitmap = sentBitmap
        } else {
            bitmap = sentBitmap.copy(sentBitmap.getConfig(), true)
        }
        if (radius < 1) {
            return null
        }
        try {
            val imageBlur = ImageBlur
            imageBlur.blurBitMap(bitmap, radius)
        } catch (e: Error) {
            e.printStackTrace()
            CrashReporter.reportException(e)
        }
        return bitmap
    }
}
