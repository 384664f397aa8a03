package app.ui.base;

import android.os.Bundle;

import app.base2.AppPreferences;
import app.camera.activity.CameraActivity;
import app.log.AppLog;
import app.ui.helper.LongPressCameraHelper;
import app.ui.helper.SimpleCameraHelper;
import app.ui.helper.video.RecordVideoFragment;
import app.ui.res.ActivityLayoutRes;
import app.util.PermissionUtils;

/**
 * The activity that shows the base layout for camera video recording.
 */
public class BaseCameraActivity extends CameraActivity {

    /**
     * Called when Android creates this activity.
     * @param savedState The saved state for this activity. Typically null.
     */
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }

    @Override
    protected void initCaptureHelper() {
        // The preference is false by default, which gives the single-click helper. True selects
        // the long-press segmented helper.
        boolean isSegCapture = AppPreferences.getCurrent().getBoolean("PREF_SEG_CAPTURE", false);

        AppLog.debugWithTag("BaseCameraActivity", "isSegCapture:" + isSegCapture);

        if (isSegCapture) {
            captureHelper = createSegmentHelper();
        } else {
            captureHelper = createNormalHelper();
        }

        // Both fields refer to the same helper instance.
        helper = captureHelper;
    }

    @Override
    protected void setContentLayout() {
        setContentView(ActivityLayoutRes.cameraActivityLayout);
    }

    /**
     * Checks if the appropriate permissions have been granted to the app.
     * @return     True if the storage, camera and audio permissions are granted;
     *             False otherwise.
     */
    @Override
    protected boolean hasPermissions() {
        // Evaluation stops at the first missing permission, so later checks are skipped.
        return PermissionUtils.hasStoragePermission(this) &&
                PermissionUtils.hasCameraPermission(this) &&
                PermissionUtils.hasAudioPermission(this);
    }

    /**
     * A request for camera specific permissions.
     */
    @Override
    protected void requestPermissions() {
        PermissionUtils.requestAllPermissions(this, true);
    }

    /**
     * Subclasses may override this to supply a different non-segmented helper.
     */
    protected RecordVideoFragment createNormalHelper() {
        return new SimpleCameraHelper(this);
    }

    /**
     * Subclasses may override this to supply a different segmented helper.
     */
    protected RecordVideoFragment createSegmentHelper() {
        return new LongPressCameraHelper(this);
    }
}
