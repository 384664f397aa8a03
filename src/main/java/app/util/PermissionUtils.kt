/*
 * Checks and requests the storage, camera and audio runtime permissions. Each request method first
 * tests whether every permission in its group is granted and does nothing if so. Otherwise it
 * shows at most one explanatory MessageDialog, checking storage, then camera, then audio for a
 * rationale, or it requests the whole group directly. Each dialog carries a Message whose target
 * is the matching permission handler, which acts on the clicked button.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Message
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.base2.Strings
import app.ui.dialog.MessageDialog

public object PermissionUtils {

    private fun showAudioPermissionDialog(activity: Activity,
                                          finishOnNegative: Boolean) {
        // Message.obtain binds the message to the handler. The handler reads the button constant
        // from arg1 and, on the positive button, requests RECORD_AUDIO with request code 103.
        val msg = Message.obtain(AudioPermissionHandler(finishOnNegative, activity))
        val dialog = MessageDialog(
            activity,
            Strings.audioPermissionTitle,
            Strings.audioPermissionMessage,
            android.R.string.cancel, android.R.string.ok,
            msg
        )
        dialog.show()
    }

    /**
     * True when the platform reports that an explanation should be shown before asking again for
     * this permission.
     */
    private fun shouldShowAudioRationale(activity: Activity): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(
            activity,
            Manifest.permission.RECORD_AUDIO
        )
    }

    private fun showCameraPermissionDialog(activity: Activity,
                                           finishOnNegative: Boolean) {
        // The camera handler requests CAMERA with code 102 on the positive button. On the negative
        // button it only finishes the activity, and only when asked to.
        val msg = Message.obtain(CameraPermissionHandler(finishOnNegative, activity))
        val dialog = MessageDialog(
            activity,
            Strings.cameraPermissionTitle,
            Strings.cameraPermissionMessage,
            android.R.string.cancel, android.R.string.ok,
            msg
        )
        dialog.show()
    }

    private fun shouldShowCameraRationale(activity: Activity): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity,
            Manifest.permission.CAMERA
        )
    }

    private fun showStoragePermissionDialog(activity: Activity,
                                            finishOnNegative: Boolean) {
        // The storage handler requests WRITE_EXTERNAL_STORAGE with code 101, the same code
        // requestStoragePermission uses for its direct request.
        val msg = Message.obtain(StoragePermissionHandler(finishOnNegative, activity))
        val dialog = MessageDialog(
            activity,
            Strings.storagePermissionTitle,
            Strings.storagePermissionMessage,
            android.R.string.cancel, android.R.string.ok,
            msg
        )
        dialog.show()
    }

    private fun shouldShowStorageRationale(activity: Activity): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    @JvmStatic
    public fun hasAudioPermission(context: Context): Boolean {
        // Any result other than PERMISSION_GRANTED, including denial, gives false.
        val audioPerm = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
        return audioPerm == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    public fun hasCameraPermission(context: Context): Boolean {
        val cameraPerm = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
        return cameraPerm == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    public fun hasStoragePermission(context: Context): Boolean {
        val writeStoragePerm = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return writeStoragePerm == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    public fun requestStorageAndCameraPermissions(activity: Activity,
                                                  finishOnNegative: Boolean) {
        val storage = PermissionUtils.hasStoragePermission(activity)
        val camera = PermissionUtils.hasCameraPermission(activity)
        // True only when both permissions are granted, so the request path runs as soon as either
        // one is missing.
        val isStorageOrCameraGranted = storage && camera
        if (!isStorageOrCameraGranted) {
            // Only one dialog is shown per call: when storage needs a rationale, the camera
            // rationale check is skipped even if the camera is also missing.
            if (shouldShowStorageRationale(activity)) {
                showStoragePermissionDialog(activity, finishOnNegative)
            } else if (shouldShowCameraRationale(activity)) {
                showCameraPermissionDialog(activity, finishOnNegative)
            } else {
                // Both permissions are requested together under code 100, and the grant results
                // arrive in the activity's onRequestPermissionsResult.
                ActivityCompat.requestPermissions(
                    activity, arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    ), 100
                )
            }
        }
    }

    @JvmStatic
    public fun requestAllPermissions(activity: Activity,
                                     finishOnNegative: Boolean) {
        val storage = PermissionUtils.hasStoragePermission(activity)
        val camera = PermissionUtils.hasCameraPermission(activity)
        val audio = PermissionUtils.hasAudioPermission(activity)
        val isPermissionsGranted = storage && camera && audio
        // Same flow as requestStorageAndCameraPermissions, with audio added as a third permission
        // and a third rationale check, still under code 100.
        if (!isPermissionsGranted) {
            if (shouldShowStorageRationale(activity)) {
                showStoragePermissionDialog(activity, finishOnNegative)
            } else if (shouldShowCameraRationale(activity)) {
                showCameraPermissionDialog(activity, finishOnNegative)
            } else if (shouldShowAudioRationale(activity)) {
                showAudioPermissionDialog(activity, finishOnNegative)
            } else {
                ActivityCompat.requestPermissions(activity, arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA
                ), 100)
            }
        }
    }

    @JvmStatic
    public fun requestStoragePermission(activity: Activity, finishOnNegative: Boolean) {
        // Storage-only variant: either the rationale dialog or a direct request with code 101.
        if (!PermissionUtils.hasStoragePermission(activity)) {
            if (shouldShowStorageRationale(activity)) {
                showStoragePermissionDialog(activity, finishOnNegative)
            } else {
                ActivityCompat.requestPermissions(activity, arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 101)
            }
        }
    }

}
