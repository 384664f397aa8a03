/*
 * Plays an animated image as an overlay. A FrameBitmapGrabber decodes frames into one reused
 * bitmap at the overlay's size, rounded down to even numbers. drawOverlay pulls a new frame when
 * the grabber lags the video time and reloads this class's own YuvImage and mask from it. It then
 * blends them using the clip offsets and rectangle that the base class computed. The pace comes
 * from the value given to setFrameRate. The image and mask here are separate fields from the base
 * class's private ones.
 */
package app.overlay.render

import android.graphics.Bitmap
import app.log.AppLog
import c.h.a.d.media.overlay.ImageOverlay
import com.android.jni.FrameBitmapGrabber
import com.android.jni.StreamType
import com.android.jni.YuvImage

class GifOverlay(overlayItem: ImageOverlay) : BaseOverlay(overlayItem) {

    /**
     * loadImages must run through updateLayout before drawOverlay touches these lateinit fields;
     * release skips any that were never set.
     */
    private lateinit var frameGrabber: FrameBitmapGrabber

    private lateinit var itemImage: YuvImage

    private lateinit var maskBitmap: Bitmap

    private var frameRate = 0

    private var elapsedFrames = 0

    override fun drawOverlay(mainImage: YuvImage, frameTime: Float) {
        if (!isActive(frameTime))
            return

        var frameSeconds = frameGrabber.position / 1000L

        try {
            // A frame is decoded only while the grabber position divided by 1000, plus the looped
            // offset, is at or below frameTime × frameRate. At 30 and frameTime 2.0 the limit is
            // 60; otherwise the last frame is blended again.
            if (elapsedFrames + frameSeconds.toInt() <= frameTime * frameRate) {
                var image = frameGrabber.nextBitmap()
                if (image == null) {
                    // End of stream: rewind and add the played duration before looping
                    frameGrabber.restart(0)
                    val duration = frameGrabber.durationUs / 1000L
                    elapsedFrames += duration.toInt()
                    image = frameGrabber.nextBitmap()
                }
                itemImage.loadFromBitmap(image!!)
                YuvImage.ops.extractAlpha(image, maskBitmap)
            }
            YuvImage.ops.blend(itemImage, clipLeft, clipTop,
                mainImage, dstRect.left, dstRect.top,
                maskBitmap, clipLeft, clipTop)
        } catch (e: Exception) {
            setFailed(true)
            e.printStackTrace()
        }
    }

    override fun loadImages(width: Int) {
        AppLog.debugWithTag("GifOverlayService", "loadImages() " + imageUri.path)
        frameGrabber = FrameBitmapGrabber()
        AppLog.debugWithTag("GifOverlayService", "loadImages() ---")
        frameGrabber.start(imageUri, StreamType.VIDEO)

        val itemWidth = frameGrabber.videoWidth
        val itemHeight = frameGrabber.videoHeight

        val destWidth = width.toFloat() * 1.0f * widthRatio
        val stickerScale = destWidth / itemWidth
        // Both sides are truncated to even numbers, so a scaled width of 201.7 becomes 200.
        val finalWidth = (itemWidth.toFloat() * stickerScale).toInt() / 2 * 2
        val finalHeight = (itemHeight.toFloat() * stickerScale).toInt() / 2 * 2

        itemImage = YuvImage.ops.create(finalWidth, finalHeight)
        maskBitmap = Bitmap.createBitmap(itemImage.width, itemImage.height, Bitmap.Config.ALPHA_8)
        frameGrabber.allocateBitmap(finalWidth, finalHeight)
    }

    override fun release() {
        if (::itemImage.isInitialized) itemImage.release()
        if (::maskBitmap.isInitialized) maskBitmap.recycle()
        if (::frameGrabber.isInitialized) frameGrabber.release()
    }

    fun setFrameRate(value: Int) {
        frameRate = value
    }

}
