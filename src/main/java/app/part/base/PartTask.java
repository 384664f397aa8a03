/*
 * Base for a per-region worker that prepares one part of the video on its own thread and then
 * renders it on demand. run() calls prepare(), counts down the shared latch whether or not
 * preparation succeeded, holds the thread in the waitForCancel() hook and finally calls release().
 * prepare() turns the region's fractional rectangles into pixel rectangles against the video size
 * and allocates the part buffer: a larger borderless one with the part centered in it for
 * picture-in-picture, otherwise one the size of the part. It also computes the image crop and
 * builds an optional shape mask. The initialized flag gates updateBuffer, drawRounded and subclass
 * rendering.
 */
package app.part.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import app.log.AppLog;
import app.overlay.OverlayRegion;
import app.progress.shapes.PathShape;
import app.progress.shapes.ShapeDrawer;
import app.util2.CrashReporter;

import com.android.jni.YuvImage;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public abstract class PartTask implements Runnable {
    /**
     * Counted down exactly once per run, even on failure, so a thread waiting for all parts never
     * blocks on one.
     */
    private final CountDownLatch latch;
    private final float borderRadius;
    private final PathShape source;

    protected final Uri uri;
    protected final int videoIndex;
    private final RectF partRectF;
    private final RectF bufferRectF;
    private final RectF imageRectF;

    protected String tag = "PartService";
    protected final StringBuilder log = new StringBuilder();
    protected final int videoWidth, videoHeight;
    protected final boolean useBuffer;
    protected final int rotation;

    protected YuvImage buffer;
    protected float imageWidth, imageHeight;
    protected boolean initialized;
    protected boolean dirty;

    protected volatile Rect partRect;
    protected Rect screenRect;
    protected Rect bufferRect;
    protected Rect paddingRect;

    private Bitmap maskBitmap;

    public PartTask(int index, CountDownLatch latch, ShapeDrawer source, OverlayRegion overlayRegion,
                    int width, int height,
                    float borderRadius) {
        this.tag += index;
        this.latch = latch;
        // The cast throws ClassCastException for any other ShapeDrawer type; null passes through
        // and means no shape mask.
        this.source = (PathShape) source;
        this.borderRadius = borderRadius;
        this.videoWidth = width;
        this.videoHeight = height;
        this.partRectF = overlayRegion.getPartRect();
        this.bufferRectF = overlayRegion.getBorderlessRect();
        this.imageRectF = overlayRegion.getImageRect();
        this.uri = overlayRegion.getUri();
        this.useBuffer = overlayRegion.isPip();
        this.rotation = overlayRegion.getRotationDegrees();
        this.videoIndex = overlayRegion.getPartIndex();
    }

    private void initMask() {
        AppLog.debugWithTag(tag, "initMask() videoIndex:" + videoIndex +
                " borderRadius:" + borderRadius);
        log.append(" initMask");
        // Picture-in-picture parts and parts without a shape get no mask, so composeFrame copies
        // instead of blending.
        if (useBuffer || source == null) {
            return;
        }
        // The mask covers the whole video. The shape is drawn shrunk and centered: with shrink 0.1
        // on 1280x720, the offset is (64, 36) and the scale 0.9, so the shape fills the middle
        // 1152x648.
        maskBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ALPHA_8);
        maskBitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(maskBitmap);
        float shrink = source.getInsetRatio();
        float dx = videoWidth * shrink / 2f;
        float dy = videoHeight * shrink / 2f;
        canvas.translate(dx, dy);
        float scaleFactor = 1.0f - shrink;
        canvas.scale(scaleFactor, scaleFactor);

        // Locks on the class so drawShape calls from different tasks' threads never overlap.
        synchronized (PartTask.class) {
            source.drawShape(canvas, videoIndex);
        }
    }

    protected void computeScaledRect() {
        // imageRectF holds fractions of the loaded image: for a 2000x1000 image and (0.25, 0,
        // 0.75, 1), the crop is (500, 0, 1500, 1000). Casting truncates toward zero.
        int scaledX = (int) (imageRectF.left * imageWidth);
        int scaledY = (int) (imageRectF.top * imageHeight);
        int scaledRight = (int) (imageRectF.right * imageWidth);
        int scaledBottom = (int) (imageRectF.bottom * imageHeight);
        AppLog.debugWithTag(tag, "sX:" + scaledX + " sY:" + scaledY + " right:" + scaledRight + " bottom:" + scaledBottom);
        this.screenRect = new Rect(scaledX, scaledY, scaledRight, scaledBottom);
    }

    protected void composeFrame(YuvImage source, YuvImage dest) {
        if (source == null) {
            return;
        }
        // The mask is video-sized, so it is sampled at the part's own position, while the buffer
        // is read from its origin.
        if (maskBitmap != null) {
            YuvImage.blend(source, 0, 0,
                    dest, partRect.left, partRect.top,
                    maskBitmap,
                    partRect.left, partRect.top);
        } else {
            // A picture-in-picture buffer is bufferRect-sized, so it goes at bufferRect; otherwise
            // it goes at partRect.
            YuvImage.copyWithOffset(source, dest, (useBuffer ? bufferRect : partRect));
        }
    }

    protected void prepare() throws IOException, InterruptedException {
        log.append(tag).append(":");
        // Without a URI the task stays uninitialized and inert, although run() still counts down
        // the latch.
        if (uri == null) {
            return;
        }
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        // read image file
        loadImage();
        // For 1280x720 and partRectF (0.5, 0, 1, 0.5), partRect becomes (640, 0, 1280, 360).
        int pLeft = (int) (videoWidth * partRectF.left);
        int pTop = (int) (videoHeight * partRectF.top);
        int pRight = (int) (videoWidth * partRectF.right);
        int pBottom = (int) (videoHeight * partRectF.bottom);
        this.partRect = new Rect(pLeft, pTop, pRight, pBottom);
        AppLog.debugWithTag(tag, "dX:" + pLeft + " dY:" + pTop + " dRight:" + pRight + " dBottom:" + pBottom);
        this.paddingRect = new Rect();
        if (useBuffer) {
            int blurLeft = (int) (videoWidth * bufferRectF.left);
            int blurTop = (int) (videoHeight * bufferRectF.top);
            int blurRight = (int) (videoWidth * bufferRectF.right);
            // Only the bottom edge is rounded down to an even value, for example 361 becomes 360.
            int blurBottom = (int) (videoHeight * bufferRectF.bottom) / 2 * 2;
            this.bufferRect = new Rect(blurLeft, blurTop, blurRight, blurBottom);
            AppLog.debugWithTag(tag, "bdX:" + blurLeft + " bdY:" + blurTop + " bdRight:"
                    + blurRight + " bdBottom:" + blurBottom);
            this.buffer = YuvImage.create(bufferRect.width(), bufferRect.height());
            // Centers the part inside the larger buffer: for a 700x400 buffer and a 640x360 part,
            // paddingRect is (30, 20, 670, 380).
            this.paddingRect.left = (bufferRect.width() - partRect.width()) / 2;
            this.paddingRect.top = (bufferRect.height() - partRect.height()) / 2;
            this.paddingRect.right = paddingRect.left + partRect.width();
            this.paddingRect.bottom = paddingRect.top + partRect.height();
        } else {
            this.buffer = YuvImage.create(partRect.width(), partRect.height());
            this.paddingRect = new Rect(0, 0, buffer.getWidth(), buffer.getHeight());
        }
        // decide crop rectangle to copy from scaled bitmap to buffer
        computeScaledRect();
        initMask();
        // Set last, so a failure anywhere above leaves every render path a no-op.
        this.initialized = true;
    }

    public void updateBuffer(YuvImage source) {
        if (!initialized || !useBuffer) {
            return;
        }
        // 1. cache source image rect to buffer
        YuvImage.copyRect(source, bufferRect, buffer);
    }

    /**
     * Acts only for a prepared non-picture-in-picture part without a shape and with a positive
     * radius.
     */
    public void drawRounded(Canvas canvas, android.graphics.Paint paint, Bitmap maskBitmap) {
        if (!initialized || useBuffer || source != null ||
                borderRadius <= 0 || partRect == null) {
            return;
        }
        // The radius is a fraction of the video width: 0.02 on 1280 wide gives 25.6 px.
        float radius = 1f * videoWidth * borderRadius;
        RectF partRectF = new RectF();
        partRectF.left = partRect.left;
        partRectF.top = partRect.top;
        partRectF.right = partRect.left + partRect.width();
        partRectF.bottom = partRect.top + partRect.height();
        AppLog.debugWithTag(tag, "videoWidth:" + videoWidth + " videoHeight:" + videoHeight + " radius:" + radius + " partRectF:" + partRectF.toShortString());
        paint.setAlpha(255);
        canvas.drawRoundRect(partRectF, radius, radius, paint);
        // The caller's bitmap becomes this task's mask, so composeFrame blends from now on.
        // release leaves it alone because source is null here.
        this.maskBitmap = maskBitmap;
    }

    public void logState() {
        if (log != null) {
            log.append(" imageRectF:").append(imageRectF.toString());
            // Sends the accumulated step trail of this task to the crash reporter.
            CrashReporter.logMessage(log.toString());
        }
    }

    public abstract void renderFrame(long timestamp, YuvImage buffer) throws InterruptedException;

    /**
     * The default loads nothing, so imageWidth and imageHeight stay 0 and the crop rectangle is
     * empty.
     */
    protected void loadImage() throws IOException {
    }

    protected void release() throws Exception {
        AppLog.debugWithTag(tag, "release()");
        // Recycle the mask only when initMask created it; a mask taken in drawRounded belongs to
        // the caller.
        if (maskBitmap != null && !maskBitmap.isRecycled() && !useBuffer && source != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        // Nulling the buffer makes a later composeFrame(buffer, ...) return without drawing.
        if (buffer != null) {
            buffer.release();
            buffer = null;
        }
    }

    public void setDirty(boolean hasNew) {
        this.dirty = hasNew;
    }

    /**
     * A no-op hook that subclasses can override; run() calls it after any non-interrupt failure.
     */
    protected synchronized void onFailure() throws InterruptedException {
    }

    /**
     * The default returns at once, so run() releases resources right after preparation.
     */
    protected void waitForCancel() throws InterruptedException {
    }

    @Override
    public void run() {
        try {
            // The nested try makes sure the countDown happens even when prepare throws, before the
            // outer handlers run.
            try {
                // 0. prepare input resource
                prepare();
                log.append(" initOK:").append(initialized);
                log.append(" imgWidth:").append(imageWidth);
                log.append(" imgHeight:").append(imageHeight);
            } finally {
                // 1. release the latch, whether or not preparation succeeded
                log.append(" countDown");
                latch.countDown();
            }
            // 2. keep the thread running for rendering frame on demand
            waitForCancel();
        } catch (InterruptedException e) {
            // An interrupt is the normal way to cancel, so it is only logged; release still
            // follows.
            AppLog.debug(e.getMessage());
        } catch (Throwable error) {
            error.printStackTrace();
            AppLog.debugWithTag(tag, "[E]" + error.getMessage());
            try {
                // handle error
                onFailure();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            log.append(error.getMessage());
            logState();
            CrashReporter.reportException(error);
        } finally {
            try {
                // 3. release all the allocated resource
                release();
                log.append(" done");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
