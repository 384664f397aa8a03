/*
 * Decodes one trimmed video region and hands its frames one at a time to the renderer.
 * waitForCancel is the producer loop: it reads frames from a FrameYuvGrabber between the start and
 * end times, restarts the segment in play mode 2 when repeat is set, and passes each frame through
 * offerFrame into a two-slot queue guarded by this object's monitor. renderFrame, called by the
 * renderer, takes frames out through waitForFrame until it reaches the requested time and composes
 * them into the output. When the stream ends or fails, onFailure puts a sentinel in the queue and
 * parks the producer until it is interrupted.
 */
package app.overlay.render;

import android.graphics.Rect;

import app.log.AppLog;
import app.overlay.OverlayRegion;
import app.part.base.PartTask;
import app.progress.shapes.ShapeDrawer;
import app.util2.CrashReporter;

import com.android.jni.FrameYuvGrabber;
import com.android.jni.StreamType;
import com.android.jni.YuvImage;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class VideoTrackDecoder extends PartTask {
    private final long startMs;
    private final long endMs;
    private final int mode;
    /**
     * Slot 0 holds the shared buffer while a frame waits, -1 once the stream has ended, or null
     * when empty; slot 1 holds that frame's timestamp in microseconds.
     */
    private final Object[] frameQueue = new Object[2];
    private final boolean loop;
    private volatile FrameYuvGrabber grabber;
    /**
     * Set by the rendering side once it takes the end sentinel; after that renderFrame only
     * repaints the last frame.
     */
    private volatile boolean endOfStream;
    /**
     * Set by stop; keeps the producer loop from restarting at the segment end.
     */
    private volatile boolean stopped;
    private int invalidCount;
    /**
     * Most recently taken frame and its output timestamp, which renderFrame compares with each
     * requested time.
     */
    private YuvImage lastImage;
    private long lastTimestamp;
    /**
     * Crop in the unrotated source, used instead of screenRect when the video is rotated.
     */
    private Rect cropRect;
    /**
     * Stream rotation plus region rotation, normalized in loadImage.
     */
    private int totalRotation;

    public VideoTrackDecoder(int rank,
                             CountDownLatch latch,
                             ShapeDrawer layoutHelper,
                             OverlayRegion vps,
                             int mode,
                             int videoWidth,
                             int videoHeight,
                             float borderRadius) {
        super(rank, latch, layoutHelper, vps, videoWidth, videoHeight, borderRadius);
        this.mode = mode;
        loop = vps.isRepeat();
        startMs = vps.getStartTimeMs();
        endMs = vps.getEndTimeMs();
    }

    /**
     * Must be called holding this object's monitor, as renderFrame does; blocks until the producer
     * fills slot 0, then composes the frame into out or records end of stream, and empties the
     * slot to wake the producer.
     */
    private void waitForFrame(YuvImage out) throws InterruptedException {
        while (true) {
            if (frameQueue[0] != null)
                break;

            wait();
        }

        if (frameQueue[0] instanceof YuvImage) {
            lastImage = (YuvImage) frameQueue[0];
            lastTimestamp = (Long) frameQueue[1];
            composeFrame(lastImage, out);
        } else {
            endOfStream = true;
        }

        frameQueue[0] = null;
        notify();
    }

    /**
     * Blocks while the previous frame is still unread, so at most one frame is queued; the frame
     * is copied into buffer, into paddingRect when useBuffer is set. A null frame ends the stream.
     */
    private void offerFrame(YuvImage frame, long timeUs) throws InterruptedException {
        if (frame != null) {
            synchronized (this) {
                while (true) {
                    if (frameQueue[0] == null)
                        break;

                    wait();
                }

                if (useBuffer) {
                    YuvImage.copyToRect(frame, buffer, paddingRect);
                } else {
                    YuvImage.copyAll(frame, buffer);
                }

                frameQueue[0] = buffer;
                frameQueue[1] = timeUs;
                notify();
            }
        } else
            onFailure();
    }

    @Override
    protected void computeScaledRect() {
        super.computeScaledRect();

        // Maps screenRect into the unrotated source; width and height swap at 90 and 270, e.g. at
        // 90 degrees with imageWidth 1080, left 100 and width 800 the crop starts at y 180, with x
        // taken from the original top.
        if (totalRotation != 0) {
            int rsX = screenRect.top;
            int rsY = screenRect.left;
            int width = screenRect.width();
            int height = screenRect.height();

            int rsWidth;
            int rsHeight;
            if ((totalRotation % 180) == 0) {
                rsWidth = width;
                rsHeight = height;
            } else {
                rsWidth = height;
                rsHeight = width;
            }

            switch (totalRotation) {
                case 90:
                    rsY = (int) (imageWidth - width - screenRect.left);
                    break;
                case 180:
                    rsX = (int) (imageWidth - width - screenRect.left);
                    rsY = (int) (imageHeight - height - screenRect.top);
                    break;
                case 270:
                    rsX = (int) (imageHeight - height - screenRect.top);
                    break;
                // Rotations that are not multiples of 90 crop from the origin.
                default:
                    rsX = 0;
                    rsY = 0;
                    break;
            }

            AppLog.debugWithTag(tag, "rsX:" + rsX + " rsY:" + rsY + " rsWidth:" + rsWidth + " rsHeight:" + rsHeight);
            log.append(" rsX:").append(rsX).append(" rsY:").append(rsY).append(" rsWidth:").append(rsWidth).append(" rsHeight:").append(rsHeight);

            // The grabber output starts at the corner, since the crop already selects the region.
            screenRect.left = 0;
            screenRect.top = 0;
            cropRect = new Rect(rsX, rsY, rsWidth + rsX, rsHeight + rsY);
        }
    }

    @Override
    protected void prepare() throws IOException, InterruptedException {
        super.prepare();

        // After normalization totalRotation is 0 to 359, so > 0 means any rotation.
        Rect rect = totalRotation > 0 ? cropRect : screenRect;
        // When rotated this needs cropRect from computeScaledRect; it stays null until that runs
        // with a non-zero rotation.
        grabber.configure(totalRotation, rect.left, rect.top, rect.width(), rect.height());
    }

    @Override
    protected void loadImage() {
        // Opens the video and sets the rotated source size; throws when either dimension is zero.
        log.append(" isPip:").append(useBuffer).append(" startMs:").append(startMs).append(" endMs:").append(endMs);

        grabber = new FrameYuvGrabber();
        log.append(" start()");
        AppLog.debugWithTag(tag, "start()");
        grabber.start(uri, StreamType.VIDEO);
        log.append(" started");
        double frameRate = grabber.getFrameRate();

        // The fallback only changes the logged value; getFrameRate still reports the grabber's own
        // rate.
        if (frameRate == 0 || Double.isNaN(frameRate)) {
            log.append(" invalidFrameRate");
            frameRate = 30;
        }

        // The value from getAspectRatio is used as the stream's rotation in degrees.
        int videoRotation = (int) grabber.getAspectRatio();
        AppLog.debugWithTag(tag, "videoRotation:" + videoRotation + " rotation:" + rotation + " frameRate:" + frameRate);

        // E.g. stream 90 and region -180 give -90, then 270.
        totalRotation = videoRotation + rotation;
        totalRotation = totalRotation < 0 ? totalRotation + 360 : totalRotation;
        totalRotation %= 360;

        // At 90 or 270 degrees the dimensions swap, so a 1920x1080 stream becomes 1080 wide and
        // 1920 high.
        if ((totalRotation % 180) == 0) {
            imageWidth = grabber.getVideoWidth();
            imageHeight = grabber.getVideoHeight();
        } else {
            imageWidth = grabber.getVideoHeight();
            imageHeight = grabber.getVideoWidth();
        }

        String msg = grabber.toString();

        AppLog.debugWithTag(tag, msg);
        log.append(msg);

        if (!(imageHeight != 0 && imageWidth != 0)) {
            throw new RuntimeException("Invalid video.");
        }
    }

    @Override
    protected void waitForCancel() throws InterruptedException {
        if (!initialized)
            return;

        // Seek takes microseconds.
        grabber.seek(startMs * 1000);

        // Added to each timestamp so looped passes keep counting upward.
        long timeBase = 0;

        long position;
        YuvImage yuvImage;
        while (true) {
            // Frames read in this pass; a pass that yields none does not restart, so an empty
            // segment cannot loop forever.
            int repeatCount = 0;
            while (true) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }

                yuvImage = grabber.nextImage();

                position = grabber.getPosition();

                if (position != -1) {
                    // Skip frames before the start position.
                    if (startMs != 0 && position < startMs * 1000)
                        continue;
                    // Past the end time counts as end of stream, as does position -1.
                    if (position > endMs * 1000)
                        yuvImage = null;
                } else {
                    yuvImage = null;
                }

                if (yuvImage == null) {
                    // in play mode 2, restart from the start position when looping.
                    if (mode == 2 && !stopped && repeatCount != 0 && loop) {
                        // Example: start 1000 ms, end 4000 ms; after one restart a frame at
                        // position 1,500,000 us is offered at 1,500,000 - 1,000,000 + 3,000,000 =
                        // 3,500,000.
                        timeBase += (endMs - startMs) * 1000;
                        try {
                            AppLog.debugWithTag(tag, "restart()");
                            grabber.restart(startMs * 1000);
                            break;
                        } catch (Throwable e) {
                            e.printStackTrace();
                            CrashReporter.reportException(e);
                            onFailure();
                            return;
                        }
                    }
                    // Otherwise the stream ends; onFailure returns only once the thread is
                    // interrupted.
                    onFailure();
                    return;
                }

                repeatCount++;

                // Avoid exceptions when image size is zero.
                if (yuvImage.getWidth() == 0 || yuvImage.getHeight() == 0) {
                    invalidCount++;
                    if (invalidCount == 1) {
                        log.append(" inputImageInvalid");
                    }
                } else {
                    offerFrame(yuvImage, position - startMs * 1000 + timeBase);
                }
            }
        }
    }

    /**
     * @param timeInUS The time to paint at.
     * @param out      Surface to store result.
     * @throws InterruptedException if interrupted while waiting for a frame
     */
    @Override
    public void renderFrame(long timeInUS, YuvImage out) throws InterruptedException {
        if (!initialized) {
            return;
        }

        // stop updating when request time is less than last timestamp.
        if (!endOfStream) {
            synchronized (this) {
                // A request earlier than the last frame, such as -1 from decodeByPart, takes no
                // new frame and only repaints when the part is buffered or dirty.
                if ((lastImage != null) && timeInUS < lastTimestamp) {
                    if (useBuffer || dirty)
                        composeFrame(lastImage, out);
                } else {
                    // Pulls frames until one is within 100,000 us of the request, e.g. at 500,000
                    // us with the last frame at 350,000 it pulls again; invalidTimes++ >= 10 stops
                    // it after 11 pulls in one call.
                    int invalidTimes = 0;
                    while (true) {
                        waitForFrame(out);

                        if (endOfStream || (timeInUS - lastTimestamp) <= 100000 || invalidTimes++ >= 10)
                            break;
                    }
                }
            }
        } else if (useBuffer || dirty) {
            if (lastImage != null)
                composeFrame(lastImage, out);
        }
    }

    @Override
    public void logState() {
        super.logState();

        if (log != null) {
            // Adds the rotation and crop to the part's diagnostic log.
            log.append(" totalRotation:").append(totalRotation);

            if (cropRect != null) {
                log.append(" rsRect:").append(cropRect.toString());
            }
        }
    }

    @Override
    protected void release() throws Exception {
        super.release();

        // Released after the base class and nulled, so getFrameRate then returns 0.
        if (grabber != null) {
            grabber.release();
            grabber = null;
        }
    }

    @Override
    protected void onFailure() throws InterruptedException {
        // Puts the -1 sentinel in slot 0 without waiting for it to be empty and wakes the
        // renderer, then sleeps until the thread is interrupted, e.g. by cancelFutures.
        AppLog.debugWithTag(tag, "signalEnd() wait");

        synchronized (this) {
            frameQueue[0] = -1;
            notify();
        }

        while (true) {
            if (Thread.currentThread().isInterrupted())
                break;

            Thread.sleep(1000);
        }
    }

    public long getDurationUs() {
        // Trimmed segment length, e.g. 1000 to 4000 ms gives 3,000,000 us, regardless of looping.
        return (endMs - startMs) * 1000;
    }

    /**
     * Returns 0 before loadImage and after release.
     */
    public double getFrameRate() {
        return grabber == null ? 0 : grabber.getFrameRate();
    }

    void stop() {
        // Called from finishInit on the longest video; volatile because the producer loop reads it
        // outside any lock.
        stopped = true;
    }

}
