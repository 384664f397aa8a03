/*
 * A sticker overlay that records, from its URI, whether the source is a GIF and whether it is a
 * GIF with "/gify" in its path. Its timed-effect start and end values are stored as an offset and
 * a scale, and its effect index is always 0.
 */
package c.h.a.d.r.shader;

import android.net.Uri;

import app.collage.overlay.StickerOverlay;
import c.h.a.d.media.overlay.TimedEffect;

public class GifAwareSource extends StickerOverlay implements TimedEffect {

    private final boolean gifFile;
    private final boolean gifyUrl;
    private float scale;
    private float offset;

    public GifAwareSource(Uri uri, int textureTarget) {
        super(uri, textureTarget);

        if (uri != null) {
            String uriString = uri.toString();
            // The test is a case-sensitive suffix match on the whole URI string, so a trailing
            // query string or ".GIF" is not detected.
            gifFile = uriString.endsWith(".gif");
            // Only a GIF can count as gify.
            gifyUrl = gifFile && uriString.contains("/gify");
        } else {
            gifFile = gifyUrl = false;
        }


        scale = 1f;
    }

    public boolean isGif() {
        return gifFile;
    }

    public boolean isGify() {
        return gifyUrl;
    }

    @Override
    public void setStartF(float startF) {
        this.offset = startF;
    }

    @Override
    public float getStartF() {
        return offset;
    }

    @Override
    public void setEndF(float endF) {
        // The end value is kept as the scale, which starts at 1.
        this.scale = endF;
    }

    @Override
    public float getEndF() {
        return scale;
    }

    @Override
    public int getEffectIndex() {
        return 0;
    }
}
