package com.bramerel.app.collage.render.capture;

import android.graphics.Bitmap;

/**
 * Told when a picture of the preview has been taken.
 */
public interface CaptureListener {
    void onCaptured(Bitmap image);
}
