/*
 * Media helpers for export. They estimate bitrate, output dimensions and file size from a
 * resolution preset, read a video's size, duration, rotation and track flags, and filter overlay
 * views by interface. estimateFileSize chains getScaledSize and estimateBitrate. parseVideo reads
 * metadata from either a file path or a ContentResolver descriptor, and its result feeds
 * isValidVideo and the info dialog.
 */
package app.media.util;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.log.AppLog;
import app.util.AppUtils;
import app.util.FormatUtils;
import app.util.PathUtils;
import c.h.a.d.r.shader.GifAwareSource;
import c.h.a.d.r.shader.OpacitySource;
import c.h.a.d.media.VideoInfo;
import app.render.ui.TransformImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoUtils {
    /**
     * Starts from 4 Mbps above 40 fps or 2.5 Mbps otherwise, then replaces that by pixel-count
     * tier. Example: 1920x1080 is 2,073,600 pixels, at least 1080*1080 but under 2560*1440, so 30
     * fps gives 8 Mbps and 60 fps gives 12 Mbps. Anything under 960*540 pixels keeps the base
     * rate.
     */
    public static long estimateBitrate(int width, int height, double frameRate) {
        long bps;
        if (frameRate > 40) {
            bps = 4000000L;
        } else {
            bps = (long) (1000000 * 2.5);
        }
        int size = width * height;

        // This tier takes the higher rate at exactly 40 fps, while the other tiers need more than
        // 40.
        if (size >= 3840 * 2160) {
            bps = frameRate >= 40 ? 60000000 : 40000000;
        } else if (size >= 2560 * 1440) {
            bps = frameRate > 40 ? 24000000 : 16000000;
        } else if (size >= 1080 * 1080) {
            bps = frameRate > 40 ? 12000000 : 8000000;
        } else if (size >= 960 * 540) {
            bps = frameRate > 40 ? (long) (1000000 * 7.5) : 5000000;
        }
        return bps;
    }

    /**
     * Returns x as width and y as height, with widthPercent the width-to-height ratio and the
     * preset as the smaller side. Below 1, x is the preset and y is the preset divided by the
     * ratio; above 1, y is the preset and x is scaled up. Example: "720" with 0.5625 gives
     * 720x1280.
     */
    public static Point getScaledSize(String resolution, float widthPercent) {
        int shortSide;

        // Matching is by suffix only, so "1080p" does not match "1080"; any unknown suffix falls
        // back to 720.
        if (resolution.endsWith("480")) {
            shortSide = 480;
        } else if (resolution.endsWith("1080")) {
            shortSide = 1080;
        } else if (resolution.endsWith("2k")) {
            shortSide = 1440;
        } else if (resolution.endsWith("4k")) {
            shortSide = 2160;
        } else {
            shortSide = 720;
        }

        int longSide;
        if (widthPercent > 1.0f) {
            longSide = shortSide;
            shortSide = (int) (shortSide * widthPercent);
        } else if (widthPercent < 1.0f) {
            longSide = (int) (shortSide / widthPercent);
        } else {
            longSide = shortSide;
        }

        // Both sides are rounded to the nearest multiple of 16, e.g. 1080 becomes 1088 (67.5
        // rounds to 68) and 1000 becomes 1008 (62.5 rounds to 63).
        if (shortSide % 16 != 0) {
            shortSide = Math.round(1.0f * shortSide / 16) * 16;
        }

        if (longSide % 16 != 0) {
            longSide = Math.round(1.0f * longSide / 16) * 16;
        }

        return new Point(shortSide, longSide);
    }

    /**
     * Example: "1080" at ratio 0.5625, 30 fps and 10500 ms gives 1088x1920 (2,088,960 pixels) and
     * 8,000,000 bps. Then 10 whole seconds times 8,128,000 bits, over 8, is 10,160,000 bytes
     * before formatting.
     */
    public static String estimateFileSize(String resolution, float widthPercent, double frameRate, int durationMs) {
        Point size = getScaledSize(resolution, widthPercent);
        int w = size.x;
        int h = size.y;
        long bitRate = estimateBitrate(w, h, frameRate);
        // The integer division by 1000 runs first, so partial seconds are dropped and clips under
        // one second estimate zero bytes.
        long totalBytes = durationMs / 1000 * (128000L + bitRate) / 8L;
        AppLog.debugWithTag("VideoUtils", "w:" + w + " h:" + h + " bitRate:" + bitRate + " totalBytes:" + totalBytes + " frameRate:" + frameRate);
        return FormatUtils.formatFileSize(totalBytes);
    }

    /**
     * Each key is optional, and an absent one leaves its field untouched. The track flags are true
     * only for the exact value yes. A malformed number throws NumberFormatException up to
     * parseVideo's catch.
     */
    private static void readMetadata(MediaMetadataRetriever mmr, VideoInfo videoInfo) {
        String value = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        if (value != null) {
            videoInfo.width = Float.parseFloat(value);
        }

        value = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        if (value != null) {
            videoInfo.height = Float.parseFloat(value);
        }

        value = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (value != null) {
            videoInfo.durationMs = Integer.parseInt(value);
        }

        value = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if (value != null) {
            videoInfo.rotation = Float.parseFloat(value);
        }

        value = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        videoInfo.hasAudio = (value != null) && value.equals("yes");

        value = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
        videoInfo.hasVideo = (value != null) && value.equals("yes");
    }

    /**
     * Returns, in input order, the views that implement GifAwareSource. Raw lists let the typed
     * result be returned without a copy.
     */
    public static List<GifAwareSource> filterAudioTracks(List<TransformImageView> images) {
        List gifImages = new ArrayList();
        for (TransformImageView image : images) {
            if (image instanceof GifAwareSource) {
                gifImages.add((GifAwareSource) image);
            }
        }
        return gifImages;
    }

    /**
     * Same filter, keeping the views that implement OpacitySource.
     */
    public static List<OpacitySource> filterVideoTracks(List<TransformImageView> images) {
        List videoImages = new ArrayList();
        for (TransformImageView image : images) {
            if (image instanceof OpacitySource) {
                videoImages.add((OpacitySource) image);
            }
        }
        return videoImages;
    }

    /**
     * Requires a video track, positive width and height and a positive duration; a null info is
     * invalid.
     */
    public static boolean isValidVideo(VideoInfo videoInfo) {
        return videoInfo != null && videoInfo.hasVideo && videoInfo.width > 0 && videoInfo.height > 0 && videoInfo.durationMs > 0;
    }

    /**
     * Always returns a VideoInfo, with default fields when the file is missing or reading fails;
     * the error message is appended to mediaLog, which must be non-null. Paths the app can read
     * directly are opened by path. Anything else goes through openFileDescriptor, which needs a
     * non-null uri.
     */
    public static VideoInfo parseVideo(Context context, Uri uri, StringBuilder mediaLog) {
        ParcelFileDescriptor pfd = null;
        MediaMetadataRetriever mmr = null;
        VideoInfo videoInfo = new VideoInfo();

        String path = PathUtils.resolveFilePath(uri);
        AppLog.debugWithTag("VideoUtils", "parseVideo:" + uri);
        AppLog.debugWithTag("VideoUtils", "path:" + path);
        boolean isLegacy = AppUtils.isLegacyStorageAccessible(path);
        AppLog.debugWithTag("VideoUtils", "isLegacy:" + isLegacy);
        mediaLog.append(" path:").append(path).append(" isLegacy:").append(isLegacy);

        try {
            mmr = new MediaMetadataRetriever();

            if (path != null && isLegacy) {
                File file = new File(path);
                mediaLog.append(" canRead:").append(file.canRead()).append(" exists:").append(file.exists());
                if (file.exists()) {
                    // uri is set before reading, so it can be filled even when reading the
                    // metadata then fails.
                    videoInfo.uri = uri;
                    mmr.setDataSource(path);
                    readMetadata(mmr, videoInfo);
                }
            } else {
                if (uri != null) {
                    pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                    videoInfo.uri = uri;
                    AppLog.debugWithTag("VideoUtils", "setDataSource()");
                    mmr.setDataSource(pfd.getFileDescriptor());
                    AppLog.debugWithTag("VideoUtils", "setDataSource() done");
                    readMetadata(mmr, videoInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mediaLog.append(" parseVideo:").append(e.getMessage());
        } finally {
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            // Logged before the rotation swap below, so the log shows the stored, unrotated
            // dimensions.
            mediaLog.append(videoInfo.toString());
            AppLog.debugWithTag("VideoUtils", videoInfo.toString());
        }
        // 旋转90度或270度时交换宽高
        if (videoInfo.rotation % 180 != 0) {
            // A 1920x1080 clip tagged 90 thus reports 1080x1920 to isValidVideo and the info
            // dialog.
            float temp = videoInfo.width;
            videoInfo.width = videoInfo.height;
            videoInfo.height = temp;
        }
        return videoInfo;
    }
}
