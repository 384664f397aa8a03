package app.collage.gl.listener;

import android.graphics.Bitmap;

import app.render.ui.TransformImageView;

/**
 * What a GL preview surface tells its screen: GL life cycle, busy state, captures and overlay
 * selection. Calls may come from the GL thread.
 */
public interface GlListener {
    void showProgress();

    void hideProgress();

    void onSurfaceCreated();

    void onSurfaceChanged(boolean sizeChanged);

    void onFirstFrame();

    void onReady();

    void onImageCaptured(Bitmap bitmap);

    void onOverlaySelected(TransformImageView overlay);

    void onOverlayUpdated(TransformImageView overlay);

    void onOverlayRemoved(TransformImageView overlay);

    /** Recorder status, passed on from the recording surface. */
    void onRecordStatus(int status);
}
