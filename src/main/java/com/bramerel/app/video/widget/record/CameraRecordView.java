/*
 * Camera preview surface that can record what it draws through a GlRecorder. Start and stop
 * requests are queued onto the GL thread with queueEvent, and one lock serialises them with the
 * per-frame onProgress call, so recorder setup, stop and frame progress do not overlap. Each frame
 * clears the view, draws the camera texture through the background and a TimeShaderFilter overlay
 * turned by cameraRotation, and hands the surface texture timestamp to the recorder. Recorder
 * status changes are forwarded to the listener.
 */
package com.bramerel.app.video.widget.record;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import app.camera.gl.CameraGLSurfaceView;
import app.collage.gl.listener.GlListener;
import c.h.a.d.r.shader.TimeShaderFilter;
import recorder.RecorderBase;
import app.media.record.gl.GlRecorder;
import app.log.AppLog;

/**
 * CameraGLSurfaceView + RecorderBase
 */
public class CameraRecordView extends CameraGLSurfaceView
        implements RecorderBase.StatusListener {

  /**
   * Guards recorder across processVideo, stopRecordInternal and drawFrame.
   */
  private final Object lock = new Object();

  protected RecorderBase recorder;

  public CameraRecordView(Context context, GlListener listener, StringBuilder cameraError) {
    super(context, listener, cameraError);
    recorder = new GlRecorder();
    recorder.setListener(this);
  }

  private void processVideo(Uri outputPath) {
    AppLog.debugWithTag("CameraGLSV", "process Start");
    synchronized (lock) {
      // A new recording starts only from idle or stopped; a request while one is running is
      // ignored.
      if (recorder.isIdle() || recorder.isStopped()) {
        int outputWidth = getWidth();
        int outputHeight = getHeight();
        // The encoder needs sizes that are multiples of 16
        outputWidth = (outputWidth / 16) * 16;
        outputHeight = (outputHeight / 16) * 16;
        recorder.setOutputUri(outputPath);
        recorder.setSize(outputWidth, outputHeight);
        try {
          recorder.process();
        } catch (Exception e) {
          e.printStackTrace();
          recorder.dumpLog();
          logError(e);
          onStatusChanged(3);
        }
      }
    }
    AppLog.debugWithTag("CameraGLSV", "process End");
  }

  private void stopRecordInternal() {
    AppLog.debugWithTag("CameraGLSV", "stopRecord Start");
    synchronized (lock) {
      recorder.stop();
    }
    AppLog.debugWithTag("CameraGLSV", "stopRecord End");
  }

  //======================================================================
  // Callback
  //======================================================================

  @Override
  protected void onMySurfaceCreated() {
    // The overlay is created and initialised before the superclass setup runs.
    currentOverlay = new TimeShaderFilter();
    currentOverlay.initGl();
    super.onMySurfaceCreated();
    background.setColor(16777215);
  }

  @Override
  protected void drawFrame() {
    GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);
    drawBackground();
    synchronized (lock) {
      // Each drawn frame passes the camera texture timestamp to the recorder.
      recorder.onProgress(surfaceTexture.getTimestamp());
    }
  }

  // =====================================================================
  // Public Method
  // =====================================================================

  public void startRecording(Uri outputPath) {
    // The work is queued to the GL thread instead of running on the caller's thread.
    queueEvent(() -> processVideo(outputPath));
  }

  public void stopRecording() {
    queueEvent(() -> stopRecordInternal());
  }

  // =====================================================================
  // Override
  // =====================================================================

  @Override
  public void onStatusChanged(int status) {
    AppLog.debugWithTag("CameraGLSV", "onStatusChange() status:" + status);
    listener.onRecordStatus(status);
  }

  /**
   * Called by the recorder with its encoder surface current: the frame is drawn again there.
   */
  @Override
  public void onFinished() {
    drawBackground();
  }

  @Override
  public void onPause() {
    // An active recording is stopped through the GL queue before the view pauses.
    if (recorder.isStarted()) {
      stopRecording();
    }
    super.onPause();
  }

  /**
   * Also used by onFinished; it needs background and currentOverlay from onMySurfaceCreated.
   */
  public void drawBackground() {
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
    background.onInit();
    currentOverlay.setAngle(cameraRotation);
    currentOverlay.onInit();
  }
}
