/*
 * Holds image data in native memory reached through nativeContext, with the Kotlin object carrying
 * only its width, height and the native calls. A YuvImage is made by create or fromBitmap, and its
 * constructor runs nativeSetup. Its contents are then read or written through bitmaps, filled with
 * a color, or copied, scaled and blended with other images through the companion's static native
 * functions. release must come last. colorToYuv turns an ARGB color into Y, U and V values for the
 * native fill.
 */
package com.android.jni

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.Rect
import androidx.annotation.Keep
import kotlin.math.roundToInt

/**
 * Wraps a native YUV buffer tracked through nativeContext. Build it only through ops.create, and
 * call release when done, since nothing here frees the buffer on its own.
 */
class YuvImage private constructor(val width: Int, val height: Int) {

    // Written by the native side
    @Keep
    private var nativeContext: Long = 0

    /**
     * Runs during construction, so the native setup happens before any other method can reach
     * nativeContext; sizes are checked only in create.
     */
    init {
        nativeSetup(width, height)
    }

    fun release() {
        nativeRelease()
    }

    /**
     * Allocates a new ARGB_8888 bitmap of the image's size for the native side to fill; the caller
     * owns the returned bitmap.
     */
    fun toBitmap(): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        fillBitmap(bitmap)
        return bitmap
    }

    fun fillBitmap(bitmap: Bitmap) {
        nativeToBitmap(bitmap)
    }

    /**
     * Only the red, green and blue channels are read, so the color's alpha has no effect.
     */
    fun fillColor(color: Int) {
        val data = colorToYuv(color)
        nativeFillColor(data[0], data[1], data[2])
    }


    fun loadFromBitmap(bitmap: Bitmap) {
        nativeFromBitmap(bitmap)
    }

    /**
     * The copy is a separate native image of the same size, filled at offset 0,0, and needs its
     * own release.
     */
    fun copy(): YuvImage {
        val image = ops.create(width, height)
        ops.copyYuv(this, image)
        return image
    }

    private external fun nativeSetup(width: Int, height: Int)
    private external fun nativeRelease()
    private external fun nativeToBitmap(bitmap: Bitmap)
    private external fun nativeFromBitmap(bitmap: Bitmap)

    private external fun nativeFillColor(y: Int, u: Int, v: Int)

    companion object ops {

        @JvmStatic
        fun create(width: Int, height: Int): YuvImage {
            // A zero width or height raises RuntimeException before any native setup runs.
            if (width == 0 || height == 0) {
                throw RuntimeException("Invalid size")
            }
            return YuvImage(width, height)
        }

        @JvmStatic
        fun fromBitmap(bitmap: Bitmap): YuvImage {
            // A recycled bitmap is rejected; otherwise the new image takes the bitmap's size
            // before loading it.
            if (bitmap.isRecycled) {
                throw RuntimeException("Invalid bitmap")
            }
            val image = create(bitmap.width, bitmap.height)
            image.loadFromBitmap(bitmap)
            return image
        }

        @JvmStatic
        fun copyYuv(srcYuv: YuvImage, dstYuv: YuvImage) {
            // Copies without scaling, placing the source at the destination's origin.
            nativeCopyTo(srcYuv, dstYuv, 0, 0)
        }

        @JvmStatic
        fun copyWithOffset(srcYuv: YuvImage, dstYuv: YuvImage, dstRect: Rect) {
            // Only the rect's left and top are passed, so its width and height are ignored.
            nativeCopyTo(srcYuv, dstYuv, dstRect.left, dstRect.top)
        }

        // Without @JvmStatic, Java callers reach this through YuvImage.ops rather than as a static
        // method.
        fun extractAlpha(bitmap: Bitmap, alphaBitmap: Bitmap) {
            nativeExtractAlpha(bitmap, alphaBitmap)
        }

        @JvmStatic
        fun copyRect(srcYuv: YuvImage, srcRec: Rect, dstYuv: YuvImage) {
            // Rects are passed as x, y, width, height; Rect(10, 20, 110, 70) becomes x 10, y 20,
            // width 100, height 50, and that region is mapped onto the whole destination.
            nativeResizeTo(
                srcYuv, srcRec.left, srcRec.top, srcRec.width(), srcRec.height(),
                dstYuv, 0, 0, dstYuv.width, dstYuv.height
            )
        }

        @JvmStatic
        fun copyRectTo(
            srcYuv: YuvImage, srcRect: Rect,
            dstYuv: YuvImage, dstRect: Rect
        ) {
            // The most general resize; copyRect, copyAll and copyToRect are this call with one or
            // both sides set to the full image.
            nativeResizeTo(
                srcYuv, srcRect.left, srcRect.top, srcRect.width(), srcRect.height(),
                dstYuv, dstRect.left, dstRect.top, dstRect.width(), dstRect.height()
            )
        }

        @JvmStatic
        fun copyAll(srcYuv: YuvImage, dstYuv: YuvImage) {
            nativeResizeTo(
                srcYuv, 0, 0, srcYuv.width, srcYuv.height,
                dstYuv, 0, 0, dstYuv.width, dstYuv.height
            )
        }

        @JvmStatic
        fun copyToRect(
            srcYuv: YuvImage,
            dstYuv: YuvImage, dstRect: Rect
        ) {
            nativeResizeTo(
                srcYuv, 0, 0, srcYuv.width, srcYuv.height,
                dstYuv, dstRect.left, dstRect.top, dstRect.width(), dstRect.height()
            )
        }

        @JvmStatic
        fun blend(
            srcYuv: YuvImage, srcX: Int, srcY: Int,
            dstYuv: YuvImage, dstX: Int, dstY: Int,
            maskImage: Bitmap, alphaX: Int, alphaY: Int
        ) {
            // All three offsets go to the native side unchanged.
            nativeBlendTo(
                srcYuv, srcX, srcY,
                dstYuv, dstX, dstY,
                maskImage, alphaX, alphaY
            )
        }

        @JvmStatic
        private external fun nativeResizeTo(
            yuvSrc: YuvImage, srcX: Int, srcY: Int, srcWidth: Int, srcHeight: Int,
            yuvDst: YuvImage, dstX: Int, dstY: Int, dstWidth: Int, dstHeight: Int
        )

        @JvmStatic
        private external fun nativeCopyTo(
            yuvSrc: YuvImage, yuvDst: YuvImage,
            dstX: Int, dstY: Int
        )

        @JvmStatic
        private external fun nativeBlendTo(
            yuvSrc: YuvImage, srcX: Int, srcY: Int,
            yuvDst: YuvImage, dstX: Int, dstY: Int,
            bitmapAlpha: Bitmap, alphaX: Int, alphaY: Int
        )

        @JvmStatic
        private external fun nativeExtractAlpha(bitmap: Bitmap, bitmapAlpha: Bitmap)
    }

    /**
     * setRGB2YUV fills a 4x5 row-major matrix, so m[0..2], m[5..7] and m[10..12] are the red,
     * green and blue weights of the Y, U and V rows. Adding 127 shifts the signed chroma values.
     * Because the Y weights sum to 1 and the U and V weights to 0, white gives 255, 127, 127 and
     * black gives 0, 127, 127.
     */
    private fun colorToYuv(color: Int): IntArray {
        val colorMatrix = ColorMatrix()
        colorMatrix.setRGB2YUV()
        val m: FloatArray = colorMatrix.array
        val red: Int = Color.red(color)
        val green: Int = Color.green(color)
        val blue: Int = Color.blue(color)
        val data = IntArray(3)
        data[0] = (toRoundedInt(
            m[0] * red + m[1] * green + m[2] * blue
        )).toInt()
        data[1] = (toRoundedInt(
            m[5] * red + m[6] * green + m[7] * blue
        )).toInt() + 127
        data[2] = (toRoundedInt(
            m[10] * red + m[11] * green + m[12] * blue
        )).toInt() + 127
        return data
    }

    private fun toRoundedInt(value: Float): Int {
       // roundToInt rounds ties toward positive infinity, so -0.5 becomes 0 and 2.5 becomes 3.
       return value.roundToInt()
    }

}
