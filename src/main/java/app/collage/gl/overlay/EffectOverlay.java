package app.collage.gl.overlay;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

/**
 * One cell of a photo collage: its photo covers the cell; an empty cell shows a colour whose hue
 * the intensity (0 to 100) picks. effectId is the cell's position in the view.
 */
public class EffectOverlay extends FixedRatioOverlay {

    private int effectId;
    private int intensity;

    public EffectOverlay(Context context, int effectId, Uri imageUri) {
        super(context, 0, imageUri, 0);
        this.effectId = effectId;
        setIntensity(60);
    }

    public int getEffectId() {
        return effectId;
    }

    public void setEffectId(int effectId) {
        this.effectId = effectId;
    }

    /** True for a cell that shows a photo, false for an empty one. */
    public boolean isPhotoMode() {
        return hasImage();
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int percent) {
        intensity = percent;
        setBackgroundColor(Color.HSVToColor(new float[]{percent * 3.6f, 0.35f, 0.85f}));
    }
}
