package app.collage.util;

import android.hardware.Camera;

import app.log.AppLog;

import java.util.List;

/**
 * Opens, sizes and releases the device camera for the camera views.
 */
public class CameraHelper {

    /**
     * The camera with this id, or null when it cannot be opened (in use, missing or refused).
     */
    public static Camera openCamera(int cameraId) {
        try {
            return Camera.open(cameraId);
        } catch (RuntimeException e) {
            AppLog.errorWithTag("CameraHelper", "openCamera(" + cameraId + "): " + e.getMessage());
            return null;
        }
    }

    /**
     * The size whose shape is nearest width x height; among equal shapes the one whose height is
     * nearest. For 1920x1080 from 1280x720, 1920x1080 and 1440x1080 it picks 1920x1080.
     */
    public static Camera.Size chooseSize(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        double targetRatio = (double) width / height;
        double bestRatioDiff = Double.MAX_VALUE;
        int bestHeightDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratioDiff = Math.abs((double) size.width / size.height - targetRatio);
            int heightDiff = Math.abs(size.height - height);
            // Shapes within 0.01 of each other count as equal.
            if (ratioDiff < bestRatioDiff - 0.01 || (Math.abs(ratioDiff - bestRatioDiff) <= 0.01 && heightDiff < bestHeightDiff)) {
                best = size;
                bestRatioDiff = ratioDiff;
                bestHeightDiff = heightDiff;
            }
        }
        return best;
    }

    public static void releaseCamera(Camera camera) {
        camera.stopPreview();
        camera.setPreviewCallback(null);
        camera.release();
    }
}
