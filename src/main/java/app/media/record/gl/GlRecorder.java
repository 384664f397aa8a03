/*
 * Records frames drawn on the caller's GL thread into a video encoder's input surface, while
 * separate tasks capture and encode microphone audio. process must run first: it starts the video
 * encoder, the audio encoder and the AudioPoller on a cached thread pool. It then waits up to five
 * seconds for the video encoder to start and wraps that encoder's input surface in an EglSurface.
 * Each onProgress call switches EGL to that surface, lets the listener draw, stamps the frame
 * relative to the first one and swaps, then puts the caller's EGL state back. stop only raises a
 * flag, and the next onProgress performs the shutdown and reports status 4.
 */
package app.media.record.gl;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import app.log.AppLog;
import app.media.encode.AudioEncoder;
import app.media.encode.VideoEncoder;
import app.media.record.audio.AudioPoller;
import app.util2.CrashReporter;
import recorder.RecorderBase;
import app.media.gl.EglSurface;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class GlRecorder extends RecorderBase {
    private volatile CountDownLatch startedLatch;
    private volatile boolean stopRequested;
    private ExecutorService executor;
    private AudioEncoder audioEncoder;
    private AudioPoller audioPoller;
    private VideoEncoder glThread;
    private EGLContext eglContext;
    private EGLDisplay eglDisplay;
    private EGLSurface eglDrawSurface, eglReadSurface;
    /**
     * This array is static, so the copy made in restoreEglContext is shared by every instance.
     */
    private static final float[] savedMatrix = new float[16];
    private final float[] matrix = new float[16];
    private EglSurface frameEncoder;
    /**
     * A value of -1 means no frame has been encoded yet. The first frame's time is stored here and
     * subtracted from every later one.
     */
    private long videoStartTimeNs = -1;

    private void restoreEglContext() {
        // Makes the display, surfaces and context captured by saveEglContext current again, so the
        // caller's rendering continues on its own surface.
        if (!EGL14.eglMakeCurrent(eglDisplay, eglDrawSurface, eglReadSurface, eglContext)) {
            AppLog.errorWithTag("Recorder", "Failed to eglMakeCurrent()");
            log.append("Failed to eglMakeCurrent()");
        }
        System.arraycopy(matrix, 0, savedMatrix, 0, savedMatrix.length);
    }

    private void saveEglContext() {
        // Must run before frameEncoder.makeCurrent, because the values read here are the caller's
        // EGL state that restoreEglContext puts back.
        System.arraycopy(savedMatrix, 0, matrix, 0, savedMatrix.length);
        eglDisplay = EGL14.eglGetCurrentDisplay();
        eglDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        eglReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        eglContext = EGL14.eglGetCurrentContext();
    }

    private void stopRecording(int cause) {
        AppLog.debugWithTag("Recorder", "stop");
        // Interrupts all three tasks, which ends the AudioPoller loop. It then waits up to five
        // seconds on the latch shared with both encoders.
        executor.shutdownNow();
        try {
            if (!startedLatch.await(5L, TimeUnit.SECONDS)) {
                throw new TimeoutException("Process audio takes too long time");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            log.append(e.getMessage());
        } finally {
            // Runs even on timeout or interruption, so the muxer is stopped, the surface released
            // and the status reported in every case.
            stopMuxer();
            if (frameEncoder != null) {
                frameEncoder.release();
            }
            setStatus(cause);
        }
    }

    @Override
    public void dumpLog() {
        if (audioEncoder != null) {
            audioEncoder.flushLog();
        }
        if (audioPoller != null) {
            audioPoller.flushLog();
        }
        if (glThread != null) {
            glThread.flushLog();
        }
        super.dumpLog();
    }

    @Override
    public void onProgress(long presentationTime) {
        // Frames are also drawn while preparing, not only once the recorder is started.
        if (isStarted() || isPreparing()) {
            try {
                saveEglContext();

                if (frameEncoder.makeCurrent()) {
                    if (stopRequested) {
                        // 4 = recording stopped
                        stopRecording(4);
                    } else {
                        if (videoStartTimeNs == -1) {
                            this.videoStartTimeNs = presentationTime;
                            AppLog.debugWithTag("Recorder", "offerVideoEncoder() videoStartTimeNs:" + videoStartTimeNs);
                        }
                        GLES20.glEnable(GLES20.GL_CULL_FACE);
                        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                        GLES20.glEnable(GLES20.GL_BLEND);
                        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                        GLES20.glViewport(0, 0, getWidth(), getHeight());
                        listener.onFinished();
                        // For example, a first frame at 1000000000 and a current one at 1033000000
                        // give this frame a presentation time of 33000000.
                        this.frameEncoder.setPresentationTime(presentationTime - videoStartTimeNs);
                        this.frameEncoder.swapBuffers();
                    }
                }
            } catch (Exception e) {
                // Any failure while drawing aborts with status 3, and the finally block still
                // restores the caller's EGL state.
                e.printStackTrace();
                // 3 = recording aborted
                stopRecording(3);
                dumpLog();
                CrashReporter.reportException(e);
            } finally {
                restoreEglContext();
            }
        }
    }

    @Override
    public void process() throws Exception {
        super.process();
        // Resets the per-recording state so the same recorder can be processed again.
        stopRequested = false;
        this.videoStartTimeNs = -1;
        executor = Executors.newCachedThreadPool();
        int latchCount = 2;

        // Both encoders receive this latch, and stopRecording later waits for it to reach zero.
        this.startedLatch = new CountDownLatch(latchCount);

        audioEncoder = new AudioEncoder(this, startedLatch);
        audioPoller = new AudioPoller(this, audioEncoder);

        final AtomicBoolean readyToStart = new AtomicBoolean(false);
        glThread = new VideoEncoder(this, startedLatch, readyToStart);
        glThread.getFormatLatch().countDown();

        executor.execute(glThread);
        executor.execute(audioEncoder);
        executor.execute(audioPoller);

        try {
            // wait for starting thread
            if (!glThread.getStartedLatch().await(5L, TimeUnit.SECONDS)) {
                throw new TimeoutException("Wait eglContext timeout!");
            }

            frameEncoder = new EglSurface(glThread.getInputSurface());
        } catch (Exception e) {
            // On a timeout or any other failure, the started tasks are interrupted before the
            // exception is rethrown.
            executor.shutdownNow();
            throw e;
        }
    }

    @Override
    public void stop() {
        // The flag is checked only in onProgress, so stopping takes effect on the next drawn
        // frame.
        stopRequested = true;
    }

}
