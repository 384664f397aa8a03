/*
 * Mask layer that draws only the corner pieces outside rounded arcs and discards the rest of its
 * quad. Corner pieces are filled with a flat color or sampled from a texture source, chosen by
 * sourceMode: setColor switches to color, and setOperations picks a texture mode from the first
 * operation. Each frame onPrepareUniforms binds any textures and sends the mode, color, radius,
 * aspect ratios and sample rectangle to the shader.
 */
package app.collage.gl.overlay;

import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLES20;

import app.collage.operation.Operation;
import app.collage.op.photo.GifPhotoSource;
import app.collage.op.source.StickerSource;
import app.render.ui.DrawableOverlay;

public class RoundCornerMask extends DrawableOverlay {

    /**
     * The shader tests this by exact equality against 0.5, 0.25 and 1.0, so any other value keeps
     * the flat color.
     */
    private float sourceMode;
    private float colorRed;
    private float colorGreen;
    private float colorBlue;
    /**
     * Corner radius in texture units, widened per axis by ratioW and ratioH.
     */
    private float radius;
    private float ratioW;
    private float ratioH;
    /**
     * When null, rectf is not set here and keeps whatever value the program last held.
     */
    private RectF clipRect;

    public RoundCornerMask() {
        super();
        // The mask takes no gestures; it stays fixed over its cell.
        translatable = false;
        rotatable = false;
        scalable = false;
        setColor(Color.GRAY);
        sourceMode = 0.0f;// 0: color, 0.5: regular, 0.25: gif, 1: sticker
        ratioW = 1;
        ratioH = 1;
    }

    @Override
    protected void onPrepareUniforms() {
        // Textures are bound only in a texture mode and when units exist; each unit key is added
        // to GL_TEXTURE0.
        if (textureUnits.size() > 0 && sourceMode != 0.0f) {
            for (int i = 0; i < textureUnits.size(); i++) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnits.keyAt(i));
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureUnits.valueAt(i));
            }
            // The sampler reads unit 0.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "sX"), resultX);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "sY"), resultY);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "fW"), finalRatioX);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "fH"), finalRatioY);
        }
        // These uniforms are sent every frame, in color mode as well.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "ratioW"), ratioW);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "ratioH"), ratioH);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "radius"), radius);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "param"), sourceMode);
        GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "color"), colorRed, colorGreen, colorBlue);
        if (clipRect != null) {
            GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "rectf"), clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);
        }
    }

    /**
     * Channels become floats by dividing by 256; Color.GRAY's 136 gives about 0.53. Calling this
     * switches back to color mode, which drops any texture source set by setOperations.
     */
    public void setColor(int color) {
        this.colorRed = color >> 16 & 255;
        this.colorGreen = color >> 8 & 255;
        this.colorBlue = color & 255;
        this.colorRed = colorRed / 256.0f;
        this.colorGreen = colorGreen / 256.0f;
        this.colorBlue = colorBlue / 256.0f;
        this.sourceMode = 0.0f;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setRect(RectF clipRect) {
        this.clipRect = clipRect;
    }

    public void setRatio(float ratioW, float ratioH) {
        this.ratioW = ratioW;
        this.ratioH = ratioH;
    }

    @Override
    public void setOperations(Operation... filters) {
        // Only the first operation sets the mode; a GifPhotoSource that is not a gif falls to 0.5,
        // and null or empty input keeps the current mode.
        super.setOperations(filters);
        if (filters != null && filters.length > 0) {
            if (filters[0] instanceof GifPhotoSource && ((GifPhotoSource) filters[0]).isGif()) {
                sourceMode = 0.25f;
            } else if (filters[0] instanceof StickerSource) {
                sourceMode = 1.0f;
            } else {
                sourceMode = 0.5f;
            }
        }
    }

    @Override
    protected String getFragmentShader() {
        // With radius 0.1 and ratios 1, the point (0.02, 0.02) lies in a corner square and about
        // 0.113 from the corner center (0.1, 0.1), so it is drawn; (0.08, 0.08) is about 0.028
        // away and is discarded. The sample point is rectf.x + rectf.z*s and rectf.y + rectf.w*t;
        // gifs read the sub-rectangle at (sX, sY) scaled by fW and fH, and stickers repeat 4 times
        // per axis through fract.
        return "precision mediump float;\n" +
                " varying vec2 textureCoordinate;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform vec3 color;\n" +
                " uniform float param;\n" +
                " uniform float ratioW;\n" +
                " uniform float ratioH;\n" +
                " uniform float radius;\n" +
                " uniform vec4 rectf;\n" +
                " uniform float sX; // start of x and y. \n" +
                " uniform float sY; \n" +
                " uniform float fW;  //sample proportionally \n" +
                " uniform float fH; \n" +
                " void main() { \n" +
                " float s=textureCoordinate.s; \n" +
                " float t=textureCoordinate.t; \n" +
                " float alpha=0.0; if(abs(s-0.5)>(0.5-radius*ratioW) && abs(t-0.5)>(0.5-radius*ratioH)){\n" +
                "   float cx, cy;\n" +
                "   if(s<0.5){cx=radius*ratioW;}else{cx=1.0-radius*ratioW;}\n" +
                "   if(t<0.5){cy=radius*ratioH;}else{cy=1.0-radius*ratioH;}\n" +
                "   if(length(vec2((s-cx)/ratioW, (t-cy)/ratioH))>radius){alpha=1.0;}\n" +
                " }\n" +
                " if(alpha==1.0){ " +
                "    vec3 texel=color;\n" +
                "     vec2 coord=vec2(rectf.x+rectf.z*textureCoordinate.s, rectf.y+rectf.w*textureCoordinate.t);\n" +
                "     if(param==0.5){texel=texture2D(inputImageTexture, coord).rgb;}\n" +
                "     else if(param==0.25){texel=texture2D(inputImageTexture, vec2(sX+coord.x*fW, sY+coord.y*fH)).rgb;}\n" +
                "     else if(param==1.0){texel=texture2D(inputImageTexture, fract(coord*4.0)).rgb;}\n" +
                "     gl_FragColor = vec4(texel, alpha); " +
                "  }else{discard;}\n" +
                "}\n";
    }
}
