/*
 * Draws a fixed number of frames through the renderer onto the video encoder's input surface, so
 * the encoder produces video lasting the recorder's duration. It first counts down the encoder's
 * formatLatch, then waits up to 5 seconds on startedLatch until the encoder has started. It then
 * wraps the encoder's input surface in an EglSurface, makes it current, prepares the renderer and
 * renders. release sets the shared finished flag and frees the surface.
 */
package app.media.encode;

import recorder.FrameListener;
import recorder.RecorderBase;
import recorder.VideoRecorder;
import app.media.gl.EglSurface;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import app.log.AppLog;

public class PhotoDecoder  extends BaseCodecTask {
    private volatile VideoEncoder videoEncoder;
    protected volatile FrameListener renderer;
    /**
     * Set to true in release, which the base run calls after both success and failure.
     */
    private volatile AtomicBoolean finished;
    private EglSurface eglSurface;

  public PhotoDecoder(RecorderBase muxer, CountDownLatch doneLatch,
                      VideoEncoder videoEncoder, FrameListener renderer,
                      AtomicBoolean finished) {
      super(muxer,doneLatch);
      this.videoEncoder = videoEncoder;
      this.renderer = renderer;
      this.finished = finished;
      log.append("PhotoDecoder");
  }

    @Override
    protected void runCodec() throws Exception {
        CountDownLatch formatLatch = videoEncoder.getFormatLatch();
        CountDownLatch startedLatch = videoEncoder.getStartedLatch();
        // This releases VideoEncoder.runCodec, which waits on this latch before it builds its
        // format.
        formatLatch.countDown();

        // The encoder creates its input surface before it counts down this latch; a timeout
        // throws, and the base run logs and reports it.
        if (!startedLatch.await(5, TimeUnit.SECONDS)) {
            throw new TimeoutException("Wait eglContext timeout!");
        }

        // Must come after the wait, because getInputSurface returns null until the encoder has
        // created the surface.
        eglSurface = new EglSurface(videoEncoder.getInputSurface());

        log.append(" makeCurrent:").append(eglSurface.makeCurrent());
        renderer.prepare();
        renderFrames();
    }

    @Override
    protected void release() {
        AppLog.debugWithTag("PhotoDecoder", "finally");
        // Set before the surface is released.
        finished.set(true);
        EglSurface eglSurface = this.eglSurface;
        if(eglSurface != null) {
            eglSurface.release();
        }
    }

    /**
     * Renders durationSeconds * framesPerSecond frames, spaced 1/framesPerSecond of 1,000,000,000
     * apart. 3 seconds give framesPerSecond 5, a step of about 200,000,000 and 15 frames from 0 to
     * about 2,800,000,000. Above 5, framesPerSecond is 1: 8 seconds give 8 frames spaced
     * 1,000,000,000.
     */
    protected void renderFrames() throws InterruptedException {
        // Requires the recorder to be a VideoRecorder; any other RecorderBase throws
        // ClassCastException here.
        int durationSeconds = ((VideoRecorder)this.recorder).getDurationSeconds();
        int framesPerSecond = 5;
        if(durationSeconds > framesPerSecond){
            framesPerSecond = 1;
        }
        float frameSeconds = 1.0f/framesPerSecond;
        long frameDurationNs = (long)(frameSeconds * 1000000000);
        // A duration of 0 or less gives no frames, and the loop is skipped.
        int totalFrames = durationSeconds * framesPerSecond;
        AppLog.debugWithTag("PhotoDecoder","totalFrames:"+totalFrames);

        for(int i=0;i<totalFrames;i++){
            // The renderer gets the frame index before the frame is stamped and swapped.
            renderer.onFrameAvailable(null,i);
            renderFrame(frameDurationNs * i);
        }

        log.append(" done()");
    }

    protected void renderFrame(long presentationTimeNsc) {
        // The timestamp, in nanoseconds, is set before the swap that submits the frame.
        eglSurface.setPresentationTime(presentationTimeNsc);
        eglSurface.swapBuffers();
    }

}
