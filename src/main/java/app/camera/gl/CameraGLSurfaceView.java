/*
 * Shows the camera preview by streaming frames into an external OES texture through a
 * SurfaceTexture and drawing them with a RenderOverlay. When the GL surface is created, it makes
 * the texture, wraps it in a SurfaceTexture that reports new frames to this view, opens the camera
 * chosen in preferences and sets a rotation of 0 or π from the lens facing and sensor orientation.
 * On a surface change the preview is restarted at a size fitted to the surface, and the overlay
 * gets the frame and image sizes. Each frame callback sets a flag under the view's monitor and
 * asks for a render. The render pass in checkGlError clears that flag and latches the frame before
 * it draws.
 */
package app.camera.gl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import app.base2.AppPreferences;
import app.collage.gl.CmGLSurfaceView;
import app.collage.gl.listener.GlListener;
import app.collage.util.CameraHelper;
import app.collage.catalog.GradientCatalog;
import app.gl.shader.OpenGLUtils;
import app.log.AppLog;
import app.render.ui.RenderOverlay;

/**
 * The OpenGL surface view for the camera.
 */
public class CameraGLSurfaceView extends CmGLSurfaceView implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Name of the OES texture made on the GL thread; the SurfaceTexture writes camera frames into
     * it.
     */
    protected int textureId;
    protected SurfaceTexture surfaceTexture;
    /**
     * Angle in radians handed to the overlay; onMySurfaceCreated only ever sets it to 0 or π.
     */
    protected float cameraRotation;
    protected Camera camera;
    /**
     * Preview size in pixels, filled by applyPreviewSize and copied to the overlay in
     * onMySurfaceChanged; it stays 0 until a preview size has been applied.
     */
    protected float previewHeight, previewWidth;

    /**
     * Written by onFrameAvailable and cleared by the render pass, both under this view's monitor,
     * so each signalled frame leads to at most one updateTexImage.
     */
    private boolean frameAvailable;

    /**
     * Syntax for creating a new camera view.
     * @param context The android context for this camera view.
     * @param listener The GL listener for this view.
     * @param logInfo The log builder passed to the base view.
     */
    public CameraGLSurfaceView(Context context, GlListener listener, StringBuilder logInfo) {
        super(context, listener, logInfo);
        AppLog.debugWithTag("CameraGLSV", "CameraGLSV Start");
        GradientCatalog.init(getContext());
        cameraRotation = 0;
    }

    /**
     * Setting the field to null makes the render pass skip updateTexImage after a pause; onPause
     * runs this through queueEvent so it happens on the GL thread.
     */
    private void releaseSurfaceTexture() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    @Override
    public void onMySurfaceChanged(boolean isPortrait) {

        // The restart comes first so previewWidth and previewHeight hold the size just applied
        // before the overlay reads them; with no camera they keep their earlier values.
        restartPreview();

        currentOverlay.setFrameHeight(previewHeight);
        currentOverlay.setFrameWidth(previewWidth);
        currentOverlay.setImageSize((int) surfaceWidth, (int) surfaceHeight);

        AppLog.debugWithTag("CameraGLSV", "onMySurfaceChanged End");
    }

    @Override
    protected void onMySurfaceCreated() {
        AppLog.debugWithTag("CameraGLSV", "onMySurfaceCreated Start");

        super.onMySurfaceCreated();

        // The texture is created and bound before the SurfaceTexture wraps it, so this order must
        // be kept.
        textureId = OpenGLUtils.createOesTexture(logInfo);

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);

        // Open our Camera.
        camera = CameraHelper.openCamera(AppPreferences.getCurrent().getCameraId());

        // If the camera did not open, rotation stays 0 and the overlay and listener are still set
        // up below.
        if (camera != null) {
            try {
                camera.setPreviewTexture(surfaceTexture);

                CameraInfo info = new CameraInfo();
                Camera.getCameraInfo(AppPreferences.getCurrent().getCameraId(), info);

                AppLog.debugWithTag("CameraGLSV", "camera orientation:" + info.orientation);

                // Front lens at 90 gives π, back lens at 270 gives π, and any other pair gives 0;
                // for example, a back camera reporting 90 keeps rotation at 0.
                if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {

                    if (info.orientation == 90) {
                        cameraRotation = (float) Math.PI;
                    } else {
                        cameraRotation = 0;
                    }

                } else {
                    if (info.orientation == 270) {
                        cameraRotation = (float) Math.PI;
                    } else {
                        cameraRotation = 0;
                    }
                }

            } catch (Exception e) {
                // A failure in setPreviewTexture or getCameraInfo is only printed, and setup goes
                // on with whatever rotation was already set.
                e.printStackTrace();
            }
        }

        // The overlay is created only if none exists yet, but initGl runs every time so it works
        // in the current GL context.
        if (currentOverlay == null) {
            currentOverlay = new RenderOverlay();
        }

        currentOverlay.initGl();
        currentOverlay.setAngle(cameraRotation);

        AppLog.debugWithTag("CameraGLSV", "cameraRotation:" + cameraRotation);

        // The listener hears onSurfaceCreated and then onReady only after the camera and overlay
        // are set up.
        listener.onSurfaceCreated();
        listener.onReady();

        AppLog.debugWithTag("CameraGLSV", "onMySurfaceCreated End");
    }

    /**
     * Clears the color buffer and then has the overlay draw at the current rotation; the render
     * pass calls it after the texture update.
     */
    protected void drawFrame() {
        GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT);

        currentOverlay.setAngle(cameraRotation);

        currentOverlay.onInit();
    }

    protected void applyPreviewSize(android.hardware.Camera.Parameters parameters) {
        // The surface height is passed before the width; the chosen size's width and height are
        // stored and applied to the parameters as they come back.
        Size optimalSize = CameraHelper.chooseSize(parameters.getSupportedPreviewSizes(),
                (int) surfaceHeight, (int) surfaceWidth);

        previewHeight = optimalSize.height;
        previewWidth = optimalSize.width;

        parameters.setPreviewSize((int) previewWidth, (int) previewHeight);
    }

    protected void restartPreview() {
        if (camera != null) {
            try {
                // The preview is stopped before the parameters change; if anything below throws,
                // the error is printed and the preview may stay stopped.
                camera.stopPreview();
                // Set preview size and make any resize, rotate or reformatting changes here
                // Start Preview Again

                android.hardware.Camera.Parameters parameters = camera.getParameters();

                applyPreviewSize(parameters);

                camera.setParameters(parameters);
                camera.startPreview();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void stopCamera() {
        AppLog.debugWithTag("CameraGLSV", "stopCamera() Start.");

        if (camera != null) {
            // Nulling the field makes restartPreview a no-op and makes getCamera return null until
            // the surface is created again.
            CameraHelper.releaseCamera(camera);
            camera = null;
        }
    }

    public Camera getCamera() {
        return camera;
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture st) {
        frameAvailable = true;
        requestRender();
    }

    @Override
    public void onPause() {
        AppLog.debugWithTag("CameraGLSV", "onPause Start");

        stopCamera();

        // The camera is released at once on the calling thread, while the texture release waits in
        // the GL queue and runs before super.onPause pauses rendering.
        queueEvent(() -> releaseSurfaceTexture());

        super.onPause();

        AppLog.debugWithTag("CameraGLSV", "onPause End");
    }

    @Override
    protected void checkGlError() {
        // Latches the newest camera frame into the OES texture, sets the viewport to the whole
        // surface, draws, and then lets the base class run its own check.
        synchronized (this) {
            if (frameAvailable && surfaceTexture != null) {
                surfaceTexture.updateTexImage();

                frameAvailable = false;
            }
        }

        GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);

        drawFrame();

        super.checkGlError();
    }
}
