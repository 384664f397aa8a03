/*
 * Renders a collage draft into an encoded video file, with an optional mixed audio track, inside
 * the base processing service's lifecycle. initParams builds the decode pipeline and passes this
 * service to it as the frame callback. processVideo starts an AudioMerger on the executor next to
 * the pipeline. finalizeVideo then opens the encoder, decodes so that frames arrive through
 * onFrame and are recorded, and finally waits on the audio future and writes its audio. Progress
 * runs 0-5 for setup, 5-95 for frames and 95-100 for audio. reportError and cancelTask release the
 * pipeline tracks and stop the audio mixers.
 */
package app.collage.video;

import android.content.Intent;

import app.collage.video.audio.AudioMerger;
import app.log.AppLog;
import c.h.a.d.service.BaseProcessService;
import app.overlay.render.VideoDecodeService;
import app.util2.CrashReporter;
import collage.draft.model.CollageDraft;

import com.android.jni.FrameRecorder;
import com.android.jni.VideoCodec;
import com.android.jni.YuvImage;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class CollageVideoService2 extends BaseProcessService implements VideoDecodeService.FrameCallback {

    private VideoDecodeService pipeline;
    private FrameRecorder recorder;
    private AudioMerger audioMerger;
    /**
     * Lets only the first non-space recording error of a run be logged and reported; processVideo
     * resets it.
     */
    private boolean errorLogged;

    /**
     * Result of the AudioMerger submitted in processVideo; recordAudio waits on it.
     */
    private Future<File> audioFuture;

    /**
     * Maps recorder audio progress from 0..1 onto 95..100, so 0.4 gives 97.
     */
    private void updateProgress(double progress) {
        // Audio recording progress maps to 95-100
        setProgress((int) (95 + (progress * 5)));
    }

    private void addAudioTrack(File audioFile) {
        // Without valid audio the encoder was opened with no audio stream, so nothing is written
        // to the recorder.
        if (!audioMerger.isValid()) {
            return;
        }
        if (audioFile != null) {
            logBuilder.append(" recordAudio()").append(" size:").append(audioFile.length()).append(" canRead:").append(audioFile.canRead())
                    .append(" exists:").append(audioFile.exists());
        }
        try {
            // A cancelled run stops here, before audio is muxed.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            // Routes the recorder's audio progress into the top 5-point band.
            recorder.setListener(progress -> {
                updateProgress(progress);
            });
            recorder.recordAudio(audioFile.getAbsolutePath());
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            reportError(e);
        } finally {
            // The listener is cleared on every path, so later recorder callbacks no longer update
            // this service's progress.
            recorder.setListener(null);
        }
    }

    @Override
    protected void cancelTask() {
        super.cancelTask();
        // Interrupting the worker is what the isInterrupted checks in addAudioTrack and
        // recordAudio react to.
        if (workerThread != null) {
            workerThread.interrupt();
        }
    }

    @Override
    public void onFrame(YuvImage yuvImage, long frameTs, float progress) {
        // frameTs is the whole timeline's length, so progress scales it to this frame's time. For
        // example, 4000000 at progress 0.5 gives 2000000.
        long frameTimeUs = (long) (frameTs * progress);
        try {
            recorder.recordFrame(frameTimeUs, yuvImage);
        } catch (Exception e) {
            String error = e.getMessage();
            e.printStackTrace();
            if (error != null) {
                // A write failure with this message sets status -4 and throws, which ends decoding
                // instead of skipping the frame.
                if (error.contains("av_interleaved_write_frame failed:-28")) {
                    status = -4;
                    throw new RuntimeException("Not enough space to write");
                }
                if (!errorLogged) {
                    errorLogged = true;
                    logBuilder.append(" recordVideo() ");
                    logBuilder.append(error);
                    reportError(e);
                }
            }
        }
        // videoProgressSpan is 90 (see initParams): 0.5 gives 50 and 1.0 gives 95, where the audio
        // band starts.
        setProgress((int) (5 + (progress * videoProgressSpan)));
    }

    @Override
    protected void initParams(Intent intent) throws Exception {
        super.initParams(intent);
        pipeline = new VideoDecodeService(this);
        pipeline.init((CollageDraft) params, this);
        // The 90-point span used by onFrame.
        videoProgressSpan = 90;
    }

    @Override
    protected void processVideo() throws Exception {
        // Reset per run so that a new run reports its own first error.
        errorLogged = false;
        CollageDraft collageParams = (CollageDraft) params;
        // The merger counts this latch down once its audio parameters are set, even when setting
        // them fails.
        CountDownLatch latch = pipeline.resetLatch();
        audioMerger = new AudioMerger(executor, latch, collageParams.videoParts, collageParams.playMode,
                audioModel, collageParams.isFadeIn, collageParams.isFadeOut);
        // The merger is submitted before the pipeline starts, so audio is mixed while video
        // decodes.
        audioFuture = executor.submit(audioMerger);
        pipeline.start(executor);
    }

    @Override
    protected void finalizeVideo() throws Exception {
        setProgress(1);

        recorder = new FrameRecorder();
        // The encoder gets an audio stream only when the merger found usable audio; addAudioTrack
        // checks the same flag.
        final boolean hasAudioTracks = audioMerger.isValid();
        String outputPath = outputUri.getPath();
        if (outputPath == null) {
            throw new RuntimeException("Path is null.");
        }
        final int frameRate = pipeline.getTotalFrames();
        VideoCodec encoderType = ((CollageDraft) params).fitMode;
        AppLog.debugWithTag("BaseService", " frameRate:" + frameRate + " encoderType:" + encoderType);
        // A draft with no fitMode falls back to H264.
        if (encoderType == null) {
            encoderType = VideoCodec.H264;
        }
        recorder.startEncoder(outputPath, hasAudioTracks, videoWidth, videoHeight, frameRate, encoderType);

        setProgress(5);

        // Video processing
        long videoStartMillis = System.currentTimeMillis();
        // Frames arrive through onFrame during this call; audio is recorded only after it returns.
        pipeline.decode();
        AppLog.debugWithTag("BaseService", "Video Processing Time:" + (System.currentTimeMillis() - videoStartMillis));

        // Audio processing
        long audioStartMillis = System.currentTimeMillis();
        recordAudio();
        AppLog.debugWithTag("BaseService", "Audio Processing Time:" + (System.currentTimeMillis() - audioStartMillis));
    }

    @Override
    protected void releaseResources() {
        AppLog.debugWithTag("BaseService", "CollageVideo release()");
        try {
            if (recorder != null) {
                // Flushed before release so that buffered output is written; nulling the recorder
                // makes a second call do nothing.
                recorder.flush();
                recorder.release();
                recorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logBuilder.append("release()").append(e.getMessage());
        }
    }

    @Override
    protected void reportError(Throwable t) {
        // Releases the pipeline tracks and cancels the mixers before the base report, so a frame
        // or audio error stops both sides.
        if (pipeline != null) {
            pipeline.releaseTracks();
        }
        if (audioMerger != null) {
            audioMerger.cancelTasks();
        }
        super.reportError(t);
    }

    protected void recordAudio() throws InterruptedException {
        AppLog.debugWithTag("BaseService", "recordAudio()");
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        // The wait is max(120, waitTime) seconds. waitTime stays 0 until the merger has computed
        // it, and 120 applies in that case.
        if (audioFuture != null && audioMerger.isValid()) {
            try {
                int waitTime = audioMerger.getWaitTime();
                File audioFile = audioFuture.get(Math.max(120, waitTime), TimeUnit.SECONDS);
                // The merger returns null when mixing failed or produced nothing.
                if (audioFile == null) {
                    throw new RuntimeException("Audio uri is null");
                }
                addAudioTrack(audioFile);
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                // On timeout or failure the mixers are cancelled, the merger's log is sent with
                // the exception, and the future is cancelled with interrupt.
                audioMerger.cancelTasks();
                CrashReporter.logMessage(logBuilder.toString());
                CrashReporter.reportException(e);
                audioFuture.cancel(true);
            }
        } else {
            AppLog.debug("No valid audio found.");
        }
    }
}
