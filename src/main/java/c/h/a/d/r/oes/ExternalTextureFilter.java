/*
 * Draws a textured overlay whose texture coordinates pass through a 4x4 texture transform matrix
 * held by the filter. The vertex shader maps clip-space positions in [-1, 1] to [0, 1] and then
 * multiplies by uSTMatrix. Callers fill that matrix through getStMatrix, and onPrepareUniforms
 * uploads it on every draw. The public constructor always selects the rotate fragment shader. The
 * start and end methods keep no state.
 */
package c.h.a.d.r.oes;

import android.opengl.GLES20;

import app.render.ui.DrawableOverlay;
import app.gl.shader.ShaderConstants;
import c.h.a.d.media.overlay.TimedEffect;

public class ExternalTextureFilter extends DrawableOverlay implements TimedEffect {

    private final boolean externalOes;
    private int textureTarget;
    /**
     * Allocated as 16 zeros; until a caller writes a real transform, every vertex maps to texture
     * coordinate (0, 0).
     */
    private final float[] stMatrix;

    public ExternalTextureFilter() {
        this(false);
    }

    @Override
    protected void onPrepareUniforms() {
        super.onPrepareUniforms();

        // Looked up and uploaded on every draw, so edits to the array take effect on the next
        // frame.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, stMatrix, 0);
    }

    public float[] getStMatrix() {
        // Returns the live array, so callers write the transform in place.
        return stMatrix;
    }

    @Override
    public int getEffectIndex() {
        return textureTarget;
    }

    @Override
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public float getAlpha() {
        return alpha;
    }

    @Override
    public void setStartF(float startF) {

    }

    @Override
    public float getStartF() {
        return 0;
    }

    @Override
    public void setEndF(float endF) {

    }

    @Override
    public float getEndF() {
        return 0;
    }

    @Override
    protected String getVertexShader() {
        return "uniform mat4 uMVPMatrix;\n" +
                "attribute vec4 vPosition;\n" +
                "uniform mat4 uSTMatrix;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main() {\n" +
                "    gl_Position = uMVPMatrix * vPosition;\n" +
                "    vec4 tempVec= vec4((1.0+vPosition.x)/2.0, (1.0+vPosition.y)/2.0, 0.0, 1.0);\n" +
                "    textureCoordinate = (uSTMatrix * tempVec).xy;\n" +
                "}\n";
    }

    @Override
    protected String getFragmentShader() {
        // The public constructor passes false, so that path always uses oesRotateShader.
        return externalOes ? ShaderConstants.oesCoordShader : ShaderConstants.oesRotateShader;
    }

    @Override
    public float getOffsetX() {
        return resultX;
    }

    @Override
    public float getOffsetY() {
        return resultY;
    }

    private ExternalTextureFilter(boolean externalOes) {
        super(null, 2, -1, 1);
        this.externalOes = externalOes;
        hasTexture = true;

        visible = true;
        enabled = true;

        stMatrix = new float[16];
    }

}
