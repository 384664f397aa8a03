package app.collage.overlay;

import android.graphics.Color;
import android.opengl.GLES20;

import app.render.ui.DrawableOverlay;

/**
 * Selection frame: the outline, handleSize pixels wide, of the layer whose transform the view
 * copies into it before each draw.
 */
public class PreviewOverlay extends DrawableOverlay {

    private int handleSize;
    private int tintColor = Color.CYAN;

    public PreviewOverlay() {
        super();
        hasTexture = false;
    }

    public void setHandleSize(int handleSize) {
        this.handleSize = handleSize;
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    @Override
    protected void onPrepareUniforms() {
        super.onPrepareUniforms();
        // The quad spans image size x scale x zoom pixels, so this is the outline's share of it.
        float zoom = getZoomScale();
        GLES20.glUniform2f(uniform("border"), handleSize / (getImageWidth() * getScaleX() * zoom),
                handleSize / (getImageHeight() * getScaleY() * zoom));
        GLES20.glUniform4f(uniform("tint"), Color.red(tintColor) / 255f, Color.green(tintColor) / 255f,
                Color.blue(tintColor) / 255f, Color.alpha(tintColor) / 255f);
    }

    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n" +
                " varying vec2 textureCoordinate;\n" +
                " uniform vec2 border;\n" +
                " uniform vec4 tint;\n" +
                " void main() {\n" +
                " vec2 edge = min(textureCoordinate, 1.0 - textureCoordinate);\n" +
                " if (edge.x > border.x && edge.y > border.y) { discard; }\n" +
                " gl_FragColor = tint;\n" +
                "}\n";
    }
}
