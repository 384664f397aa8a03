/*
 * Keeps the output Uris of a series of clips in recording order, taking each Uri from the recorder
 * when it reports status 4. removeLastVideo drops the newest Uri and deletes its file.
 */
package com.bramerel.app.video.widget.record;

import android.content.Context;
import android.net.Uri;

import app.collage.gl.listener.GlListener;
import app.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * CameraRecordView + VideoList
 */
public class CameraVideoListView extends CameraRecordView {

  private List<Uri> videoPaths = new ArrayList<>();

  public CameraVideoListView(Context context, GlListener listener, StringBuilder cameraError) {
    super(context, listener, cameraError);
  }

  /**
   * The list must not be empty, since remove(size - 1) throws on an empty list; the file is
   * deleted only if it exists.
   */
  public void removeLastVideo() {
    Uri uri = videoPaths.remove(videoPaths.size() - 1);
    if (uri != null) {
      File file = new File(uri.getPath());
      if (file.exists()) {
        file.delete();
      }
    }
  }

  /**
   * Returns the live list rather than a copy, so callers see later additions and removals.
   */
  public List<Uri> getVideoPaths() {
    return videoPaths;
  }

  @Override
  public void onStatusChanged(int status) {
    // A finished recording adds its output to the list
    if (status == 4) {
      AppLog.debugWithTag("CameraGLSV", "recorder.getOutputPath() " + recorder.getOutputUri());
      videoPaths.add(recorder.getOutputUri());
    }
    // After the list is updated, the base call still forwards every status to the listener.
    super.onStatusChanged(status);
  }
}
