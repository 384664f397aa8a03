package app.render.ui;

import android.media.effect.Effect;
import android.net.Uri;
import android.opengl.GLES20;

/**
 * Layer whose image can go through an android.media.effect Effect. setEffect shows a preview of
 * the effect on the committed image; commitEffect keeps it, so the next effect builds on it, and
 * cancelEffect goes back to the committed image.
 */
public class EffectableOverlay extends DrawableOverlay {

    /** textureIds[0] is the committed image. */
    protected int[] textureIds = new int[1];
    /** The texture as loaded, before any replacement or effect. */
    protected int originalTextureId = -1;
    private int effectTextureId = -1;

    public EffectableOverlay(Uri imageUri, int index, int scaleType, int movable) {
        super(imageUri, index, scaleType, movable);
    }

    @Override
    protected void onImageLoaded() {
        originalTextureId = textureIds[0] = textureId;
        super.onImageLoaded();
    }

    /**
     * Runs on the GL thread: renders the committed image through effect into the effect texture
     * and shows that.
     */
    public void setEffect(Effect effect) {
        if (effectTextureId <= 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            effectTextureId = ids[0];
        }
        effect.apply(textureIds[0], (int) getOriginalWidth(), (int) getOriginalHeight(), effectTextureId);
        textureId = effectTextureId;
    }

    public void cancelEffect() {
        textureId = textureIds[0];
    }

    /**
     * The shown texture becomes the committed one. The one it replaces takes the next effect,
     * unless it is the loaded image.
     */
    public void commitEffect() {
        if (textureId != textureIds[0]) {
            effectTextureId = textureIds[0] != originalTextureId ? textureIds[0] : -1;
            textureIds[0] = textureId;
        }
    }
}
