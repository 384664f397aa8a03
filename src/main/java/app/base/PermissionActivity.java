/*
 * Holds the splash launch until storage, camera and audio permissions are all granted:
 * checkPermissionsAndProceed either schedules the launch or requests every permission at once.
 */
package app.base;

import app.collage.SplashActivity;
import app.util.PermissionUtils;

/**
 * Launch activity that proceeds only once storage, camera and audio permissions are granted.
 */
public class PermissionActivity extends SplashActivity {

    @Override
    protected void checkPermissionsAndProceed() {
        if (PermissionUtils.hasStoragePermission(this) && PermissionUtils.hasCameraPermission(this)
                && PermissionUtils.hasAudioPermission(this)) {
            scheduleLaunch();
        } else {
            PermissionUtils.requestAllPermissions(this, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionUtils.hasStoragePermission(this) && PermissionUtils.hasCameraPermission(this)
                && PermissionUtils.hasAudioPermission(this)) {
            // Only the all-granted case re-enters the check; a partial denial leaves the activity
            // waiting without launching.
            checkPermissionsAndProceed();
        }
    }
}
