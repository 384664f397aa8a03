/*
 * Opens an MP4 MediaMuxer for an output URI, or returns null when no destination can be opened.
 * From API 26 it goes through the ContentResolver with a read-write file descriptor, because
 * MediaMuxer's FileDescriptor constructor needs that level. Older versions pass the URI's path, so
 * the URI must then point at a local file.
 */
package app.media.util;

import android.content.Context;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import app.base2.BaseApp;

import java.io.FileDescriptor;
import java.io.IOException;

public class MuxerUtils {
    public static MediaMuxer createMuxer(Uri videoUri) throws IOException {
        MediaMuxer mediaMuxer = null;
        Context context = BaseApp.getContext();
        if (Build.VERSION.SDK_INT >= 26) {
            // try-with-resources closes the descriptor when this block ends, after the muxer has
            // been constructed on it.
            try (ParcelFileDescriptor pfd = context.getContentResolver().
                    openFileDescriptor(videoUri, "rw")) {
                if (pfd != null) {
                    FileDescriptor fileDescriptor = pfd.getFileDescriptor();
                    mediaMuxer = new MediaMuxer(fileDescriptor, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                }
            }
        } else {
            if (videoUri != null && videoUri.getPath() != null) {
                mediaMuxer = new MediaMuxer(videoUri.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            }
        }
        return mediaMuxer;
    }
}
