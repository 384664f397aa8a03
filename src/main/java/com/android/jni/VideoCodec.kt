/*
 * Two video codecs, each tied to a fixed integer code.
 */
package com.android.jni

enum class VideoCodec(val code:Int) {
    H264( 1),
    MPEG(0)
}
