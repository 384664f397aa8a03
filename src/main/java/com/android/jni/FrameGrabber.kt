/*
 * Wraps native media reading whose state is held in nativeContext. Construction runs nativeSetup,
 * which subclasses replace with their own native binding. start opens a source either by path or
 * by read-only descriptor. Native code reports stream properties through the onVideoParsed,
 * onAudioParsed and onFormatParsed callbacks, which fill the public read-only fields. Subclasses
 * read frames with nativeNext, which updates position, while restart, seek and release act on the
 * same native state.
 */
package com.android.jni

import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.annotation.Keep
import app.base2.BaseApp
import app.log.AppLog
import app.util.AppUtils
import app.util.ContentUtils
import app.util.PathUtils
import app.util2.CrashReporter

open class FrameGrabber {

    /**
     * Set by subclasses from nativeNext; a value of -1 marks the end of the stream.
     */
    var position = 0L
    var videoWidth = 0
        private set
    var videoHeight = 0
        private set
    var frameRate = 0.0
        private set
    var durationUs = 0L
        private set
    var aspectRatio = 0f
        private set
    var hasAudio = false
        private set
    var sampleRate = 0
        private set
    var channels = 0
        private set
    private var audioFormat = 0
    var audioFormatName: String? = null
        private set

    private var formatName: String? = null
    private var videoCodec: String? = null
    private var audioCodec: String? = null

    private var fileDescriptor: ParcelFileDescriptor? = null

    private lateinit var type: StreamType

    // Native fields
    // Accessed from Native, Do not rename
    @Keep
    private var nativeContext: Long = 0L

    init {
        // nativeSetup is open, so a subclass's native binding runs here, before the subclass's own
        // fields are initialized.
        nativeSetup()
    }

    // Accessed from Native
    @Keep
    private fun onVideoParsed(hasAudio: Boolean,
                             videoWidth: Int,
                             videoHeight: Int,
                             frameRate: Double,
                             durationUs: Long,
                             aspectRatio: Float,
                             videoCodec: String?) {
        AppLog.debugWithTag("FrameGrabber", "onVideoParsed() $videoWidth, $videoHeight, $durationUs $hasAudio")
        this.hasAudio = hasAudio
        this.aspectRatio = aspectRatio
        this.videoWidth = videoWidth
        this.videoHeight = videoHeight
        this.frameRate = frameRate
        this.durationUs = durationUs
        this.videoCodec = videoCodec
    }

    // Accessed from Native
    @Keep
    private fun onAudioParsed(sampleRate: Int,
                                channels: Int,
                                audioFormat: Int,
                                durationUs: Long,
                                audioFormatName: String?,
                                audioCodec: String?) {
        AppLog.debugWithTag("FrameGrabber", "onAudioParsed() $channels, $audioFormat, $durationUs")
        this.sampleRate = sampleRate
        this.channels = channels
        this.audioFormat = audioFormat
        // Overwrites any duration set by onVideoParsed, so whichever callback runs last decides
        // durationUs.
        this.durationUs = durationUs
        this.hasAudio = true
        this.audioFormatName = audioFormatName
        this.audioCodec = audioCodec
    }

    @Keep
    private fun onFormatParsed(formatName: String?) {
        this.formatName = formatName
    }

    open fun release() {
        AppLog.debugWithTag("FrameGrabber", "release()")
        fileDescriptor?.close()
        nativeRelease()
    }

    open fun restart(seekTimeUs: Long) {
        AppLog.debugWithTag("FrameGrabber", "restart()")
        nativeRestart()
        seek(seekTimeUs)
    }

    fun seek(seekTimeUs: Long) {
        AppLog.debugWithTag("FrameGrabber", "seek()")
        try {
            // Seek failures are logged with this grabber's state and reported, not rethrown.
            nativeSeek(seekTimeUs)
        } catch (e: Exception) {
            e.printStackTrace()
            CrashReporter.logMessage(toString())
            CrashReporter.reportException(e)
        }
    }

    open fun start(uri: Uri, type: StreamType) {
        this.type = type
        val videoPath = PathUtils.resolveFilePath(uri)
        // A path is used directly only if legacy storage can read it or the URI is a file URI.
        // Otherwise the content resolver opens it read-only, and a null descriptor leaves nothing
        // started. BaseApp.context must be set.
        if (videoPath != null && (AppUtils.isLegacyStorageAccessible(videoPath) || ContentUtils.isFileUri(uri))) {
            nativeStart(videoPath, type.code)
        } else {
            fileDescriptor = BaseApp.context!!.contentResolver.openFileDescriptor(uri, "r")
            fileDescriptor?.let {
                startWithDescriptor(it, type)
            }
        }
    }

    open fun startWithDescriptor(descriptor: ParcelFileDescriptor, type: StreamType) {
        fileDescriptor = descriptor
        nativeStartFD(descriptor.fd, type.code)
    }

    protected open external fun nativeSetup()

    private external fun nativeStart(name: String, type: Int)

    private external fun nativeStartFD(fd: Int, type: Int)

    protected external fun nativeNext(): Long

    private external fun nativeRestart()

    private external fun nativeRelease()

    private external fun nativeSeek(time: Long)

    override fun toString(): String {
        // type is lateinit, so this needs start to have run.
        return if (type == StreamType.AUDIO) {
            "formatName:" + formatName + ", codec:" + audioCodec + ", sampleRate:" + sampleRate + ", channels:" + channels + ", format:" + audioFormat + ", durationUs:" + durationUs
        } else {
            "formatName:" + formatName + ", codec:" + videoCodec + ", width:" + videoWidth + ", height:" + videoHeight + ", frameRate:" + frameRate + ", hasAudio:" + hasAudio + ", durationUs:" + durationUs
        }
    }
}
