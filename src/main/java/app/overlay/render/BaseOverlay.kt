/*
 * Overlays one still image on video frames. The item's size and center are stored as fractions of
 * its display. updateLayout turns them into a pixel rectangle for a given stream size, clips it to
 * the frame, and loads the image scaled to that size as a YuvImage plus an ALPHA_8 mask.
 * drawOverlay then blends the visible part into each frame whose time falls in the item's range.
 * updateLayout must run before drawOverlay, and any failure sets a flag that stops drawing for
 * later frames.
 */
package app.overlay.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import app.log.AppLog
import app.util.BitmapIO
import app.util.BitmapProcessor
import app.util.ContentUtils
import app.util.FileUtils
import app.util2.CrashReporter
import c.h.a.d.media.overlay.ImageOverlay
import com.android.jni.YuvImage
import java.io.File

open class BaseOverlay(overlayItem: ImageOverlay) {
    /**
     * Item width as a fraction of the display width, scaled by baseScale; multiplying it by a
     * stream width later gives pixels.
     */
    protected val widthRatio = overlayItem.imageWidth * overlayItem.baseScale / overlayItem.displayWidth
    private val heightRatio = overlayItem.imageHeight * overlayItem.baseScale / overlayItem.displayHeight
    private val centerXRatio: Float
    private val centerYRatio: Float
    private val startTime: Float
    private val endTime: Float
    protected val imageUri: Uri

    protected lateinit var dstRect: Rect
    private var itemImage: YuvImage? = null
    private var maskBitmap: Bitmap? = null

    /**
     * Offset into the overlay image of the part that is still inside the frame after clipping at
     * the left or top edge.
     */
    protected var clipLeft = 0
        private set
    protected var clipTop = 0
        private set

    private var failed = false
    private var empty = false

    init {
        // centerX is measured from the display center, so adding half the display width moves it
        // to the left edge: displayWidth 1000 and centerX -100 give 400 / 1000 = 0.4.
        centerXRatio = (overlayItem.centerX + overlayItem.displayWidth / 2f) / overlayItem.displayWidth
        centerYRatio = (overlayItem.centerY + overlayItem.displayHeight / 2f) / overlayItem.displayHeight
        startTime = overlayItem.startF
        endTime = overlayItem.endF
        imageUri = overlayItem.imageUri
    }

    open fun drawOverlay(mainImage: YuvImage, frameTime: Float) {
        if (!isActive(frameTime))
            return

        itemImage?.let {
            try {
                // Reads the image and mask from the clip offset and writes at dstRect's corner, so
                // a clipped overlay draws only its visible part; a failure disables the overlay
                // for later frames.
                YuvImage.ops.blend(it, clipLeft, clipTop,
                    mainImage, dstRect.left, dstRect.top,
                    maskBitmap!!, clipLeft, clipTop)
            } catch (e: Exception) {
                failed = true
                e.printStackTrace()
            }
        }
    }

    fun isActive(frameTime: Float) : Boolean {
        return !failed && !empty && frameTime >= startTime && frameTime <= endTime
    }

    protected fun setFailed(value: Boolean) {
        failed = value
    }

    fun updateLayout(videoStreamWidth: Int,
                     videoStreamHeight: Int,
                     context: Context?) {

        try {
            var itemWidth = (widthRatio * videoStreamWidth).toInt()
            var itemHeight = (heightRatio * videoStreamHeight).toInt()
            // Example: stream width 1920, widthRatio 0.25 and centerXRatio 0.1 give itemWidth 480
            // and left 192 - 240 = -48, so the branch below sets clipLeft 48, itemWidth 432 and
            // left 0.
            var left = (centerXRatio * videoStreamWidth - (itemWidth / 2)).toInt()
            var top = (centerYRatio * videoStreamHeight - (itemHeight / 2)).toInt()

            clipLeft = 0
            clipTop = 0

            if (left < 0) {
                clipLeft = -left
                itemWidth -= clipLeft
                left = 0
            }

            if (top < 0) {
                clipTop = -top
                itemHeight -= clipTop
                top = 0
            }

            // Overflow past the right or bottom edge only shortens the rectangle, because the
            // image is still read starting at the left or top clip offset.
            if (left + itemWidth > videoStreamWidth) {
                itemWidth = videoStreamWidth - left
            }

            if (top + itemHeight > videoStreamHeight) {
                itemHeight = videoStreamHeight - top
            }

            // An overlay lying wholly outside the frame is marked empty, so isActive returns false
            // for it.
            if (itemWidth <= 0 || itemHeight <= 0) {
                empty = true
            }

            dstRect = Rect(left, top, left + itemWidth, top + itemHeight)

            // Passes the full stream width, not the clipped width, so the image is scaled to its
            // whole size and clipped only when it is blended.
            loadImages(videoStreamWidth)

            AppLog.debugWithTag("VideoOverlayService", "left:$left top:$top width:$itemWidth height:$itemHeight")
            AppLog.debugWithTag("VideoOverlayService", "Image: left:$clipLeft top:$clipTop width:${itemImage?.width} height:${itemImage?.height}")
            AppLog.debugWithTag("VideoOverlayService", "Mask: left:$clipLeft top:$clipTop width:${maskBitmap?.width} height:${maskBitmap?.height}")
        } catch (e: Exception) {
            failed = true
            e.printStackTrace()
            CrashReporter.reportException(e)
        }
    }

    open fun loadImages(width: Int) {
        val fullImage: Bitmap?

        if (ContentUtils.isStickerUri(imageUri)) {
            fullImage = FileUtils.loadBitmapFromUri(imageUri)
        }
        else {
            val itemPath = imageUri.path
            if (itemPath != null) {
                val itemUri = Uri.fromFile(File(itemPath))
                fullImage = BitmapIO.readBitmap(itemUri, 800, 800)
            }
            else {
                fullImage = null
            }
        }

        fullImage?.let {
            // Example: a 1920 stream and widthRatio 0.25 give destWidth 480, so an 800 px wide
            // bitmap gets scale 0.6, which is applied to both axes.
            val destWidth = width.toFloat() * 1.0f * widthRatio
            val stickerScale = destWidth / it.width
            val scaledBitmap = BitmapProcessor.scaleBitmap(it, stickerScale, true, true)

            if (scaledBitmap != null) {
                itemImage = YuvImage.ops.fromBitmap(scaledBitmap)

                itemImage?.let {
                    maskBitmap = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ALPHA_8)
                    YuvImage.ops.extractAlpha(scaledBitmap, maskBitmap!!)
                    scaledBitmap.recycle()
                }
            }
        }
    }

    /**
     * Frees the native image and the alpha mask here. Subclasses holding native resources
     * override it.
     */
    open fun release() {
        maskBitmap?.recycle()
        maskBitmap = null
        itemImage?.release()
        itemImage = null
    }
}
