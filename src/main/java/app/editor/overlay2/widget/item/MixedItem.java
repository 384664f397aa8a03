package app.editor.overlay2.widget.item;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLSurfaceView;

import app.collage.gl.overlay.FixedRatioOverlay;
import app.media.util3.CollageUtils;
import app.overlay.OverlayRegion;
import app.util.PathUtils;
import c.h.a.d.media.VideoInfo;

import java.io.File;

/**
 * One cell of the collage: empty, a photo, or a video shown through a frame grabbed from it. The
 * media always covers the cell; the user pans and zooms it inside.
 */
public class MixedItem extends FixedRatioOverlay implements ClipItem {

    private int position;
    private boolean video;
    private VideoInfo videoInfo;
    private boolean showAddButton = true;
    private int startMs;
    private int endMs;
    private float volume = 1.0f;
    private boolean muted;
    private boolean repeat;

    public MixedItem(Context context, Uri uri, int position) {
        this(context, uri, 0, position);
    }

    /**
     * @param sourceType how the image is read, see TransformImageView; 0 decodes the uri
     */
    protected MixedItem(Context context, Uri uri, int sourceType, int position) {
        super(context, sourceType, uri, 1);
        this.position = position;
    }

    /**
     * A video cell shows a frame of the video at its start; the frame is grabbed once, here on the
     * GL thread, and kept as the cell's image.
     */
    @Override
    public void onViewSizeChanged(int maxWidth, int maxHeight) {
        if (video && getImageUri() == null) {
            String frame = CollageUtils.createVideoThumbnail(videoInfo.uri, position, startMs * 1000L, new StringBuilder());
            if (frame.length() > 0) {
                setImageUri(Uri.fromFile(new File(frame)));
            }
        }
        super.onViewSizeChanged(maxWidth, maxHeight);
    }

    public boolean isVideo() {
        return video;
    }

    /** Switches the cell between video and photo; the image is read again on the next load. */
    public void setVideo(boolean video) {
        this.video = video;
        if (video) {
            setImageUri(null);
        } else {
            videoInfo = null;
        }
        setLoaded(false);
        resetTransform();
    }

    /** The probed video; its whole length becomes the trim window. */
    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        startMs = 0;
        endMs = videoInfo.durationMs;
    }

    @Override
    public void setImageUri(Uri imageUri) {
        super.setImageUri(imageUri);
        setLoaded(false);
    }

    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    public Uri getVideoUri() {
        return videoInfo != null ? videoInfo.uri : null;
    }

    /** Brings the transform in line with the current pan and zoom before it is read. */
    public void syncTransform() {
        updateTransform();
    }

    /**
     * The part of the media the cell shows, as fractions of the media with y down.
     */
    public RectF getImageRect() {
        float contentWidth = getFrameWidth() * getZoomScale();
        float contentHeight = getFrameHeight() * getZoomScale();
        RectF rect = new RectF();
        if (contentWidth > 0 && contentHeight > 0) {
            rect.left = (contentWidth / 2 - getTranslateX() - getImageWidth() / 2) / contentWidth;
            rect.right = (contentWidth / 2 - getTranslateX() + getImageWidth() / 2) / contentWidth;
            rect.top = (contentHeight / 2 - getTranslateY() - getImageHeight() / 2) / contentHeight;
            rect.bottom = (contentHeight / 2 - getTranslateY() + getImageHeight() / 2) / contentHeight;
            rect.intersect(0, 0, 1, 1);
        }
        return rect;
    }

    /**
     * Takes back what buildRegions stored: trim window, sound and the pan and zoom in the cell.
     */
    public void setOverlayRegion(OverlayRegion region) {
        startMs = region.getStartTimeMs();
        endMs = region.getEndTimeMs();
        volume = region.getVolume();
        muted = region.isMuted();
        repeat = region.isRepeat();
        for (int i = 0; i < 4 && getRotationDegrees() != region.getRotationDegrees(); i++) {
            rotate();
        }
        setTranslateX(region.getCenterX());
        setTranslateY(region.getCenterY());
        setZoomScale(region.getBaseScale());
        setResetPending(false);
    }

    @Override
    public Uri getUri() {
        return video ? getVideoUri() : getImageUri();
    }

    /** Local file of the image the cell shows, for thumbnails. */
    @Override
    public String getPath() {
        return PathUtils.resolveFilePath(getImageUri());
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getStartTime() {
        return startMs;
    }

    @Override
    public void setStartTime(int startMs) {
        this.startMs = startMs;
    }

    @Override
    public int getEndTime() {
        return endMs;
    }

    @Override
    public void setEndTime(int endMs) {
        this.endMs = endMs;
    }

    @Override
    public int getDuration() {
        return endMs - startMs;
    }

    @Override
    public int getDurationMs() {
        return videoInfo != null ? videoInfo.durationMs : 0;
    }

    @Override
    public int getMaxTime() {
        return getDurationMs();
    }

    @Override
    public int getMaxEndTime() {
        return getDurationMs();
    }

    @Override
    public float getFrameRate() {
        return videoInfo != null ? (float) videoInfo.frameRate : 0;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public boolean isRepeat() {
        return repeat;
    }

    @Override
    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    @Override
    public boolean hasAudio() {
        return video && videoInfo != null && videoInfo.hasAudio;
    }

    @Override
    public boolean hasVideo() {
        return video && videoInfo != null;
    }

    @Override
    public boolean hasMedia() {
        return getUri() != null;
    }

    /** Muted or not, so the music panel keeps listing the clip; a muted one plays at volume 0. */
    @Override
    public boolean isAudioEnabled() {
        return hasAudio();
    }

    @Override
    public boolean isAudible() {
        return hasAudio();
    }

    /** The clip's sound is part of the mix. */
    @Override
    public boolean isSelected() {
        return hasAudio();
    }

    /** Laid out in its cell. */
    @Override
    public boolean isAttached() {
        return getImageWidth() > 0;
    }

    /** A video cell carries a play button. */
    @Override
    public boolean isButtonVisible() {
        return hasVideo();
    }

    @Override
    public boolean isOverlapEnabled() {
        return repeat;
    }

    /** Turns the media a quarter. */
    @Override
    public void refresh() {
        rotate();
    }

    /** After the cell changed size the media settles back inside it. */
    @Override
    public void refreshBorder(GLSurfaceView view) {
        view.post(() -> animateToMinScale(view));
    }
}
