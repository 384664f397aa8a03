/*
 * Encodes video through a native recorder held in nativeContext. start or startEncoder opens the
 * output with a size, frame rate, codec and estimated bitrate. recordFrame passes each YuvImage
 * with a timestamp in seconds, and recordAudio adds an audio file. Native code reports audio
 * progress through onAudioProgress to the listener, if one is set.
 */
package com.android.jni

import androidx.annotation.Keep
import app.media.util.VideoUtils

class FrameRecorder {

    private var listener: AudioProgressListener? = null

    // Native fields
    // Accessed from Native
    @Keep
    private var nativeContext: Long = 0L

    init {
        nativeSetup()
    }

    // Accessed from Native
    @Keep
    fun onAudioProgress(progress: Double) {
        listener?.onProgress(progress)
    }

    fun release() {
        nativeRelease()
    }

    fun start(path: String,
                               hasAudio: Boolean,
                               destWidth: Int,
                               destHeight: Int) {
        // Odd sizes are raised to even, so 1081 becomes 1082; the frame rate is fixed at 30 and
        // the codec at H264.
        startEncoder(path, hasAudio,
            if (destWidth % 2 == 0) destWidth else destWidth + 1,
            if (destHeight % 2 == 0) destHeight else destHeight + 1,
            30, VideoCodec.H264)
    }

    fun startEncoder(path: String,
                     hasAudio: Boolean,
                     destWidth: Int,
                     destHeight: Int,
                     destFrameRate: Int,
                     encoderType: VideoCodec) {

        // The bitrate is derived from the final size and frame rate.
        val bitrate: Long = VideoUtils.estimateBitrate(
            destWidth, destHeight, destFrameRate.toDouble())

        nativeStart(path, hasAudio, destWidth, destHeight, destFrameRate, encoderType.code, bitrate)
    }

    fun setListener(newListener: AudioProgressListener?) {
        listener = newListener
    }

    /**
     * @param micro microseconds
     */
    fun recordFrame(micro: Long, image: YuvImage) {
        // Microseconds become seconds: 1500000 becomes 1.5.
        nativeRecord(micro * 1.0 / 1000000.0, image)
    }

    fun recordAudio(audioPath: String) {
        nativeRecordAudio(audioPath)
    }

    fun flush() {
        nativeFlush()
    }

    private external fun nativeSetup()

    private external fun nativeRecord(timestamp: Double, frameImage: YuvImage)

    private external fun nativeRecordAudio(path: String)

    private external fun nativeStart(path: String,
                                     hasAudio: Boolean,
                                     destWidth: Int,
                                     destHeight: Int,
                                     destFrameRate: Int,
                                     encoderCode: Int,
                                     ffmpegBitrate: Long)

    private external fun nativeRelease()

    private external fun nativeFlush()

    interface AudioProgressListener {
        fun onProgress(value: Double)
    }
}
