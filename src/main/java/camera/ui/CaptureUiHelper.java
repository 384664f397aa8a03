/*
 * Adds the capture flow to the camera helper. It creates the camera GL view, reads how the
 * activity was launched, routes the switch-camera, capture, apply, overlay, asset and back
 * buttons, and handles the captured bitmap. initOnFirstSurface decides from the launching intent
 * whether to finish with a result after capture and, for an IMAGE_CAPTURE request, where to write
 * the photo. onImageReady then rotates the bitmap, writes it there or saves it through BitmapIO,
 * and either returns its Uri or opens it for editing.
 */
package camera.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import app.base2.ActivityRefs;
import app.base2.AppPreferences;
import app.camera.activity.CameraActivity;
import app.camera.gl.CameraGLSurfaceView;
import app.collage.IdRes;
import app.collage.SettingsActivity;
import app.collage.operation.Operation;
import app.util.BitmapIO;
import app.util.BitmapProcessor;

import java.io.IOException;
import java.io.OutputStream;

public class CaptureUiHelper extends CameraUiHelper
{
    /**
     * Set from INTENT_DONE_TO_FINISH, or forced true for an IMAGE_CAPTURE request. It makes
     * onImageReady return the photo as the activity result and finish.
     */
    protected boolean finishWhenDone;
    /** Where an IMAGE_CAPTURE caller asked for the photo; null saves it to the media store. */
    private Uri photoOutputUri;

    public CaptureUiHelper(final CameraActivity activity) {
        super(activity);
    }

    @Override
    public void onReady() {
        // applyFlashMode runs directly here, while loadFlashModes and showing the panel are posted
        // to the UI thread and run after it.
        super.onReady();
        this.applyFlashMode();
        this.activity.runOnUiThread(() -> this.initCameraControls());
    }

    private void initCameraControls() {
        this.loadFlashModes();
        this.showPanelOnUi();
    }

    @Override
    public void onImageReady(final Bitmap capturedBitmap) {
        if (capturedBitmap != null) {
            try {
                // Rotates by the display rotation. The result is written as a JPEG at quality 100
                // to the caller's Uri, or saved through BitmapIO when no Uri was given.
                final Bitmap bitmap = BitmapProcessor.rotateByOrientation(capturedBitmap, this.activity.getDisplayRotation());
                final Uri bitmapUri;
                if (this.photoOutputUri != null) {
                    try (OutputStream out = this.activity.getContentResolver().openOutputStream(this.photoOutputUri)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    bitmapUri = this.photoOutputUri;
                }
                else {
                    bitmapUri = BitmapIO.saveBitmap(bitmap);
                }
                if (this.finishWhenDone) {
                    final Intent intent = new Intent();
                    intent.setData(bitmapUri);
                    this.activity.setResult(Activity.RESULT_OK, intent);
                    this.activity.finish();
                }
                else if (AppPreferences.getCurrent().getBoolean("PREF_SHOW_AFTER_CAPTURE", true)) {
                    this.pickImageFromUri(bitmapUri);
                }
            }
            catch (IOException e) {
                // On a write failure, a finishing activity returns RESULT_CANCELED. Either way,
                // the base handler is then called with null.
                e.printStackTrace();
                if (this.finishWhenDone) {
                    this.activity.setResult(Activity.RESULT_CANCELED);
                    this.activity.finish();
                }
            }
        }
        super.onImageReady(null);
    }

    @Override
    public void onItemSelected(final int position) {
        // Out-of-range positions skip this bookkeeping but still reach the base handler. Mode 1
        // records the overlay and mode 2 the asset, which the overlay and asset buttons later use
        // for the selected index.
        if (position < this.currentItems.size()) {
            final Operation operation = this.currentItems.get(position);
            switch (this.currentMode) {
                case 1: {
                    this.currentItem = operation;
                    break;
                }
                case 2: {
                    this.currentAsset = operation;
                    break;
                }
            }
        }
        super.onItemSelected(position);
    }

    @Override
    protected void onInitView() {
        // Creates glView, which the CameraUiHelper constructor uses right after onInitView.
        this.glView = new CameraGLSurfaceView(this.activity, this, this.log);
    }

    @Override
    protected void onAnimationFinished() {
        final Intent intent = new Intent(this.activity, SettingsActivity.class);
        intent.putExtra("INTENT_SETTINGS_MODE", this.activity.getSettingsMode());
        intent.putExtra("INTENT_SETTINGS_TYPE", 2);
        this.activity.startActivity(intent);
    }

    @Override
    protected void initOnFirstSurface() {
        super.initOnFirstSurface();
        final Intent intent = this.activity.getIntent();
        if (intent != null) {
            if (intent.getExtras() != null) {
                this.finishWhenDone = intent.getExtras().getBoolean("INTENT_DONE_TO_FINISH");
            }
            // For the standard image-capture intent, the output extra is the target Uri. If it is
            // absent, photoOutputUri stays null and the photo goes through BitmapIO.
            if (intent.getAction() != null && intent.getAction().equals("android.media.action.IMAGE_CAPTURE")) {
                this.photoOutputUri = intent.getParcelableExtra("output");
                this.finishWhenDone = true;
            }
        }
    }

    @Override
    public void onActivityPause() {
        // Hides the panel so showPanel slides it back in later, then pauses the GL view.
        this.hidePanelOnUi();
        this.glView.onPause();
    }

    @Override
    public void onInit() {
        super.onInit();
        this.enabledOperations = SettingsActivity.getRandomOperations(1, this.activity);
        this.glView.onResume();
    }

    @Override
    public void onMenuItemSelected(final int n) {
        if (n == IdRes.switchCamera) {
            this.switchCamera();
        }
        else if (n == IdRes.capture) {
            // Capture goes through selectTimer, so the stored countdown applies.
            this.selectTimer();
        }
        else if (n == IdRes.apply) {
            this.currentMode = -1;
            this.applyEnabledOperations();
        }
        else if (n == IdRes.overlays) {
            this.animateThen(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animator) {
                    CaptureUiHelper.this.currentItems = CaptureUiHelper.this.overlayList;
                    CaptureUiHelper.this.selectedIndex = CaptureUiHelper.this.overlayList.indexOf(CaptureUiHelper.this.currentItem);
                    CaptureUiHelper.this.switchMode(1);
                }
            });
        }
        else if (n == IdRes.assets) {
            this.animateThen(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animator) {
                    CaptureUiHelper.this.currentItems = CaptureUiHelper.this.assetList;
                    CaptureUiHelper.this.selectedIndex = CaptureUiHelper.this.assetList.indexOf(CaptureUiHelper.this.currentAsset);
                    CaptureUiHelper.this.switchMode(2);
                }
            });
        }
        else if (n == IdRes.back) {
            this.activity.onBackPressed();
        }
        else {
            super.onMenuItemSelected(n);
        }
    }
}
