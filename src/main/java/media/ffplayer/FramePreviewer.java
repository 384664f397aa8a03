/*
 * Drives a frame-by-frame preview of a collage draft on a worker thread. initWithSize sizes the
 * draft, loads clip sources and, when there are any, opens them in the shared PlaybackManager; the
 * player's positions then come back through onPosition and steer the preview, and without sources
 * a CountDownTimer supplies the position instead. run decodes the draft's video parts through a
 * PartGroup and may block on a one-time prompt. It then loops a Looper whose timer ticks seek the
 * decoder, and the decoder's frames return through onFrame to the registered FrameCallback. stop
 * and destroy set a shared volatile flag that the wait, the loop and the frame path all check.
 */
package media.ffplayer;

import android.os.CountDownTimer;
import android.os.Looper;

import app.base2.AppPreferences;
import app.collage.base.BaseCollageActivity;
import app.collage.ui2.R;
import c.h.a.d.media.AudioModel;
import app.editor.overlay2.widget.item.ClipItem;
import app.log.AppLog;
import app.media.util3.ClipSourceBuilder;
import app.galtara.PlaybackListener;
import app.overlay.render.PartGroup;
import app.overlay.render.VideoDecodeService;
import collage.draft.model.CollageDraft;

import com.android.jni.YuvImage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs as a Runnable on its own thread. Fields that other threads read or write are volatile, and
 * the prompt wait uses this object's monitor, which releasePreviewWait and stop also lock.
 */
public class FramePreviewer implements Runnable, VideoDecodeService.FrameCallback, PlaybackListener {
    private static final String TAG = "FFPlayerManager";

    private final BaseCollageActivity host;
    private final CollageDraft encodeParams;
    /**
     * Preview position in microseconds. onPosition writes it when audio drives playback and each
     * timer tick writes it otherwise. Every tick reads it to seek the decoder.
     */
    private volatile long positionUs;
    private PartGroup extractor;
    private CountDownTimer positionTimer;
    private Looper looper;
    private FrameCallback frameCallback;
    private volatile boolean stop = false;
    /**
     * Set in initWithSize when sources were opened in the player. onReset clears it after a player
     * error, so later ticks fall back to their own clock.
     */
    private volatile boolean driveByAudio;
    /**
     * Filled by ClipSourceBuilder.loadClips in initWithSize, and handed to the player both there
     * and in openSources.
     */
    private final List<Object> sources;
    private PlaybackManager playerManager;
    private volatile boolean previewEnabled;
    /**
     * Gate for run's wait. Only updatePreview clears it; releasePreviewWait and stop set it.
     */
    private volatile boolean previewReady;
    /**
     * Preference key made of the four flag values, for example Preview-falsetruefalsefalse.
     * reportPreview stores true under it, so the same combination is not prompted again.
     */
    private volatile String previewFlags;
    private volatile String previewHtml;

    public FramePreviewer(BaseCollageActivity host) {
        this.host = host;
        this.playerManager = host.getPlayerManager();
        // The draft is built once here, and initWithSize and run both read and mutate this same
        // object.
        this.encodeParams = (CollageDraft) host.buildDraft();
        this.sources = new ArrayList<>();
    }

    @Override
    public void onFrame(YuvImage image, long timestampUs, float zoom) {
        // After stop() or destroy(), frames still arriving from the decoder are dropped.
        // frameCallback is also nulled there, so the null check covers the gap between the two
        // writes.
        if (stop) {
            return;
        }

        FrameCallback callback = frameCallback;
        if (null != callback) {
            callback.onFrameAvailable(image, zoom);
        }
    }

    public void initWithSize(int w, int h) throws Exception {
        if (encodeParams == null) {
            throw new Exception("params == null");
        }

        // Rounds each dimension down to a multiple of 16, so 1080x1917 becomes 1072x1904.
        encodeParams.videoWidth = (w / 16) * 16;
        encodeParams.videoHeight = (h / 16) * 16;

        ClipSourceBuilder.loadClips(host, sources, true);

        if (sources.size() > 0) {
            playerManager.setCallback(this);

            // Opens with play false. If the player still holds this same list object, the later
            // openSources call only sets playWhenReady instead of rebuilding the source.
            playerManager.openMedia(sources, encodeParams.playMode, false, encodeParams.isFadeIn, encodeParams.isFadeOut);

            driveByAudio = true;
        } else {
            driveByAudio = false;
        }

        updatePreview();

        AppLog.debugWithTag(TAG, "init() driveByAudio:" + driveByAudio);
    }

    /**
     * Decides whether run must wait for the prompt. It collects the selected overlays and a ready
     * music track, derives the flag conditions, and enables the prompt only when at least one
     * holds and the preference for that flag string is unset. With nothing selected it returns
     * early, and previewEnabled keeps its previous value.
     */
    private void updatePreview() {
        List<ClipItem> overlays = host.getSelectedOverlays(false);
        AudioModel track = host.getMusicTrack();

        List<Object> others = new ArrayList<>();

        if (overlays != null && overlays.size() > 0)
            others.addAll(overlays);

        if (track != null && track.ready)
            others.add(track);

        if (others.size() > 0) {
            int imageCount = encodeParams.imageOverlays != null ? encodeParams.imageOverlays.size() : 0;
            int secondaryCount = encodeParams.opacityOverlays != null ? encodeParams.opacityOverlays.size() : 0;
            boolean isSequence = encodeParams.playMode == 2;

            int videoCount = 0;
            boolean overlapEnabled = false;
            boolean hasMusic = false;

            for (Object middleItem : others) {
                if (middleItem instanceof ClipItem) {
                    videoCount++;
                    overlapEnabled |= ((ClipItem) middleItem).isOverlapEnabled();
                } else if (middleItem instanceof AudioModel)
                    hasMusic = true;
            }

            // Index 0 is always false, so texts[0] is never added. For example, playMode 2 with
            // three clips, one of which enables overlap, sets only index 1.
            boolean[] previewFlagValues = new boolean[]
                    {
                            false,
                            isSequence && videoCount > 1 && overlapEnabled,
                            isSequence && videoCount > 4,
                            !isSequence && hasMusic
                    };

            boolean startEnabled = false;
            StringBuilder flagBuilder = new StringBuilder("Preview-");
            StringBuilder builder = new StringBuilder(host.getString(R.string.got_premium));
            builder.append("<br/><ul>");

            // The array needs at least four entries, because the loop may index up to 3.
            String[] texts = host.getResources().getStringArray(R.array.editLayout);

            for (int i = 0; i < 4; i++) {
                if (previewFlagValues[i]) {
                    builder.append("<li>");
                    builder.append(texts[i]);
                    builder.append("</li>");
                    startEnabled = true;
                }
                flagBuilder.append(previewFlagValues[i]);
            }

            builder.append("</ul>");

            previewFlags = flagBuilder.toString();

            // A stored true means reportPreview already ran for this exact combination.
            boolean done = AppPreferences.getCurrent().getBoolean(previewFlags, false);

            previewEnabled = startEnabled && !done;
            if (previewEnabled)
                previewHtml = builder.toString();

            // run() blocks on this until releasePreviewWait or stop() sets it.
            previewReady = false;
        }
    }

    @Override
    public void run() {
        // With no video parts the thread ends before the executor or the extractor exist.
        if (encodeParams.videoParts == null || encodeParams.videoParts.size() == 0) return;

        final long durationMs;
        final int totalFrames, frameCount;
        long interval;

        ExecutorService executor = Executors.newCachedThreadPool();

        try {
            extractor = new PartGroup(this);

            extractor.init(encodeParams, host);

            extractor.start(executor);

            extractor.decode();

            durationMs = extractor.getDurationMillis();

            totalFrames = extractor.getFrameCount();

            // Caps ticks at 30 per whole second, and the integer division drops the fraction: 2500
            // ms gives 2 s and 60 frames. The cap is at least one, so sub-second drafts still tick.
            frameCount = Math.max(1, (int) ((durationMs / 1000) * 30));

            AppLog.debugWithTag(TAG, "totalFrames:" + totalFrames + " maxFrames:" + frameCount);

            // Spreads the smaller of the decoder's frame count and the cap over the duration. With
            // 2500 ms, 45 frames and a cap of 60, the interval is 2500 / 45 = 55 ms.
            interval = durationMs / Math.min(totalFrames, frameCount);

            AppLog.debugWithTag(TAG, "durationMs:" + durationMs);

            AppLog.debugWithTag(TAG, "interval:" + interval);

            // Prepared before the CountDownTimer is built so that the timer's ticks land on this
            // thread. The looper is kept so destroy() can end Looper.loop().
            Looper.prepare();

            looper = Looper.myLooper();

            // wait until the preview prompt has been handled
            if (previewEnabled) {
                // The 500 ms timeout only rechecks previewReady. releasePreviewWait or stop wakes
                // it sooner through notifyAll on this same monitor.
                synchronized (this) {
                    while (!previewReady) {
                        wait(500);
                    }
                }

                AppLog.debugWithTag(TAG, "Out of synchronized");
            }

            // stop may have been set by stop() while this thread was waiting.
            if (stop) {
                return;
            }

            // The player is touched on the UI thread. This posts the call and does not wait for
            // it.
            if (sources.size() > 0)
                host.runOnUiThread(this::openSources);

            if (stop) {
                return;
            }

            positionTimer = new CountDownTimer(durationMs, interval) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (stop) {
                        AppLog.debugWithTag(TAG, "isStop");
                        positionTimer.cancel();
                        return;
                    }

                    // Elapsed time in microseconds. With 2500 ms in total and 1000 ms left, the
                    // position becomes 1,500,000.
                    if (!driveByAudio) positionUs = (durationMs - millisUntilFinished) * 1000;

                    try {
                        extractor.seekTo(positionUs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    AppLog.debugWithTag(TAG, "onFinish()");
                    // Quitting the loop lets run reach its finally block and release the decoder.
                    if (Looper.myLooper() != null)
                        Looper.myLooper().quit();
                }
            };

            positionTimer.start();

            Looper.loop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppLog.debugWithTag(TAG, "finally");
            // Runs on every exit from the try, including the returns that follow stop.
            extractor.release();
            executor.shutdownNow();
        }
    }

    @Override
    public void onPosition(long position) {
        // PlaybackManager calls this with positions already offset by the selected clip's start.
        // The next tick seeks the decoder there.
        positionUs = position;
    }

    @Override
    public void onReset() {
        // Called from the player's error handler, so later ticks compute positionUs from the
        // timer.
        driveByAudio = false;
    }

    private void openSources() {
        if (playerManager != null) {
            playerManager.openMedia(sources, encodeParams.playMode, true, encodeParams.isFadeIn, encodeParams.isFadeOut);
        }
    }

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    /**
     * Marks the current flag combination as handled, so a later updatePreview with the same flags
     * leaves previewEnabled false.
     */
    public void reportPreview() {
        if (previewFlags != null)
            AppPreferences.getCurrent().putBoolean(previewFlags, true);
    }

    public String getPreviewHtml() {
        return previewHtml;
    }

    public void releasePreviewWait() {
        synchronized (FramePreviewer.this) {
            previewReady = true;
            FramePreviewer.this.notifyAll();
        }
    }

    /**
     * Quitting the looper ends Looper.loop in run. The player is stopped, unhooked from this
     * object and dropped, so openSources finds it null afterwards.
     */
    public void destroy() {
        AppLog.debugWithTag(TAG, "destroy()");

        if (looper != null) {
            looper.quit();
        }

        frameCallback = null;

        stop = true;

        if (playerManager != null) {
            if (playerManager.isPlaying()) {
                playerManager.stopPlayback();
            }

            playerManager.setCallback(null);
            playerManager.stopPlayback();
        }

        playerManager = null;
    }

    public void setFrameCallback(FrameCallback callback) {
        this.frameCallback = callback;
    }

    /**
     * Also releases run if it is blocked on the prompt; run then sees stop and returns.
     */
    public void stop() {
        AppLog.debugWithTag(TAG, "stop()");
        frameCallback = null;
        stop = true;

        if (previewEnabled) {
            synchronized (this) {
                previewReady = true;
                notifyAll();
            }
        }
    }

    public interface FrameCallback {
        void onFrameAvailable(YuvImage image, float zoom);
    }
}
