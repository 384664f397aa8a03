/*
 * Composes a collage video frame by frame into one YUV image and hands each finished frame to a
 * FrameCallback. init reads the draft and builds the overlays. start turns each region into a
 * decoding or still-image PartTask, runs them on the given executor and waits on a shared latch;
 * finishInit then picks the longest video and the highest frame rate. decode draws the background,
 * the parts and the overlays for every output frame. Calls must go init, start, decode, then
 * release, since frame, tracks and overlays are only set by those steps.
 */
package app.overlay.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;

import app.log.AppLog;
import app.media.util3.CollageUtils;
import app.overlay.OverlayRegion;
import app.part.base.PartTask;
import app.progress.shapes.ShapeDrawer;
import app.util.BitmapIO;
import app.util.BitmapProcessor;
import app.util2.CrashReporter;

import collage.draft.model.CollageDraft;

import c.h.a.d.media.overlay.ImageOverlay;

import com.android.jni.YuvImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class VideoDecodeService {
    /**
     * Diagnostic text appended to across init, start, drawBackground and release, and also handed
     * to BitmapProcessor.processImage.
     */
    private final StringBuilder log = new StringBuilder();
    private final FrameCallback callback;
    /**
     * Working output image, created in decode and reused for every frame; the callback receives
     * this same object each time.
     */
    protected YuvImage frame;
    protected double maxFrameRate;
    /**
     * pixels
     */
    protected int videoWidth;
    protected int videoHeight;
    /**
     * Video part with the largest getDurationUs; it sets the length in play mode 2 and is the only
     * track told to stop looping.
     */
    protected VideoTrackDecoder longestVideo;
    protected CollageDraft config;
    protected List<PartTask> tracks;
    /**
     * True when there are overlays and the draft has space or any GIF overlay; then the background
     * and every part are redrawn on each frame, not only when the active overlay count changes.
     */
    protected boolean forceRefresh;
    private List<BaseOverlay> overlays;
    /**
     * ALPHA_8 mask of the rounded part shapes, built only when borderRadius > 0 and no bordered
     * frame helper exists.
     */
    private Bitmap bitmap;
    private ShapeDrawer layoutHelper;
    /**
     * Copy of the first image background drawn while forceRefresh is set, reused so the image is
     * not reloaded for every frame.
     */
    private YuvImage cachedFrame;
    private List<Future<?>> futures;
    private int bgColor;
    /**
     * Number of overlays active at the last updateOverlays call, kept to detect changes.
     */
    private int overlayCount;
    /**
     * Handed to every part task; start waits on it. init clears it so start makes a fresh one
     * sized to the parts.
     */
    private CountDownLatch latch;
    public VideoDecodeService(FrameCallback callback) {
        this.callback = callback;
        log.append("VideoDecodeService").append(":");
    }

    /**
     * Interrupts unfinished part tasks; a VideoTrackDecoder whose stream has ended sleeps in
     * onFailure until interrupted, so this is what lets it return. Clearing the list makes a
     * second call from release do nothing.
     */
    private void cancelFutures() {
        if (futures != null && futures.size() > 0) {
            for (Future<?> future : futures) {
                if (!future.isDone())
                    future.cancel(true);
            }
            futures.clear();
        }
    }

    /**
     * Runs once every part is ready: picks the longest video and highest frame rate, computes the
     * total length in milliseconds and prepares the rounded-corner mask.
     */
    private void finishInit() {
        longestVideo = null;
        double largestFrameRate = 0;
        int totalDuration = 0;
        for (PartTask part : tracks) {
            if (part instanceof VideoTrackDecoder) {
                VideoTrackDecoder decoder = (VideoTrackDecoder) part;
                if (longestVideo == null || decoder.getDurationUs() > longestVideo.getDurationUs()) {
                    longestVideo = decoder;
                }
                if (largestFrameRate == 0 || decoder.getFrameRate() > largestFrameRate) {
                    largestFrameRate = decoder.getFrameRate();
                }
                // Play mode 1 plays the videos back to back, so the total is the sum, e.g.
                // 3,000,000 us and 2,000,000 us give 5000 ms.
                if (config.playMode == 1)
                    totalDuration += (int) (decoder.getDurationUs() / 1000);
            }
        }
        // A draft with only still images has no VideoTrackDecoder and fails here.
        if (longestVideo == null)
            throw new RuntimeException("longestVps is null");
        // Play mode 2 plays all parts together, so the longest video alone sets the length; any
        // other mode leaves totalDuration at 0.
        if (config.playMode == 2)
            totalDuration = (int) (longestVideo.getDurationUs() / 1000);
        //避免出现0或者Na的情况,上面做了判断longestVps不为空
        maxFrameRate = largestFrameRate != 0 && !Double.isNaN(largestFrameRate) ? largestFrameRate : 30;
        // Only the longest video is stopped from looping at its end; shorter looping videos in
        // play mode 2 can still restart while it plays.
        longestVideo.stop();
        AppLog.debugWithTag("VideoDecodeService", " largestFrameRate:" + maxFrameRate);

        // The mask starts fully transparent, because SRC mode with alpha 0 replaces every pixel
        // instead of blending; each part then draws its rounded shape into it.
        if (layoutHelper == null && config.borderRadius > 0) {
            bitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ALPHA_8);
            bitmap.setHasAlpha(true);
            Canvas canvas = new Canvas(bitmap);
            Paint mPaint = new Paint();
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAlpha(0);
            canvas.drawPaint(mPaint);


            for (PartTask partTask : tracks) {
                partTask.drawRounded(canvas, mPaint, bitmap);
            }
        }

        // GIF overlays receive the total length in milliseconds through setFrameRate.
        if (overlays != null) {
            for (BaseOverlay overlay : overlays) {
                if (overlay instanceof GifOverlay)
                    ((GifOverlay) overlay).setFrameRate(totalDuration);
            }
        }
    }

    /**
     * @param vf     Video Frame
     */
    protected void renderAt(long timeUs, YuvImage vf) throws InterruptedException {
        // Parts draw into vf in list order, so later parts draw after earlier ones.
        for (PartTask part : tracks)
            part.renderFrame(timeUs, vf);
    }

    /**
     * Whole frames per second plus one, e.g. 29.97 fps gives 30; maxFrameRate is only set once
     * start has finished.
     */
    public int getTotalFrames() {
        return (int) maxFrameRate + 1;
    }

    /**
     * Copies the draft into fields and builds the overlays; throws if the draft has no parts. Must
     * run before start, which relies on config and the sorted part list.
     */
    public void init(CollageDraft config, Context context) throws Exception {
        this.config = config;
        videoWidth = config.videoWidth;
        videoHeight = config.videoHeight;
        AppLog.debugWithTag("VideoDecodeService", "pVideoWidth:" + videoWidth + " pVideoHeight:" + videoHeight);
        if (config.videoParts == null || config.videoParts.size() == 0) {
            throw new RuntimeException("There is no video or photo detected.");
        } else {
            log.append(" numOfParts:").append(config.videoParts.size());
        }
        // Sorts the draft's own list in place, before the audio merger walks it alongside start.
        // start's ranks follow this order, starting at 1.
        Collections.sort(config.videoParts);

        // Only background type 1 sets bgColor; otherwise it keeps its old value, 0 on a new
        // instance, which drawBackground's default branch fills with.
        if (config.bgType == 1) {
            bgColor = config.bgValue;
        }
        int layoutIndex = config.layoutIndex;

        // Collage type 3 gets a bordered frame helper, which every part receives and which also
        // suppresses the separate rounded mask in finishInit.
        if (config.collageType == 3) {
            layoutHelper = CollageUtils.createBorderedFrame(layoutIndex, videoWidth, videoHeight, config.borderWidth, config.borderRadius);
        }

        log.append(" layoutIndex:").append(layoutIndex).append(" borderRadius:").append(config.borderRadius);

        // Overlays are drawn in the order added: image, then opacity, then GIF overlays.
        overlays = new ArrayList<>();
        overlayCount = 0;

        if (config.imageOverlays != null) {
            for (ImageOverlay os : config.imageOverlays) {
                BaseOverlay overlay = new BaseOverlay(os);
                overlay.updateLayout(videoWidth, videoHeight, context);
                overlays.add(overlay);
            }
        }
        if (config.opacityOverlays != null) {
            for (ImageOverlay os : config.opacityOverlays) {
                BaseOverlay overlay = new BaseOverlay(os);
                overlay.updateLayout(videoWidth, videoHeight, context);
                overlays.add(overlay);
            }
        }
        boolean isGif = false;
        if (config.gifOverlays != null) {
            for (ImageOverlay os : config.gifOverlays) {
                isGif = true;
                GifOverlay overlay = new GifOverlay(os);
                overlay.updateLayout(videoWidth, videoHeight, context);
                overlays.add(overlay);
            }
        }

        forceRefresh = overlays.size() > 0 && (config.hasSpace || isGif);

        // Cleared so start creates a latch sized to the parts, unless resetLatch is called in
        // between.
        latch = null;
    }

    /**
     * Counts the overlays active at progress and returns true only when that count differs from
     * the previous call; only the count is compared, so one overlay ending while another begins in
     * the same frame returns false.
     */
    protected boolean updateOverlays(float progress) {
        if (overlays == null || overlays.isEmpty())
            return false;
        int cnt = 0;
        for (BaseOverlay overlay : overlays) {
            if (overlay.isActive(progress))
                cnt++;
        }
        if (cnt != overlayCount) {
            AppLog.debugWithTag("VideoDecodeService", "isOverlayChanged true");
            overlayCount = cnt;
            return true;
        }

        return false;
    }

    /**
     * Blocks for up to two minutes on the latch before finishInit; on timeout it throws
     * TimeoutException while the submitted tasks keep running.
     */
    public void start(ExecutorService executor) throws Exception {
        if (latch == null)
            latch = new CountDownLatch(config.videoParts.size());

        int rank = 1;
        tracks = new ArrayList<>();
        for (OverlayRegion vps : config.videoParts) {
            PartTask part;
            // Video regions become VideoTrackDecoder with the draft's play mode; all others become
            // BitmapPartTask.
            if (vps.isVideo()) {
                part = new VideoTrackDecoder(rank++, latch, layoutHelper, vps, config.playMode, videoWidth, videoHeight, config.borderRadius);
            } else {
                part = new BitmapPartTask(rank++, latch, layoutHelper, vps, videoWidth, videoHeight, config.borderRadius);
            }

            tracks.add(part);
        }

        futures = new ArrayList<>();
        for (PartTask part : tracks) {
            futures.add(executor.submit(part));
        }

        log.append(" pBgType:").append(config.bgType);
        log.append(" paramBGColor:").append(bgColor);
        log.append(" playMode:").append(config.playMode);
        AppLog.debugWithTag("VideoDecodeService", "playMode:" + config.playMode);

        if (!latch.await(2, TimeUnit.MINUTES)) {
            throw new TimeoutException("Wait too long to init.");
        } else {
            AppLog.debugWithTag("VideoDecodeService", "wait for all done.");
        }

        finishInit();

    }

    /**
     * Replaces the latch with one counting the parts plus one; if called between init and start,
     * start then also waits for one extra countdown from whoever holds the returned latch.
     */
    public CountDownLatch resetLatch() {
        return latch = new CountDownLatch(config.videoParts.size() + 1);
    }

    /**
     * Only appends each part's state to its log; nothing is freed here.
     */
    public void releaseTracks() {
        if (tracks == null)
            return;
        for (PartTask part : tracks) {
            part.logState();
        }
    }

    /**
     * Reads callback into a local before the null check and the call.
     */
    protected void notifyCallback(long timeUs, float progress) {
        final FrameCallback cb = callback;
        if (cb != null) {
            cb.onFrame(frame, timeUs, progress);
        }
    }

    /**
     * Types 2 and 3 load an image scaled to the video size; every other type fills bgColor.
     */
    protected void drawBackground() {
        switch (config.bgType) {
            default:
                frame.fillColor(bgColor);
                break;
            case 2:
            case 3:
                try {
                    // With forceRefresh this runs on every frame, so after the first load the
                    // cached copy is reused.
                    if (forceRefresh && cachedFrame != null) {
                        YuvImage.copyYuv(cachedFrame, frame);
                    } else {
                        Bitmap bg;
                        // Paths containing /gradientbg are decoded directly; other paths go
                        // through processImage, with type 3 passed as its flag.
                        if (config.bgPath.contains("/gradientbg")) {
                            bg = BitmapIO.readBitmap(Uri.parse(config.bgPath), videoWidth, videoHeight);
                        } else
                            bg = BitmapProcessor.processImage(videoWidth, videoHeight, config.bgPath, config.bgType == 3, log);

                        // A null bitmap leaves frame as it was; the temporary YUV copy is released
                        // right after copying.
                        if (bg != null) {
                            YuvImage img = YuvImage.fromBitmap(bg);
                            YuvImage.copyAll(img, frame);
                            img.release();
                        }

                        if (forceRefresh && cachedFrame == null) {
                            cachedFrame = frame.copy();
                        }
                    }
                } catch (Exception e) {
                    // Failures are reported and swallowed, so rendering continues over whatever
                    // frame already holds.
                    e.printStackTrace();
                    CrashReporter.reportException(e);
                }
                break;
        }
    }

    /**
     * Each overlay decides from progress whether it draws.
     */
    protected void drawOverlays(YuvImage frame, float progress) {
        for (BaseOverlay overlay : overlays) {
            overlay.drawOverlay(frame, progress);
        }
    }

    /**
     * Renders the whole output on the calling thread; when done, any part task still running is
     * interrupted.
     */
    public void decode() throws InterruptedException {
        frame = YuvImage.create(videoWidth, videoHeight);
        // The background is drawn once before the parts take frame as their buffer.
        drawBackground();

        for (PartTask part : tracks) {
            part.updateBuffer(frame);
        }

        if (config.playMode == 2) {
            decodeByTime();
        } else if (config.playMode == 1) {
            decodeByPart();
        }

        cancelFutures();
    }

    /**
     * Renders all parts together over the duration of the longest video.
     */
    private void decodeByTime() throws InterruptedException {
        // Frame count is whole fps times seconds, truncated: 29.97 fps over 5,000,000 us gives 29
        // * 5 = 145, and the loop runs i from 0 to 145, 146 frames, with progress i / 145.
        long durationUs = longestVideo.getDurationUs();
        int totalFrames = (int) ((int) maxFrameRate * (double) (1.0f * durationUs * 1.0f / 1000000));
        AppLog.debugWithTag("VideoDecodeService", "mainDuration:" + durationUs + " totalFrames:" + totalFrames + " largestFrameRate:" + maxFrameRate);

        float progress;
        for (int i = 0; i <= totalFrames; i++) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            } else {
                progress = 1.0f * i / totalFrames;
            }

            boolean isOverlayChanged = updateOverlays(progress);

            // Without an overlay change or forceRefresh the background is not redrawn and parts
            // paint over the previous frame.
            if (isOverlayChanged || forceRefresh)
                drawBackground();
            // dirty tells each part whether it must repaint even when its own image has not
            // advanced.
            for (PartTask part : tracks)
                part.setDirty(isOverlayChanged || forceRefresh);

            // Maps progress back onto the longest video, e.g. progress 0.5 of 5,000,000 us asks
            // for 2,500,000 us.
            long timeUs = (long) (progress * durationUs);

            renderAt(timeUs, frame);

            drawOverlays(frame, progress);

            // The callback gets the main duration, not timeUs, together with progress.
            notifyCallback(durationUs, progress);
        }
    }

    /**
     * Renders the video parts one after another.
     */
    private void decodeByPart() throws InterruptedException {
        long totalUs = 0;
        // One pass at time 0 so every part paints its first frame before any video advances.
        renderAt(0, frame);

        // Sum of all video durations; still images add nothing.
        for (PartTask part : tracks) {
            if (part instanceof VideoTrackDecoder)
                totalUs += ((VideoTrackDecoder) part).getDurationUs();
        }

        float start = 0.0f;
        float end;
        float progress;
        // Example at 30 fps with videos of 2,000,000 us and 3,000,000 us: totalUs is 5,000,000,
        // the first gets 60 steps over progress 0 to 0.4, the second 90 steps over 0.4 to 1.0.
        int totalFrames = (int) maxFrameRate;
        long durationUs;
        for (PartTask part : tracks) {
            if (part instanceof VideoTrackDecoder) {
                VideoTrackDecoder vps = (VideoTrackDecoder) part;

                durationUs = vps.getDurationUs();
                double duration = 1.0 * durationUs;
                int frameSize = (int) (totalFrames * (duration / 1000000));
                float durationRate = (float) (duration / totalUs);

                end = start + durationRate;

                for (int i = 0; i <= frameSize; i++) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    } else {
                        // progress is first local to this video, then scaled into its share of the
                        // whole.
                        progress = 1.0f * i / frameSize;
                        progress = progress * durationRate + start;
                    }

                    boolean isOverlayChanged = updateOverlays(progress);

                    if (isOverlayChanged || forceRefresh)
                        drawBackground();

                    for (PartTask track : tracks) {
                        track.setDirty(isOverlayChanged || forceRefresh);

                        // Other tracks are asked for time -1, which is below their last timestamp,
                        // so a VideoTrackDecoder takes no new frame and only repaints its last one
                        // when buffered or dirty.
                        if (track != part)
                            track.renderFrame(-1, frame);
                        else
                            //seek to frame.
                            part.renderFrame((long) ((double) (1.0f * i / frameSize) * durationUs), frame);
                    }

                    drawOverlays(frame, progress);

                    notifyCallback(totalUs, progress);
                }

                // The next video's progress range begins where this one ended.
                start = end;
            }
        }
    }

    /**
     * Frees the mask, overlays, frame and cached background and interrupts running tasks; any
     * throwable goes to the diagnostic text instead of being rethrown.
     */
    public void release() {
        try {
            if (bitmap != null)
                bitmap.recycle();

            if (overlays != null) {
                for (BaseOverlay overlay : overlays) {
                    overlay.release();
                }
            }

            cancelFutures();

            if (frame != null)
                frame.release();

            if (cachedFrame != null)
                cachedFrame.release();

        } catch (Throwable e) {
            e.printStackTrace();
            log.append("release()");
            log.append(e.getMessage());

        }
    }

    /**
     * Receives each finished frame; the same YuvImage object is passed every time and is
     * overwritten by the next frame.
     */
    public interface FrameCallback {
        void onFrame(YuvImage frame, long timeUs, float progress);
    }

}
