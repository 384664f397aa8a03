package app.collage.overlay;

import android.graphics.Bitmap;

import app.gl.shader.OpenGLUtils;
import app.render.ui.DrawableOverlay;

/**
 * The user's drawing, a bitmap the size of the view, laid over the photos. Nothing is drawn until
 * setBitmap, nor after clear.
 */
public class DrawingOverlay extends DrawableOverlay {

    public DrawingOverlay() {
        super();
        visible = false;
    }

    /**
     * Runs on the GL thread, where the last drawing's texture is replaced.
     */
    public void setBitmap(Bitmap bitmap) {
        OpenGLUtils.deleteTexture(textureId);
        textureId = OpenGLUtils.loadTexture(bitmap);
        setFrameWidth(bitmap.getWidth());
        setFrameHeight(bitmap.getHeight());
        setOriginalWidth(bitmap.getWidth());
        setOriginalHeight(bitmap.getHeight());
        visible = true;
    }

    public void clear() {
        visible = false;
    }

    @Override
    protected String getFragmentShader() {
        return StickerOverlay.ALPHA_SHADER;
    }
}
