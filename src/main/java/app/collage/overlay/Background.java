package app.collage.overlay;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;

import app.collage.operation.Operation;
import app.gl.shader.OpenGLUtils;
import app.render.ui.DrawableOverlay;

/**
 * What the view shows behind its layers: a plain colour, or a picture that covers the surface.
 */
public class Background extends DrawableOverlay {

    private int color = Color.BLACK;
    private boolean colorMode = true;
    private EGLContext textureContext;

    public Background() {
        super(null, 0, 1, 1);
    }

    public void setColor(int color) {
        this.color = color;
        colorMode = true;
    }

    /**
     * Runs on the GL thread: the first operation's bitmap becomes the picture.
     */
    @Override
    public void setOperations(Operation... operations) {
        showBitmap(operations[0].getBitmap());
    }

    /**
     * The old texture is deleted only if it was made in the current GL context, since its id may
     * belong to an earlier one. A null bitmap keeps the colour.
     */
    protected void showBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            EGLContext current = EGL14.eglGetCurrentContext();
            if (textureContext != null && textureContext.equals(current)) {
                OpenGLUtils.deleteTexture(textureId);
            }
            textureId = OpenGLUtils.loadTexture(bitmap);
            textureContext = current;
            setFrameWidth(bitmap.getWidth());
            setFrameHeight(bitmap.getHeight());
            bitmap.recycle();
            updateScaleFactors();
            colorMode = false;
        }
    }

    @Override
    protected void onPrepareUniforms() {
        super.onPrepareUniforms();
        GLES20.glUniform4f(uniform("color"), Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f, colorMode ? 1f : 0f);
    }

    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n" +
                " varying vec2 textureCoordinate;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform vec4 color;\n" +
                " void main() {\n" +
                " gl_FragColor = mix(texture2D(inputImageTexture, textureCoordinate), vec4(color.rgb, 1.0), color.a);\n" +
                "}\n";
    }
}
