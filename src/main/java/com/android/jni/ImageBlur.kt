/*
 * Native blur for a Bitmap or int pixel buffer; the library loads on first use.
 */
package com.android.jni

import android.graphics.Bitmap

object ImageBlur {
    external fun blurBitMap(bitmap: Bitmap?, blurRadius: Int)
    external fun blurIntArray(buffer: IntArray?, width: Int, height: Int, blurRadius: Int)

    init {
        System.loadLibrary("ImageBlur")
    }
}
