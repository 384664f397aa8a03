/*
 * A photo overlay that keeps its timed-effect start value as an offset (starting at 0) and its end
 * value as a scale (starting at 1). Its effect index is always 0.
 */
package c.h.a.d.r.shader;

import android.net.Uri;

import app.collage.overlay.PhotoOverlay;
import c.h.a.d.media.overlay.TimedEffect;

public class OpacitySource extends PhotoOverlay implements TimedEffect {

    private float scale;
    private float offset;

    public OpacitySource(Uri uri, String loader) {
        super(uri, loader);

        scale = 1f;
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
