/*
 * Shows a dialog with a video's resolution, duration, file size and path, and does nothing for a
 * null URI. The URI is parsed through VideoUtils.parseVideo, which appends to mediaLog
 * unconditionally, so mediaLog must be non-null.
 */
package app.media.util;

import android.content.Context;
import android.net.Uri;

import app.ui.dialog.MessageDialog;
import app.util.FileUtils;
import app.util.FormatUtils;
import app.util.PathUtils;
import app.base.AppStrings;
import c.h.a.d.media.VideoInfo;

public class VideoInfoDialog {
    public static void show(Context context, Uri uri, StringBuilder mediaLog) {
        if (uri != null) {
            VideoInfo videoInfo = VideoUtils.parseVideo(context, uri, mediaLog);
            if (videoInfo != null) {
                // Width and height are floats, already swapped for 90 or 270 degree rotation, so a
                // portrait clip shows as e.g. 1080.0x1920.0.
                MessageDialog messageDialog = new MessageDialog(
                        context,
                        context.getString(AppStrings.title),
                        context.getString(AppStrings.resolution) + videoInfo.width + "x" + videoInfo.height + "\n" +
                                context.getString(AppStrings.duration) + FormatUtils.formatTime(videoInfo.durationMs) + "\n" +
                                context.getString(AppStrings.size) + FileUtils.getFormattedSize(uri) + "\n" +
                                context.getString(AppStrings.path) + PathUtils.resolveFilePath(uri),
                        context.getString(android.R.string.ok)
                );
                messageDialog.show();
            }
        }
    }
}
