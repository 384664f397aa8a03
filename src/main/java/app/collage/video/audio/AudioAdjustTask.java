/*
 * Decodes one audio source into the given output file, trimmed to the track's start and end times,
 * as the per-track processor that AudioMixerTask creates. It decodes either from a file path or
 * from a read-only descriptor opened through the ContentResolver. When no non-empty output
 * results, the track is marked cancelled. The shared latch is counted down on every exit path.
 */
package app.collage.video.audio;

import android.content.ContentResolver;
import android.os.ParcelFileDescriptor;

import app.base2.BaseApp;
import app.log.AppLog;
import c.h.a.d.media.AudioModel;
import app.util.AppUtils;
import app.util.ContentUtils;
import app.util.PathUtils;
import app.util2.CrashReporter;
import recorder.audio.AudioProcessor2;

import com.android.jni.AudioDecoder;
import com.android.jni.FrameGrabber;
import com.android.jni.StreamType;

import java.io.File;
import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;
import java.util.concurrent.CountDownLatch;

public class AudioAdjustTask extends AudioProcessor2 {

    AudioAdjustTask(CountDownLatch latch, AudioModel track, int seqNum,
                    int sampleRate, int channel, File outputFile) {
        super(latch, track, seqNum, sampleRate, channel, outputFile);
    }

    @Override
    public void run() {
        ParcelFileDescriptor pfd = null;
        FrameGrabber frameGrabber = null;
        try {
            // A track that is not ready still gets an empty output file; the finally block counts
            // the latch down.
            if (!track.ready) {
                logBuilder.append(" noAudio");
                outputFile.createNewFile();
                return;
            }
            String audioPath = PathUtils.resolveFilePath(track.uri);
            // Starts as an error; only a non-empty output file clears it.
            boolean hasError = true;
            // A resolvable path that is legacy-accessible, or a file URI, is decoded directly;
            // anything else goes through a file descriptor.
            boolean usePath = audioPath != null && (AppUtils.isLegacyStorageAccessible(audioPath)
                    || ContentUtils.isFileUri(track.uri));
            AppLog.debugWithTag("AudioAdjust", "path:" + audioPath + " model:" + track);
            logBuilder.append(" path:").append(audioPath).append(" ap:").append(track);

            if (usePath) {
                AudioDecoder.Companion.decode(audioPath, outputFile.getAbsolutePath(),
                        track.startTimeUs, track.endTimeUs);
            } else {
                ContentResolver contentResolver = BaseApp.getContext().getContentResolver();
                pfd = contentResolver.openFileDescriptor(track.uri, "r");
                // With no descriptor nothing is decoded, the output stays empty and the track ends
                // up cancelled.
                if (pfd != null) {
                    AudioDecoder.Companion.decodeFd(pfd.getFd(), outputFile.getAbsolutePath(),
                            track.startTimeUs, track.endTimeUs);
                }
            }
            if (outputFile.exists() && outputFile.length() > 0) {
                hasError = false;
            }
            track.cancelled = hasError;
            logBuilder.append(" hasError:").append(track.cancelled);
            AppLog.debugWithTag("AudioAdjust", "hasError:" + track.cancelled + " length:" + outputFile.length());
        } catch (ClosedByInterruptException e) {
            e.printStackTrace();
            logBuilder.append(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            // Open the source audio stream to add its details to the report
            try {
                // Opens the source's audio stream to add its description to the report; a failure
                // here is ignored.
                frameGrabber = new FrameGrabber();
                frameGrabber.start(track.uri, StreamType.AUDIO);
                logBuilder.append(frameGrabber.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (frameGrabber != null) {
                    frameGrabber.release();
                }
            }
            logBuilder.append(e.getMessage());
            CrashReporter.logMessage(logBuilder.toString());
            CrashReporter.reportException(e);
        } finally {
            // Counting down in finally keeps waiters from blocking, even after the early return or
            // an exception.
            latch.countDown();
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
