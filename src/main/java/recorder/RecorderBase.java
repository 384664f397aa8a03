/*
 * Coordinates one MediaMuxer that receives a video and an audio track from separate producers.
 * process() creates the muxer for the output URI and marks the recorder as preparing. Each
 * producer then calls addTrack, and the muxer starts only once both ready flags are set; after
 * that, writeSample passes encoded data through. stopMuxer clears the flags and releases the
 * muxer, so each run needs a fresh process(). Status changes go to an optional listener, and a
 * text log gathers diagnostics that dumpLog hands to the crash reporter.
 */
package recorder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;

import app.log.AppLog;
import app.media.util.MuxerUtils;
import app.util2.CrashReporter;

import java.nio.ByteBuffer;

/**
 * Base class for the recorders, should support common operations inside.
 */
@TargetApi(18)
public class RecorderBase {

    private static final String TAG = "Recorder";

    private static final int STATUS_IDLE = 0;
    private static final int STATUS_PREPARING = 1;
    private static final int STATUS_RECORDING = 2;
    private static final int STATUS_STOPPED = 4;

    private MediaMuxer muxer;
    /**
     * Ready flags for the two tracks. addTrack sets them, startMuxerIfReady needs both, and
     * setAudioReady can preset audio so that only the video track is awaited.
     */
    private boolean audioReady;
    private boolean videoReady;
    private int status = 0;
    private int width;
    private int height;
    private boolean muxerStarted;
    private Uri outputUri;
    protected StatusListener listener;
    /**
     * StringBuffer is synchronized, so appends from different threads do not interleave within one
     * call.
     */
    protected StringBuffer log;

    public interface StatusListener {

        void onStatusChanged(int status);

        void onFinished();

    }

    public RecorderBase() {
        log = new StringBuffer();
        log.append(TAG).append(":");
    }

    /**
     * The caller that finds both flags set starts the muxer once and moves to RECORDING. An
     * earlier caller loops in wait(200), which releases the lock so the other track's addTrack can
     * get in, and re-checks every 200 ms or on notifyAll. Interrupts are logged and the wait
     * continues.
     */
    private synchronized void startMuxerIfReady() {
        AppLog.debugWithTag(TAG, "startMuxer() audioEncoderReady:" + audioReady
                + " videoEncoderReady:" + videoReady);
        log.append(" audioEncoderReady:").append(audioReady);
        log.append(" videoEncoderReady:").append(videoReady);

        if (!audioReady || !videoReady) {
            // Waits for video/audio encoder ready.
            while (!audioReady || !videoReady) {
                try {
                    wait(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    log.append(e.getMessage());
                }
            }

        } else {
            if (!muxerStarted) {
                muxer.start();
                muxerStarted = true;
                setStatus(STATUS_RECORDING);
                AppLog.debugWithTag(TAG, "muxer started.");
                // Wakes a caller still waiting in the loop above.
                notifyAll();
            }
        }
    }

    public Uri getOutputUri() {
        return outputUri;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isStopped() {
        return status == STATUS_STOPPED;
    }

    public boolean isIdle() {
        return status == STATUS_IDLE;
    }

    public boolean isStarted() {
        return status == STATUS_RECORDING;
    }

    public boolean isPreparing() {
        return status == STATUS_PREPARING;
    }

    public void dumpLog() {
        CrashReporter.logMessage(log.toString());
    }

    public void setAudioReady(boolean audioReady) {
        this.audioReady = audioReady;
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    public void setOutputUri(Uri outputUri) {
        this.outputUri = outputUri;
    }

    /**
     * The listener hears a status only when it differs from the current one. It is called before
     * the field changes, so status queries made inside the callback still see the old value.
     */
    protected void setStatus(int status) {
        if (listener != null && this.status != status) {
            AppLog.debugWithTag(TAG, "setStatus() status:" + status);
            listener.onStatusChanged(status);
        }
        this.status = status;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Add track to muxer.
     *
     * @param isVideo     is video?
     * @param mediaFormat media format of the track
     * @return track index
     */
    public int addTrack(boolean isVideo, MediaFormat mediaFormat) {
        // Requires process() to have created the muxer. Each track type is handled once; a second
        // call, a call after start, or a null format returns -1. A null format still marks the
        // track ready, which lets the muxer start without it. The call may block in
        // startMuxerIfReady until the other track is ready.
        AppLog.debugWithTag(TAG, "startMuxer() isVideo:" + isVideo
                + " mediaFormat:" + mediaFormat);

        // MediaMuxer accepts new tracks only before start().
        if (muxerStarted) {
            AppLog.errorWithTag(TAG, "muxerStarted");
            log.append(" muxerStarted");
            return -1;
        }

        int index = -1;
        if (isVideo) {
            if (!videoReady) {
                if (mediaFormat != null) {
                    index = muxer.addTrack(mediaFormat);
                }
                AppLog.debugWithTag(TAG, "Video track added:" + index);
                videoReady = true;
                startMuxerIfReady();
            }
        } else {
            if (!audioReady) {
                if (mediaFormat != null) {
                    index = muxer.addTrack(mediaFormat);
                }
                AppLog.debugWithTag(TAG, "Audio track added:" + index);
                audioReady = true;
                startMuxerIfReady();
            }
        }
        return index;
    }

    /**
     * Must precede addTrack and writeSample. The status is assigned directly, so the listener is
     * not told about PREPARING.
     */
    public void process() throws Exception {
        AppLog.debugWithTag(TAG, "process()");
        muxer = MuxerUtils.createMuxer(outputUri);
        this.muxerStarted = false;
        this.status = STATUS_PREPARING;
    }

    /**
     * Clears both ready flags, so a later run has to add its tracks again. The muxer is released
     * and nulled whether or not it was started.
     */
    protected synchronized void stopMuxer() {
        AppLog.debugWithTag(TAG, "stopMuxer() muxerStarted:" + muxerStarted);
        log.append(" stopMuxer():").append(muxerStarted);

        this.audioReady = false;
        this.videoReady = false;

        if (muxer != null) {
            this.muxerStarted = false;

            AppLog.debugWithTag(TAG, "releaseMuxer Starts.");
            if (muxer != null) {
                // Release failures are logged and swallowed; the field is nulled either way.
                try {
                    muxer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                    log.append(e.getMessage());
                }
                muxer = null;
            }
            AppLog.debugWithTag(TAG, "releaseMuxer Ends.");
        }
    }

    /**
     * Only releases the muxer; the status is left unchanged.
     */
    public void stop() {
        stopMuxer();
    }

    /**
     * Writes an encoded sample into the muxer.
     */
    public void writeSample(int index, ByteBuffer outData, MediaCodec.BufferInfo bufferInfo) {
        // index is the value addTrack returned. Samples that arrive before the muxer starts are
        // logged and dropped.
        if (muxerStarted) {
            muxer.writeSampleData(index, outData, bufferInfo);
        } else {
            AppLog.errorWithTag(TAG, "muxerNotStarted");
        }
    }

    public void onProgress(long currentTimeUs) {

    }

}
