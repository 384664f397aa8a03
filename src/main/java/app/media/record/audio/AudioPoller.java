/*
 * Captures microphone audio as mono 16-bit PCM at 44100 Hz and feeds it to an AudioEncoder in
 * 2048-byte chunks. runCodec sizes and starts an AudioRecord, then loops: it reads a chunk and
 * queues it with a microsecond timestamp until its thread is interrupted. release frees the
 * recorder afterwards, and only acts when runCodec has created one.
 */
package app.media.record.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import app.log.AppLog;
import app.media.encode.AudioEncoder;
import app.media.encode.BaseCodecTask;
import app.util2.CrashReporter;
import recorder.RecorderBase;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class AudioPoller extends BaseCodecTask {
    private AudioRecord audioRecord;
    private volatile AudioEncoder audioEncoder;

    public AudioPoller(RecorderBase recorder, AudioEncoder audioEncoder) {
        super(recorder, null);
        this.audioEncoder = audioEncoder;
        log.append("AudioSoftwarePoller");
    }

    @Override
    protected void runCodec() {
        final int minBufferSize =
            AudioRecord.getMinBufferSize(
                44100,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        int bufferSize = 49152;
        if (bufferSize < minBufferSize) {    // minimum buffer size is larger than the default
            // Rounds the minimum up to the next whole 2048-byte chunk and doubles it. For example,
            // a minimum of 50000 gives 50000 / 2048 = 24, then (24 + 1) * 2048 * 2 = 102400.
            bufferSize = ((minBufferSize / 2048) + 1) * 2048 * 2;
        }

        final BlockingQueue<byte[]> freeBuffers = new ArrayBlockingQueue<>(50);
        // Only 25 of the queue's 50 slots are filled up front. Once these are taken, the loop
        // falls back to fresh arrays.
        for (int cc = 0; cc < 25; cc++) {
            freeBuffers.add(new byte[2048]);
        }

        AppLog.debugWithTag("AudioSoftwarePoller", "minBufferSize:" + minBufferSize + " bufferSize:" + bufferSize);
        log.append(" minBufferSize:").append(minBufferSize);
        log.append(" bufferSize:").append(bufferSize);

        audioRecord = new AudioRecord(
            MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();

        boolean readDataError = false;
        byte[] buffer;

        // Interruption is the only way out of this loop, and GlRecorder stops this task with
        // shutdownNow.
        while (!Thread.currentThread().isInterrupted()) {
            if (freeBuffers.isEmpty()) {
                // if no more free buffers available, create a new one
                buffer = new byte[2048];
            } else {
                buffer = freeBuffers.poll();
            }

            int readResult = audioRecord.read(buffer, 0, 2048);
            // Only the first error is added to log. The chunk is queued on the next line
            // regardless of the read result.
            if (readResult == AudioRecord.ERROR_BAD_VALUE || readResult == AudioRecord.ERROR_INVALID_OPERATION) {
                AppLog.errorWithTag("AudioSoftwarePoller", "poll() readResult:" + readResult);
                if (!readDataError) {
                    log.append(" poll() error:").append(readResult);
                    readDataError = true;
                }
            }
            // Dividing nanoTime by 1000 gives microseconds. Each chunk is stamped with the time
            // its read returned, not the time capture of that chunk began.
            audioEncoder.queueInput(buffer, System.nanoTime() / 1000);
        }
    }

    @Override
    protected void release() {
        AppLog.debugWithTag("AudioSoftwarePoller", "release().");
        try {
            if (audioRecord != null) {
                // The listener is cleared before release, and the field is then nulled so a second
                // release call does nothing.
                audioRecord.setRecordPositionUpdateListener(null);
                audioRecord.release();
                audioRecord = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flushLog();
            CrashReporter.reportException(e);
        }
    }

}
