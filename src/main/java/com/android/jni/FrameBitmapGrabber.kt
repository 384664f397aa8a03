/*
 * Frame grabber that decodes each frame into one ARGB_8888 bitmap, which it creates and registers
 * with native code. nextBitmap returns that bitmap only after allocateBitmap has run.
 */
package com.android.jni

import android.graphics.Bitmap

class FrameBitmapGrabber : FrameGrabber() {

    private var frameBitmap: Bitmap? = null

    private var ownsBitmap: Boolean = false

    override fun release() {
        super.release()
        if (ownsBitmap) {
            frameBitmap?.recycle()
        }
    }

    fun nextBitmap(): Bitmap? {

        position = nativeNext()
        if (position == -1L) {
            return null
        }

        // The same Bitmap object is returned on every call.
        return frameBitmap
    }

    fun allocateBitmap(width: Int, height: Int) {

        frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        ownsBitmap = true
        
        nativeSetupBitmap(frameBitmap!!)

        nativeSetupFilters(width, height)
    }

    override external fun nativeSetup()

    private external fun nativeSetupBitmap(bitmap: Bitmap)

    private external fun nativeSetupFilters(destWidth: Int, destHeight: Int)

}
