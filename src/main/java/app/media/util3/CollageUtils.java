/*
 * Collage helpers that grab a video frame into a cached JPEG thumbnail, turn video regions that
 * have audio into audio models, build a bordered frame shape from an encoded layout number, load
 * small rounded thumbnails, place a thumbnail view inside a collage tile, and set up a range
 * slider from a clip's duration and trim points. The methods are static and share no state, so
 * they can be called in any order.
 */
package app.media.util3;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.android.view.RangeSeekBar;
import app.collage.data.template.ListFactory;
import com.app.media.camera.effects.motion.layout.OverlayLayout;
import app.editor.overlay2.widget.item.ClipItem;
import app.log.AppLog;
import app.overlay.OverlayRegion;
import app.progress.shapes.PathShape;
import app.progress.shapes.ShapeDrawer;
import app.util.BitmapIO;
import app.util.BitmapProcessor;
import app.util.FileUtils;
import app.util2.CrashReporter;
import c.h.a.d.media.AudioModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CollageUtils {
    /**
     * Returns the JPEG's absolute path, or an empty string when no frame is grabbed at seekTimeUS
     * or the write fails, so callers must test for the empty result. The index and the current
     * time in the name give different tiles and calls distinct files.
     */
    public static String createVideoThumbnail(Uri inputVideoUri, int index, long seekTimeUS, StringBuilder info) {
        String photoPath = "";
        Bitmap bitmap = MediaProbe.grabFrame(inputVideoUri, seekTimeUS, info);
        String thumbName = "collage_video_thumb_" + index + "-" + System.currentTimeMillis();
        if (bitmap != null) {
            File bitmapFile = FileUtils.getCacheFileKeep(thumbName + ".jpg");
            try {
                BitmapIO.writeBitmap(bitmap, bitmapFile.getAbsolutePath());
                photoPath = bitmapFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return photoPath;
    }

    /**
     * Only parts that are both video and have audio become audio models. A null list gives an
     * empty result.
     */
    public static List<AudioModel> convertParts(List<OverlayRegion> parts, StringBuilder builder) {
        List<AudioModel> audios = new ArrayList<>();
        if (parts != null) {
            for (OverlayRegion part : parts) {
                if (part.isVideo() && part.hasAudio()) {
                    // The probe result is used without a null check, so probeMedia must return a
                    // model here; a null element in parts also throws.
                    AudioModel model = MediaProbe.probeMedia(part.getUri(), builder);
                    // Start and end times are stored in milliseconds, under the "startTimeMs" and
                    // "endTimeMs" keys, so multiplying by 1000 gives microseconds. For example,
                    // 2500 ms becomes 2,500,000 µs.
                    model.startTimeUs = part.getStartTimeMs() * 1000L;
                    model.endTimeUs = part.getEndTimeMs() * 1000L;
                    model.volume = part.getVolume();
                    model.passthrough = part.isRepeat();
                    AppLog.debugWithTag("CollageUtils", model.toString());
                    audios.add(model);
                }
            }
        }
        return audios;
    }

    /**
     * layoutType packs a group and a position as group * 100 + index; for example 203 picks item 3
     * of group 2's collage items. The chosen item must be a ShapeDrawer or the cast throws, and an
     * index past the end of the group's list throws as well.
     */
    public static ShapeDrawer createBorderedFrame(int layoutType, int width, int height, float borderWidth, float borderRadius) {
        int groupIndex = layoutType / 100;
        int index = layoutType % 100;
        ShapeDrawer shape = (ShapeDrawer) ListFactory.createCollageItems(groupIndex).get(index);
        shape.setBorderWidth(borderWidth);
        shape.setBorderRadius(borderRadius);
        shape.setSize(width, height);
        return shape;
    }

    /**
     * A null path gives null. The image is decoded with 300×300 passed to readBitmap, then
     * cropped to a 100 square and given rounded corners.
     */
    public static Bitmap loadThumbnail(String thumbPath) {
        if (thumbPath == null) return null;
        File thumbFile = new File(thumbPath);
        Bitmap bitmap = BitmapIO.readBitmap(Uri.fromFile(thumbFile), 300, 300);
        // Cropping comes before rounding so the radius 10 corners are cut on the final 100 square,
        // not on a larger image whose corners would then be cropped away.
        bitmap = BitmapProcessor.scaleCropSquare(bitmap, 100);
        bitmap = BitmapProcessor.roundCorners(bitmap, 10);
        return bitmap;
    }

    /**
     * Does nothing unless item is attached and thumbView is present; item itself must be non-null.
     * Tile rects from getCellRect are multiplied by the container size, so they are treated as
     * fractions of it. The view's params must be FrameLayout.LayoutParams, and horizontalOffset is
     * added only to the left margin.
     */
    public static void positionOverlayView(View thumbView, ClipItem item,
                                           OverlayLayout layout, int containerW, int containerH, int horizontalOffset,
                                           int thumbW, int thumbH, int tileIndex) {
        if (item.isAttached() && thumbView != null) {
            // Position the view inside the collage tile using a simple left/top update.
            RectF tileBounds = layout.getCellRect(tileIndex);

            int topMargin;
            int leftMargin;

            if (layout instanceof PathShape) {
                // Center the view on the tile, then shift it by the layout's point offset.
                float centerY = tileBounds.top + tileBounds.height() / 2;
                float centerX = tileBounds.left + tileBounds.width() / 2;
                topMargin = (int) (centerY * containerH) - thumbH / 2;
                leftMargin = (int) (centerX * containerW) - thumbW / 2;

                PointF dragOffset = layout.getPoint(tileIndex);
                if (dragOffset != null) {
                    leftMargin = (int) (leftMargin + dragOffset.x * containerW);
                    topMargin = (int) (topMargin + dragOffset.y * containerH);
                }
            } else {
                // A point coordinate of 1 aligns the view to the tile's far edge.
                PointF marginFactor = layout.getPoint(tileIndex);
                if (marginFactor != null && marginFactor.x == 1) {
                    leftMargin = (int) ((tileBounds.left + tileBounds.right) * containerW) - thumbW;
                } else {
                    leftMargin = (int) (tileBounds.left * containerW);
                }

                if (marginFactor != null && marginFactor.y == 1) {
                    topMargin = (int) ((tileBounds.top + tileBounds.bottom) * containerH) - thumbH;
                } else {
                    // Example: tile top 0.1 and bottom 0.4 in a 1000 tall container give (1 - 0.1
                    // - 0.4) * 1000 = 500.
                    topMargin = (int) ((1 - tileBounds.top - tileBounds.bottom) * containerH);
                }
            }

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumbView.getLayoutParams();
            params.leftMargin = horizontalOffset + leftMargin;
            params.topMargin = topMargin;
            thumbView.setLayoutParams(params);
        }
    }

    /**
     * The third range value is 1000 when the duration exceeds 1000, otherwise the duration minus
     * 10: a 600 duration gives 590 and a 1000 duration gives 990. Durations of 10 or less make it
     * non-positive, and the slider is then left untouched. A trim of exactly 0 to 999 is widened
     * to end at 1000. A slider that rejects the values is reported with all four numbers joined by
     * colons.
     */
    public static void applyReverseEffect(RangeSeekBar slider, int videoDuration, int trimStart, int trimEnd) {
        float reversePx = 1000 < videoDuration ? 1000 : videoDuration - 10;
        if (trimStart == 0 && trimEnd == 999) {
            trimEnd = 1000;
        }
        AppLog.debugWithTag("CollageUtils", String.format("reverseMs:%s, durationMs:%s", reversePx, videoDuration));
        if (reversePx > 0 && reversePx <= videoDuration && videoDuration > 0) {
            try {
                slider.setRange(0, videoDuration, reversePx);
                slider.setProgress(trimStart, trimEnd);
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.logMessage(trimStart + ":" + trimEnd + ":" + reversePx + ":" + videoDuration);
                CrashReporter.reportException(e);
            }
        }
    }

    public static void applyReverseEffectOf(RangeSeekBar slider, ClipItem moving) {
        if (moving != null) {
            applyReverseEffect(slider, moving.getDurationMs(), moving.getStartTime(), moving.getEndTime());
        }
    }
}
