package app.editor.overlay2.widget.item;

import android.net.Uri;
import android.opengl.GLSurfaceView;

/**
 * One collage cell's media as the editor screens see it: source, trim window in milliseconds,
 * sound, and the cell's on-screen transform.
 */
public interface ClipItem {

    Uri getUri();

    String getPath();

    /** Cell position in the layout. */
    int getPosition();

    void setPosition(int position);

    int getStartTime();

    void setStartTime(int startMs);

    int getEndTime();

    void setEndTime(int endMs);

    /** Length of the trimmed window. */
    int getDuration();

    /** Length of the whole source. */
    int getDurationMs();

    int getMaxTime();

    int getMaxEndTime();

    float getFrameRate();

    float getVolume();

    void setVolume(float volume);

    boolean isMuted();

    void setMuted(boolean muted);

    boolean isRepeat();

    void setRepeat(boolean repeat);

    boolean hasAudio();

    boolean hasVideo();

    boolean hasMedia();

    boolean isAudioEnabled();

    boolean isAudible();

    boolean isSelected();

    boolean isAttached();

    boolean isButtonVisible();

    boolean isOverlapEnabled();

    void refresh();

    void refreshBorder(GLSurfaceView view);

    float getImageWidth();

    float getImageHeight();

    float getTranslateX();

    float getTranslateY();

    float getFrameWidth();

    float getFrameHeight();

    float getOriginalWidth();

    float getOriginalHeight();

    float getZoomScale();

    float getScaleX();

    float getScaleY();

    int getRotationDegrees();
}
