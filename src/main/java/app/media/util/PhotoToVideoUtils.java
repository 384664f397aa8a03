/*
 * Turns a still image into a video file in the cache on a background thread. convertAsync starts a
 * thread that runs runConversion and then calls the listener. runConversion acts only on items
 * with mediaType 0. It reuses a non-empty cached <id>.mp4 by pointing the item at that file with
 * mediaType 1, and otherwise has a VideoRecorder produce the video for the given duration.
 */
package app.media.util;

import android.net.Uri;

import app.log.AppLog;
import app.util.FileUtils;
import app.util2.CrashReporter;
import app.media.model.ImageModel;
import recorder.RecorderBase;
import recorder.VideoRecorder;

import java.io.File;

public class PhotoToVideoUtils {
    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * Each call starts a new thread. onFinish runs on that thread, not the caller's, after
     * conversion returns, whether it succeeded or hit a caught exception. The listener must be
     * non-null.
     */
    public static void convertAsync(ImageModel imageModel, int durationSeconds, OnFinishListener onFinishListener) {
        new Thread(() -> {
            runConversion(imageModel, durationSeconds);
            onFinishListener.onFinish();
        }).start();
    }

    private static void runConversion(ImageModel imageModel, int durationSeconds) {
        if (imageModel.mediaType == 0) {
            File videoFile = FileUtils.getCacheFile(imageModel.id + ".mp4", false);
            // A missing or zero-length file counts as not converted, so an earlier empty output is
            // produced again instead of reused.
            if (!videoFile.exists() || videoFile.length() <= 0) {
                RecorderBase recorder = null;
                try {
                    recorder = new VideoRecorder(imageModel, durationSeconds);
                    recorder.process();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the muxer is stopped at once and the partial file deleted, so it
                    // is not reused; the stop below runs in every case and does nothing the second
                    // time.
                    if (recorder != null) {
                        recorder.stop();
                    }
                    videoFile.delete();
                    CrashReporter.reportException(e);
                } finally {
                    if (recorder != null) {
                        recorder.stop();
                    }
                    AppLog.debugWithTag("P2VUtils", imageModel.toString());
                }
            } else {
                // 已有转换好的视频文件，直接使用
                imageModel.uri = Uri.fromFile(videoFile);
                imageModel.mediaType = 1;
            }
        }
    }
}
