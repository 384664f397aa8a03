/*
 * Wraps one ExoPlayer that plays either a single overlay clip onto a GL-backed surface, a music
 * track with audio only, or a whole list of clips and music built by ClipSourceBuilder. Buttons
 * placed over the GL view map back to their clips, so a tap toggles that clip, and their
 * backgrounds mark the playing one. For list playback the audio renderer reports positions to
 * onPosition, which applies fade-in and fade-out volume and forwards the offset position to the
 * PlaybackListener. Surface-texture frames are queued to the GL thread, and they also drive
 * end-time checks and progress reports to the PlaybackStateListener.
 */
package media.ffplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.app.media.camera.effects.motion.layout.OverlayLayout;
import app.collage.gl.BaseEditorGLSV;
import app.collage.gl.overlay.AnimatedImageOverlay;
import app.collage.ui2.ButtonDrawables;
import c.h.a.d.media.AudioModel;
import c.h.a.d.r.oes.ExternalTextureFilter;
import app.editor.overlay2.widget.item.ClipItem;
import app.editor.overlay2.preview.GlPreviewView;
import app.gl.shader.OpenGLUtils;
import app.log.AppLog;
import app.render.ui.TransformImageView;
import app.media.util3.ClipSourceBuilder;
import app.media.util3.CollageUtils;
import app.galtara.GaltaRaRenderer;
import app.galtara.GaltaRaTrackSelector;
import app.galtara.MultiTrackRenderersFactory;
import app.util.PathUtils;
import app.util2.CrashReporter;

import androidx.collection.ArrayMap;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One player serves three kinds of currentItem: a single ClipItem overlay, an AudioModel track, or
 * the List passed to openMedia; it is null when idle. onCreate must run before any other use,
 * because it builds the player and the button map. onSurfaceCreated must run before video output,
 * since it creates the surface.
 */
public class PlaybackManager implements AnimatedImageOverlay.RenderListener, GaltaRaRenderer.PositionListener, LifecycleObserver {
    private static final String TAG = "PlayerManager";

    private final Context context;
    private SimpleExoPlayer exoPlayer;
    private GaltaRaTrackSelector trackSelector;
    private MultiTrackRenderersFactory audioSink;
    /**
     * Set when one item replaces another. onRendered then skips one texture init for the new item
     * and clears the flag.
     */
    private boolean seekPending;
    private Object currentItem;
    private Surface surface;
    private boolean fadeIn, fadeOut;
    /**
     * openMedia sets the offset and the total, and derives the fade length from the total;
     * onPosition uses all three.
     */
    private long startOffsetUs, totalDurationUs, fadeDurationUs;
    /**
     * Fade multiplier from 0 to 1, applied to list channel volumes in updateVolume. Reset to 1 by
     * each openMedia.
     */
    private float volumeScale;
    private PlaybackStateListener listener;
    private app.galtara.PlaybackListener callback;
    /**
     * Created in onCreate and keyed by clip, so clicks, background updates and layout can each
     * find the other side of the pair.
     */
    private ArrayMap<ClipItem, View> overlayButtons;
    private final StringBuilder textBuilder;
    private SurfaceTexture surfaceTexture;
    private ExternalTextureFilter textureRenderer;
    private GlPreviewView glView;
    /**
     * Taken from the last icon sized in addOverlayButtons, and reused by layoutOverlays for every
     * button.
     */
    private int buttonWidth;
    private int buttonHeight;

    /**
     * Finds the tapped button's clip by identity scan. A tap on the playing clip stops it; any
     * other tap plays that clip with video.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClipItem clip = null;

            for (Map.Entry<ClipItem, View> entry : overlayButtons.entrySet()) {
                if (entry.getValue() == v) {
                    clip = entry.getKey();
                    break;
                }
            }

            if (currentItem == clip && exoPlayer.isPlaying()) {
                stopPlayback();
            } else {
                playItem(clip, true);
            }
        }
    };

    public PlaybackManager(Context context) {
        this.context = context;
        this.textBuilder = new StringBuilder();
    }

    /**
     * Resets every button to the normal drawable, then marks the current item's button as selected
     * only when selectedPlay is true. When a list or a track is current, no button matches.
     */
    private void updateButtonBackgrounds(boolean selectedPlay) {
        for (View v : overlayButtons.values()) {
            v.setBackground(context.getResources().getDrawable(ButtonDrawables.normal));
        }

        if (currentItem == null || !selectedPlay)
            return;

        View v = overlayButtons.get(currentItem);
        if (v != null) {
            v.setBackground(context.getResources().getDrawable(ButtonDrawables.selected));
        }
    }

    /**
     * Copies the clip's geometry into the external-texture filter. It does nothing unless a
     * ClipItem is current and onSurfaceCreated has built the filter; requestOverlayUpdate runs it
     * on the GL thread.
     */
    private void applyOverlayState() {
        if (currentItem != null && textureRenderer != null && currentItem instanceof ClipItem) {
            final ClipItem clip = (ClipItem) currentItem;

            final ExternalTextureFilter image = this.textureRenderer;

            image.setImageHeight(clip.getImageHeight());
            image.setImageWidth(clip.getImageWidth());

            image.setTranslateX(clip.getTranslateX());
            image.setTranslateY(clip.getTranslateY());

            image.setFrameHeight(clip.getFrameHeight());
            image.setFrameWidth(clip.getFrameWidth());

            image.setOriginalHeight(clip.getOriginalHeight());
            image.setOriginalWidth(clip.getOriginalWidth());

            image.setZoomScale(clip.getZoomScale());
            image.setScaleY(clip.getScaleY());
            image.setScaleX(clip.getScaleX());
            image.setRotationDegrees(clip.getRotationDegrees());
        }
    }

    /**
     * currentItem is assigned before any check. A null item clears it, and a missing player or URI
     * leaves the new item current with no prepared source.
     */
    private void openItem(ClipItem item, boolean withVideo) {
        currentItem = item;

        if (currentItem == null) {
            return;
        }

        ((AnimatedImageOverlay) item).setRenderListener(PlaybackManager.this);

        Uri uri = item.getUri();

        int seekMs = item.getStartTime();

        float volume = item.getVolume();

        if (exoPlayer == null || uri == null) {
            return;
        }

        applyOverlayState();

        prepareSource(uri, volume, seekMs, withVideo);
    }

    /**
     * Builds a progressive source from the item's file URI, routes video to the surface or
     * detaches it, and sets a single clock and the given volume before prepare.
     */
    private void prepareSource(Uri uri, float volume, int seekMs, boolean withVideo) {
        ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(
                new DefaultDataSourceFactory(context, Util.getUserAgent(context, "")))
                .createMediaSource(PathUtils.convertToFileUri(uri));

        if (withVideo) {
            trackSelector.setAudioOnly(false);
            exoPlayer.setVideoSurface(surface);
        } else {
            trackSelector.setAudioOnly(true);
            exoPlayer.setVideoSurface(null);
        }

        // A nonzero start is applied as a seek in window 0 before prepare, and prepare is then
        // told not to reset the position. A zero start lets prepare reset to the beginning.
        boolean seekTo = seekMs != 0;

        if (seekTo)
            exoPlayer.seekTo(0, seekMs);
        audioSink.setClockIndex(0);
        audioSink.setVolume(volume);

        exoPlayer.prepare(audioSource, !seekTo, false);
    }

    /**
     * Starts list playback. Passing the same list object again only toggles playWhenReady, while a
     * different list replaces the current item. playMode 2 builds a merged source whose primary
     * clock index comes back from the builder; other modes use clock 0. The builders fill volumes,
     * and the audio sink takes them before prepare.
     */
    public void openMedia(final List<Object> items, int playMode, boolean play, boolean fadeIn, boolean fadeOut) {
        if (items.size() == 0) {
            return;
        }

        if (currentItem == items) {
            if (exoPlayer.getPlayWhenReady()) {
                stopPlayback();
            } else {
                exoPlayer.setPlayWhenReady(true);
            }
            return;
        } else if (currentItem != null) {
            stopPlayback();
        }

        MediaSource mediaSource;
        List<Float> volumes = new ArrayList<>();

        boolean merged = playMode == 2;

        ClipItem selected = ClipSourceBuilder.findSelectedClip(items);

        if (selected != null) {
            // Zero when no clip is selected. onPosition subtracts it, so reported positions are
            // relative to the selected clip.
            startOffsetUs = selected.getStartTime() * 1000L;
        } else {
            startOffsetUs = 0;
        }

        int primaryClock;

        if (merged) {
            Object[] srcInfo = ClipSourceBuilder.buildMergedSource(context, items, volumes);
            mediaSource = (MediaSource) srcInfo[0];
            primaryClock = (Integer) srcInfo[1];
            totalDurationUs = (Long) srcInfo[2];
        } else {
            primaryClock = 0;
            Object[] info = ClipSourceBuilder.buildVideoSource(context, items, volumes);
            mediaSource = (MediaSource) info[0];
            totalDurationUs = (Long) info[1];
        }

        // The fade lasts a tenth of the total, capped at 2 s: a total of 8,000,000 us gives
        // 800,000 us, and 30 s gives 2,000,000 us.
        fadeDurationUs = Math.min(2000000L, (long) (totalDurationUs * 0.1));

        // currentItem is only assigned below, so a failed build ends with nothing current.
        if (mediaSource == null) {
            AppLog.debugWithTag(TAG, "mediaSource==null");
            stopPlayback();
            return;
        }

        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
        volumeScale = 1.0f;

        currentItem = items;
        trackSelector.setAudioOnly(true);
        audioSink.setChannelVolumes(volumes, merged, 1.0f);
        audioSink.setClockIndex(primaryClock);
        // Routes the renderer's positions to onPosition for fades and for the forwarded callback.
        audioSink.setPositionListener(this);

        exoPlayer.prepare(mediaSource);
        exoPlayer.setPlayWhenReady(play);

        if (listener != null)
            listener.onItemChanged(items, true);

        AppLog.debugWithTag(TAG, "startTimeUs:" + startOffsetUs + " totalTimeUs:" + totalDurationUs);
    }

    /**
     * Shows the clip at seekMs. When idle, it opens the clip paused. When another item is current,
     * it stops that item, sets seekPending and opens this one. When this clip is already current,
     * it seeks and stops it if it was playing, which also clears currentItem.
     */
    public void seekOverlay(ClipItem item, int seekMs) {
        AppLog.debugWithTag(TAG, "seek():" + seekMs);

        if (currentItem == null) {
            openItem(item, true);

            currentItem = item;

            exoPlayer.setPlayWhenReady(false);
            exoPlayer.seekTo(seekMs);

            updateButtonBackgrounds(false);
        } else if (item != currentItem) {
            stopPlayback();

            seekPending = true;

            openItem(item, true);
            exoPlayer.seekTo(seekMs);
        } else {
            exoPlayer.seekTo(seekMs);

            if (exoPlayer.getPlayWhenReady()) {
                stopPlayback();
            }
        }
    }

    public void setCallback(app.galtara.PlaybackListener callback) {
        this.callback = callback;
    }

    public void setListener(PlaybackStateListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the previous buttons from rootView and adds one for each overlay whose button is
     * visible, then positions them all. Map entries are replaced per clip by put.
     */
    public void addOverlayButtons(ViewGroup rootView, int surfaceHeight) {
        if (glView == null || glView.getOverlays() == null) {
            return;
        }

        List<TransformImageView> overlays = glView.getOverlays();

        ImageButton button;

        for (Map.Entry<ClipItem, View> entry : overlayButtons.entrySet()) {
            rootView.removeView(entry.getValue());
        }

        for (int i = 0; i < overlays.size(); i++) {
            final ClipItem item = (ClipItem) overlays.get(i);

            if (!item.isButtonVisible())
                continue;

            button = new ImageButton(context);
            button.setOnClickListener(buttonClickListener);

            final Drawable icon;

            if (currentItem == item) {
                icon = context.getResources().getDrawable(ButtonDrawables.selected);
            } else {
                icon = context.getResources().getDrawable(ButtonDrawables.normal);
            }

            // Buttons are 1.5 times the icon size, so a 48x48 icon gives a 72x72 button.
            buttonWidth = (int) (icon.getIntrinsicWidth() * 1.5);
            buttonHeight = (int) (icon.getIntrinsicHeight() * 1.5);

            button.setBackground(icon);

            rootView.addView(button);

            // Layout params exist only after addView, so they are read after the button is added.
            ViewGroup.LayoutParams params = button.getLayoutParams();

            params.width = buttonWidth;
            params.height = buttonHeight;

            overlayButtons.put(item, button);
        }

        layoutOverlays(surfaceHeight);
    }

    /**
     * The player is reset only while playWhenReady is set; a paused player keeps its source. The
     * listener is told even when currentItem is already null, and the render listener is detached
     * before the item is cleared.
     */
    public void stopPlayback() {
        AppLog.debugWithTag(TAG, "stop()");

        if (exoPlayer != null) {
            if (exoPlayer.getPlayWhenReady()) {
                exoPlayer.stop(true);
                exoPlayer.setPlayWhenReady(false);
            }

            if (listener != null)
                listener.onItemChanged(currentItem, false);

            if (currentItem != null && currentItem instanceof AnimatedImageOverlay) {
                ((AnimatedImageOverlay) currentItem).setRenderListener(null);
            }

            currentItem = null;

            updateButtonBackgrounds(false);
        }
    }

    /**
     * The cast requires glView to be a BaseEditorGLSV, whose queueEvent runs applyOverlayState on
     * the GL thread where the filter lives.
     */
    public void requestOverlayUpdate() {
        if (exoPlayer == null || currentItem == null || textureRenderer == null)
            return;

        ((BaseEditorGLSV) glView).queueEvent(PlaybackManager.this::applyOverlayState);
    }

    /**
     * Frame listener of surfaceTexture. updateTexImage must run on the GL thread that owns the
     * texture, so it is queued before a render is requested. Each frame also serves as a playback
     * tick that stops a clip or track past its end and reports progress while playing.
     */
    public void onFrameAvailable(final SurfaceTexture surfaceTexture) {
        if (glView != null && surfaceTexture != null) {
            ((BaseEditorGLSV) glView).queueEvent(() -> {
                try {
                    surfaceTexture.updateTexImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            glView.requestRender();
        }

        if (currentItem != null && exoPlayer != null) {
            long position = exoPlayer.getCurrentPosition();

            if (currentItem instanceof AudioModel) {
                // endTimeUs is in microseconds and the position is in milliseconds: a track ending
                // at 5,000,000 us stops once the position passes 5000 ms.
                if (position > ((AudioModel) currentItem).endTimeUs / 1000)
                    stopPlayback();
            } else if (currentItem instanceof ClipItem) {
                if (position > ((ClipItem) currentItem).getEndTime())
                    stopPlayback();
            }
        }

        if (listener != null && isPlaying()) {
            listener.onProgress(currentItem, exoPlayer.getCurrentPosition());
        }
    }

    /**
     * For a list, rebuilds channel volumes in item order: each audible clip, with muted clips at
     * 0, and then the music track last if it is ready and not cancelled. volumeScale is passed so
     * fades apply. Single items get one volume with no scaling.
     */
    public void updateVolume() {
        if (currentItem == null || exoPlayer == null)
            return;

        if (currentItem instanceof List) {
            List<Object> items = (List<Object>) currentItem;
            List<Float> volumes = new ArrayList<>();
            AudioModel track = null;

            for (Object item : items) {
                if (item instanceof ClipItem) {
                    ClipItem clipItem = (ClipItem) item;

                    if (clipItem.isAudible()) {
                        float volume = clipItem.isMuted() ? 0 : clipItem.getVolume();
                        volumes.add(volume);
                    }
                } else if (item instanceof AudioModel)
                    track = (AudioModel) item;
            }

            if (track != null && track.ready && !track.cancelled)
                volumes.add(track.volume);

            audioSink.setChannelVolumes(volumes, true, volumeScale);
        } else if (currentItem instanceof AudioModel) {
            audioSink.setVolume(((AudioModel) currentItem).volume);
        } else if (currentItem instanceof ClipItem) {
            audioSink.setVolume(((ClipItem) currentItem).getVolume());
        }
    }

    /**
     * Builds the player from the custom renderers factory and track selector. Both are kept
     * because later calls switch audio-only mode, the clock index and volumes on them.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        AppLog.debugWithTag(TAG, "onCreate: ");

        overlayButtons = new ArrayMap<>();

        trackSelector = new GaltaRaTrackSelector();
        audioSink = new MultiTrackRenderersFactory(context);

        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(context, audioSink);
        builder.setTrackSelector(trackSelector);
        exoPlayer = builder.build();
        exoPlayer.addListener(new Player.EventListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                AppLog.debugWithTag(TAG, "onPlayerStateChanged() playbackState:" + playbackState);
                // 4: playback ended
                if (playbackState == 4) {
                    // Ending clears the current item and the button highlight the same way a
                    // manual stop does.
                    stopPlayback();
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                error.printStackTrace();

                Toast toast = Toast.makeText(context, "Error to play audio/video.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // When the callback is a FramePreviewer, this makes its ticks stop following
                // player positions.
                if (callback != null)
                    callback.onReset();
            }
        });
    }

    /**
     * Releases the player before the surface it renders into, and the surface before its
     * SurfaceTexture.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        AppLog.debugWithTag(TAG, "onDestroy: ");

        if (exoPlayer != null) {
            exoPlayer.setVideoSurface(null);
            exoPlayer.release();
            exoPlayer = null;
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        AppLog.debugWithTag(TAG, "onStop: ");

        stopPlayback();
    }

    /**
     * Only the current overlay counts. While seekPending is set, the first render after a switch
     * is skipped; otherwise the texture transform is copied into the filter and the filter is
     * reinitialised.
     */
    public void onRendered(AnimatedImageOverlay overlay) {
        if (overlay == currentItem) {
            if (!seekPending) {
                surfaceTexture.getTransformMatrix(textureRenderer.getStMatrix());
                textureRenderer.onInit();
            } else
                seekPending = false;
        }
    }

    @Override
    public void onPosition(long position) {
        // Position relative to the selected clip's start: a renderer position of 3,500,000 us with
        // a 1,000,000 us offset gives 2,500,000.
        long adjusted = position - startOffsetUs;
        boolean useFade = fadeIn || fadeOut;

        // fade in over the first fadeDurationUs, fade out over the last
        if (useFade) {
            volumeScale = 1.0f;

            // With a 20 s total the fade lasts 2 s. At 0.5 s fade-in gives 0.25, at 19 s fade-out
            // gives (20 - 19) / 2 = 0.5, and between the two the scale stays 1. Within the first
            // window, fade-out is not checked.
            if (adjusted <= fadeDurationUs) {
                if (fadeIn)
                    volumeScale = (1.0f * adjusted) / fadeDurationUs;
            } else if (adjusted >= (totalDurationUs - fadeDurationUs) && fadeOut) {
                volumeScale = (1.0f * (totalDurationUs - adjusted)) / fadeDurationUs;
            }

            // Rebuilds all channel volumes with the new scale on every reported position.
            updateVolume();
        }

        if (callback != null)
            callback.onPosition(adjusted);
    }

    @Override
    public void onRender() {
        requestOverlayUpdate();
    }

    public Object getCurrentItem() {
        return currentItem;
    }

    /**
     * Reports the play intention rather than actual output, and returns false once the player has
     * been released.
     */
    public boolean isPlaying() {
        return exoPlayer != null && exoPlayer.getPlayWhenReady();
    }

    /**
     * Positions each overlay's button from the GL view's layout and size, the surface height, the
     * shared button size and the overlay's index.
     */
    public void layoutOverlays(int surfaceHeight) {
        OverlayLayout layout = glView.getLayout();

        List<TransformImageView> overlays = glView.getOverlays();

        for (int index = 0; index < overlays.size(); index++) {
            final ClipItem clip = (ClipItem) overlays.get(index);
            final View button = overlayButtons.get(clip);
            final int width = glView.getWidth();
            final int height = glView.getHeight();

            CollageUtils.positionOverlayView(button, clip, layout, width, height, surfaceHeight, buttonWidth, buttonHeight, index);
        }
    }

    /**
     * Creates the OES texture and wraps it in a SurfaceTexture whose frames call onFrameAvailable,
     * then builds the filter that draws it. The Surface over it is what prepareSource hands to the
     * player. It makes GL calls directly, so it needs a current GL context.
     */
    public void onSurfaceCreated(GlPreviewView glView) {
        AppLog.debugWithTag(TAG, "onSurfaceCreated()");

        this.glView = glView;

        int overlayTexture = OpenGLUtils.createOesTexture(this.textBuilder);

        surfaceTexture = new SurfaceTexture(overlayTexture);
        surfaceTexture.setOnFrameAvailableListener(PlaybackManager.this::onFrameAvailable);

        textureRenderer = new ExternalTextureFilter();
        textureRenderer.initGl();

        surface = new Surface(surfaceTexture);
    }

    /**
     * Plays a track audio-only from its start time, converted from microseconds to whole
     * milliseconds, with fades off. A failure in prepare skips setting currentItem and notifying
     * the listener.
     */
    public void playAudio(AudioModel track) {
        if (track == null)
            return;

        if (currentItem != null && isPlaying())
            stopPlayback();

        fadeIn = false;
        fadeOut = false;

        try {
            prepareSource(track.uri, track.volume, (int) (track.startTimeUs / 1000), false/*audio only*/);
            exoPlayer.setPlayWhenReady(true);

            currentItem = track;

            if (listener != null)
                listener.onItemChanged(track, true);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.reportException(e);
        }
    }

    /**
     * If the clip is already current, resumes it and marks its button. Otherwise it stops any
     * other item, sets seekPending so onRendered skips the switch frame, and opens the clip with
     * or without the surface.
     */
    public void playItem(final ClipItem item, boolean useSurface) {
        if (currentItem == item) {
            updateButtonBackgrounds(true);

            if (!exoPlayer.getPlayWhenReady()) {
                exoPlayer.setPlayWhenReady(true);

                if (listener != null)
                    listener.onItemChanged(currentItem, true);
            }

            return;
        }

        if (currentItem != null) {
            stopPlayback();
            seekPending = true;
        }

        fadeIn = false;
        fadeOut = false;

        try {
            openItem(item, useSurface);

            updateButtonBackgrounds(true);

            exoPlayer.setPlayWhenReady(true);

            if (listener != null)
                listener.onItemChanged(item, true);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.reportException(e);
        }
    }

    /**
     * onItemChanged gets start true when playback begins or a list opens, and false from
     * stopPlayback, possibly with a null item. onProgress gets millisecond positions from frame
     * callbacks.
     */
    public interface PlaybackStateListener {
        void onItemChanged(Object item, boolean start);

        void onProgress(Object item, long position);
    }
}
