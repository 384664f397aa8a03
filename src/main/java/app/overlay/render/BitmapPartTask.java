/*
 * Loads a still image from the region's URI, rotates it by the region's rotation and converts it
 * to a YuvImage, then serves it as a part of the output video. The inherited run() calls
 * prepare(), which calls loadImage(). It then parks the worker thread in waitForCancel() until
 * interrupted, while another thread calls updateBuffer() and renderFrame() to copy the cropped
 * image into the buffer and compose it into each target frame.
 */
package app.overlay.render;

import android.graphics.Bitmap;

import app.part.base.PartTask;
import app.progress.shapes.ShapeDrawer;
import app.overlay.OverlayRegion;
import app.util.BitmapIO;
import app.util.BitmapProcessor;

import com.android.jni.YuvImage;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class BitmapPartTask extends PartTask {
    private boolean drawn;
    private YuvImage bitmapImage;

    public BitmapPartTask(int index, CountDownLatch latch, ShapeDrawer source, OverlayRegion overlayRegion,
                          int width, int height,
                          float borderRadius) {
        super(index, latch, source, overlayRegion, width, height, borderRadius);
    }

    @Override
    public void updateBuffer(YuvImage source) {
        // With a buffer (picture-in-picture), the base class first fills it with the background
        // under the region, and the image crop is then placed over it inside paddingRect;
        // otherwise the crop fills the buffer directly.
        if (!initialized) {
            return;
        }
        if (useBuffer) {
            super.updateBuffer(source); // update buffer with input
        }
        // copy the cropped bitmap into the buffer, placed inside the padding rect
        // when a buffer is used
        if (useBuffer) {
            YuvImage.copyRectTo(bitmapImage, screenRect, buffer, paddingRect);
        } else {
            YuvImage.copyRect(bitmapImage, screenRect, buffer);
        }
    }

    @Override
    protected void loadImage() throws IOException {
        log.append(" readBitmap() ").append(uri.toString());
        Bitmap image = BitmapIO.readBitmap(uri, videoWidth, videoHeight);
        // rotate by the region's rotation
        image = BitmapProcessor.rotateByOrientation(image, rotation);
        if (image == null) {
            throw new IOException("Bitmap is null");
        }
        // Sizes come from the rotated image, so computeScaledRect, run by prepare after this
        // method, scales imageRectF against rotated dimensions.
        this.imageWidth = image.getWidth();
        this.imageHeight = image.getHeight();
        bitmapImage = YuvImage.fromBitmap(image);
        image.recycle();
        // Forces the next renderFrame to compose.
        drawn = false;
    }

    @Override
    protected void waitForCancel() throws InterruptedException {
        if (initialized) {
            // hang on until the thread is interrupted
            while (!Thread.currentThread().isInterrupted()) {
                // An interrupt during sleep throws out to run(), whose finally block releases
                // resources; an uninitialized task returns at once.
                Thread.sleep(10000); // 10s
            }
        }
    }

    @Override
    public void renderFrame(long timestamp, YuvImage target) {
        if (!initialized) {
            return;
        }
        // A static unbuffered image is composed only once unless marked dirty; a buffered one
        // changes with its background, so it is recomposed every frame.
        if ((!drawn) || useBuffer || dirty) {
            composeFrame(buffer, target);
            drawn = true;
        }
    }

    @Override
    protected void release() throws Exception {
        // The base release frees the buffer and any mask it created.
        super.release();
        if (bitmapImage != null) {
            bitmapImage.release();
        }
    }
}
