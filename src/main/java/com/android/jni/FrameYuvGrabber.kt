/*
 * Frame grabber that decodes into a YuvImage sized by configure, which also sets up the native
 * filters. nextImage returns that same image on each call, or null at the end of the stream.
 */
package com.android.jni

class FrameYuvGrabber : FrameGrabber() {

    private var frameImage: YuvImage? = null

    override fun release() {
        super.release()
        frameImage?.release()
    }

    fun nextImage(): YuvImage? {

        position = nativeNext()
        if (position == -1L) {
            return null
        }

        return frameImage
    }

    fun configure(rotation: Float, left: Int, top: Int, destWidth: Int, destHeight: Int) {
        var direction = Direction.UP
        // Degrees map to a direction: above 45 up to 135 is RIGHT, up to 225 DOWN, up to 315 LEFT,
        // and anything else UP, so 90 gives RIGHT.
        if (rotation > 45 && rotation <= 135) {
            direction = Direction.RIGHT
        }
        else if (rotation > 135 && rotation <= 225) {
            direction = Direction.DOWN
        }
        else if (rotation > 225 && rotation <= 315) {
            direction = Direction.LEFT
        }

        val w: Int
        val h: Int

        // Sideways directions swap width and height for the image buffer.
        if (direction == Direction.LEFT || direction == Direction.RIGHT) {
            w = destHeight
            h = destWidth
        } else {
            w = destWidth
            h = destHeight
        }

        val previousImage = frameImage
        frameImage = YuvImage.ops.create(w, h)

        nativeSetupYuvImage(frameImage!!)
        // The old image is released only after native code has been given the new one.
        previousImage?.release()

        nativeSetupFilters(direction.code, left, top, destWidth, destHeight)
    }

    override external fun nativeSetup()

    private external fun nativeSetupYuvImage(image: YuvImage)

    private external fun nativeSetupFilters(orientation: Int, left: Int, top: Int, destWidth: Int, destHeight: Int)

}
