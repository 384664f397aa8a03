package app.collage.overlay;

import android.graphics.Bitmap;

import app.collage.operation.Operation;
import app.collage.operation.effect.blur.BlurOperation;
import app.util.BitmapBlur;
import app.util.BitmapIO;
import app.util.BitmapProcessor;

/**
 * Collage background: a BlurOperation's picture is square-cropped and blurred (at full strength as
 * the export draws it), and its colour is a plain fill. Errors go into the description.
 */
public class BackgroundRenderer extends Background {

    private static final int MAX_RADIUS = 50;

    /** Blur strength, 0 (sharp) to 1 (radius 50, as the export draws it). */
    private float split = 1f;

    public float getSplit() {
        return split;
    }

    /** Takes effect at the next setOperations. */
    public void setSplit(float split) {
        this.split = split;
    }

    private Bitmap blurredSquare(BlurOperation source) {
        int radius = Math.round(split * MAX_RADIUS);
        if (radius >= MAX_RADIUS) {
            return BitmapProcessor.processImage((int) getImageWidth(), (int) getImageHeight(),
                    source.getUri().toString(), false, description);
        }
        Bitmap bitmap = BitmapIO.readBitmap(source.getUri(), (int) getImageWidth(), (int) getImageHeight());
        if (bitmap == null) {
            return null;
        }
        Bitmap square = BitmapProcessor.scaleCropSquare(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()));
        if (square != null && radius > 0) {
            BitmapBlur.blurBitmap(square, radius, true);
        }
        return square;
    }

    @Override
    public void setOperations(Operation... operations) {
        if (operations[0] instanceof BlurOperation) {
            BlurOperation source = (BlurOperation) operations[0];
            if (source.isImage()) {
                showBitmap(blurredSquare(source));
            } else {
                setColor(source.getColor());
            }
        } else {
            super.setOperations(operations);
        }
    }
}
