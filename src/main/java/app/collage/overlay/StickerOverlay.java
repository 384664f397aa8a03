package app.collage.overlay;

import android.net.Uri;

import app.gl.shader.ShaderConstants;
import app.render.ui.DrawableOverlay;

/**
 * Sticker picture over the collage, from a file (index 0) or from the assets (index 1). Its own
 * transparency is kept.
 */
public class StickerOverlay extends DrawableOverlay {

    /** The rotate shader with the texture's alpha multiplied into the layer alpha. */
    static final String ALPHA_SHADER = ShaderConstants.rotateShader.replace("vec4(texel, alpha)",
            "vec4(texel, alpha * texture2D(inputImageTexture, vec2(coordX, coordY)).a)");

    public StickerOverlay(Uri imageUri, int index) {
        super(imageUri, index);
    }

    @Override
    protected String getFragmentShader() {
        return ALPHA_SHADER;
    }
}
