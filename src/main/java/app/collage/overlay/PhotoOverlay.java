package app.collage.overlay;

import android.net.Uri;

import app.render.ui.DrawableOverlay;

/**
 * Text drawn to a picture file, placed over the collage. The text goes into the description
 * that crash logs carry.
 */
public class PhotoOverlay extends DrawableOverlay {

    public PhotoOverlay(Uri imageUri, String text) {
        super(imageUri, 0);
        description.append(" text:").append(text);
    }

    @Override
    protected String getFragmentShader() {
        return StickerOverlay.ALPHA_SHADER;
    }
}
