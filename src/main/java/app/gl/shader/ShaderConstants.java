/*
 * GLSL ES source templates: one vertex shader that derives texture coordinates from vertex
 * positions, and fragment shaders that sample a 2D or external OES texture, optionally rotated or
 * flipped, into a shared texel variable. The brace-delimited placeholder tokens stay in the
 * strings as literal text, so a caller must replace each of them before compiling. Each fragment
 * shader writes texel before bodyPlaceholder, so inserted body code can change texel before
 * gl_FragColor pairs it with the alpha uniform.
 */
package app.gl.shader;

/**
 * GLSL sources for the renderers. The placeholders mark where additional shader code is inserted.
 */
public class ShaderConstants {

    public static String headPlaceholder="{SHADER_HEAD_PLACER}";

    public static String bodyPlaceholder="{SHADER_BODY_PLACER}";

    public static String cameraPlaceholder= "{SHADER_PART_CAMERA_PLACER}";

    /**
     * Maps a position on the -1..1 quad to a 0..1 texture coordinate regardless of uMVPMatrix:
     * vPosition (-1, 1) gives (0, 0) and (1, -1) gives (1, 1).
     */
    public static String    vertexShaderDefault="" +
                    "precision mediump float;\n" +
                    "uniform mat4 uMVPMatrix; \n" +
                    "attribute vec4 vPosition; \n"+
                        "varying mediump vec2 textureCoordinate; \n"+
                        "void main() { \n" +
                        " textureCoordinate=vec2((1.0+vPosition.x)/2.0, (1.0-vPosition.y)/2.0);\n"+//flip y for opengl
			"\tgl_Position = uMVPMatrix * vPosition; \n" +
                        "}";

    /**
     * Declarations shared by the fragment templates. Each line ends in \n, which is also what ends
     * the GLSL // comments inside them; without it the next declaration would become part of the
     * comment. fW, fH, sX and sY scale and offset the sampling in the getCoord functions below.
     */
    public static String samplerUniforms=
                    " uniform sampler2D inputImageTexture1; //frame \n" +
                    " uniform sampler2D inputImageTexture2; \n"+
                    " uniform sampler2D inputImageTexture3; \n"+
                    " uniform sampler2D inputImageTexture4; \n"+
                    " uniform sampler2D inputImageTexture5; \n"+
                    " uniform sampler2D inputImageTexture6; \n"+
                " uniform sampler2D inputImageTexture7; \n"+
            " uniform float fW;  //sample proportionally \n" +
                    " uniform float fH; \n" +
                    " uniform float sX; // start of x and y. \n" +
                    " uniform float sY; \n" +
                    " vec3 texel; \n" +
                    " uniform float iGlobalTime; //for video \n" +
                    " uniform float alpha; \n"+
                    "";
    /**
     * Alternative definitions of getCoordX and getCoordY for oesCoordShader, which calls both
     * without defining them, so one set must be substituted for cameraPlaceholder. As that shader
     * calls them, getCoordY(s) and getCoordX(t), with sX=sY=0 and fW=fH=1 the swapped set samples
     * x=t, y=1-s, the flip set x=1-t, y=1-s, and the transposed set x=t, y=s.
     */
    public static String coordFuncsSwapped=
                  " float getCoordY(float s){return 1.0 - sX - s*fW;}\n" +
                    " float getCoordX(float t){return sY + t*fH; }\n";

    public static String coordFuncsFlipY=" float getCoordY(float s){return 1.0 - sX - s*fW;}\n" +
            " float getCoordX(float t){return 1.0 - sY - t*fH;}\n";

    public static String coordFuncsTransposed=" float getCoordY(float t){return sY + t*fH;}\n" +
            " float getCoordX(float s){return sX + s*fW;}\n";

    /**
     * Rotates the sampling point about the texture center (0.5, 0.5) by angle radians after
     * optional mirroring; flipH and flipV act as 0.0/1.0 switches in mix. The coordX line equals
     * 0.5 + cos*(xx-0.5) + sin*(yy-0.5). With angle = pi/2 it samples x=yy, y=1-xx; with angle 0
     * and flipH 1.0 it samples x=1-s, y=t.
     */
    public static String rotateShader=
            "precision mediump float;\n" +
                    " varying mediump  vec2 textureCoordinate;\n"+
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform float flipH;\n"+
                    " uniform float flipV;\n"+
                    " uniform float angle;\n"+
                    samplerUniforms+coordFuncsTransposed+
                    headPlaceholder+

                    "void main() { \n"+
                    " float xx=mix(textureCoordinate.s, 1.0-textureCoordinate.s, flipH);\n"+
                    " float yy=mix(textureCoordinate.t, 1.0-textureCoordinate.t, flipV);\n"+
                    " float coordX= 0.5 - (cos(angle)+sin(angle))/2.0 + cos(angle)*xx + sin(angle)*yy;\n"+
                    " float coordY= 0.5 + (sin(angle)-cos(angle))/2.0 + cos(angle)*yy - sin(angle)*xx;\n"+
                    " texel = texture2D(inputImageTexture, vec2(coordX, coordY)).rgb;\n"+

                    bodyPlaceholder+
                    " gl_FragColor= vec4(texel, alpha); \n"+
                    "}\n";

    /**
     * The #extension line must stay first, since GLSL ES requires extension directives before any
     * non-preprocessor tokens, so text inserted for the placeholders always follows it.
     */
    public static final String oesCoordShader=
            "#extension GL_OES_EGL_image_external : require\n" +
            " precision mediump float;\n"+
            " varying vec2 textureCoordinate;\n"+
            " uniform samplerExternalOES inputImageTexture;\n" +
            samplerUniforms+cameraPlaceholder+
            headPlaceholder+
            "void main() { \n"+

            " float coordY=getCoordY(textureCoordinate.s);\n"+
            " float coordX=getCoordX(textureCoordinate.t);\n"+
            " texel = texture2D(inputImageTexture, vec2(coordX, coordY)).rgb;\n"+

            bodyPlaceholder+
            "  gl_FragColor= vec4(texel, alpha); \n"+
            "}\n";

    /**
     * Applies the same flip and rotation math as rotateShader to an external OES texture, without
     * any getCoord definitions.
     */
    public static String oesRotateShader=
                    "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;\n"+
                    " varying vec2 textureCoordinate;\n"+
                    " uniform samplerExternalOES inputImageTexture;\n"+
                    " uniform float flipH;\n"+
                    " uniform float flipV;\n"+
                    " uniform float angle;\n"+
                    samplerUniforms+
                    headPlaceholder+
                    "void main() { \n"+
                    " float xx=mix(textureCoordinate.s, 1.0-textureCoordinate.s, flipH);\n" +
                        " float yy=mix(textureCoordinate.t, 1.0-textureCoordinate.t, flipV);\n" +
                        " float coordX= 0.5 - (cos(angle)+sin(angle))/2.0 + cos(angle)*xx + sin(angle)*yy;\n" +
                        " float coordY= 0.5 + (sin(angle)-cos(angle))/2.0 + cos(angle)*yy - sin(angle)*xx;\n" +
                        " texel = texture2D(inputImageTexture, vec2(coordX, coordY)).rgb;\n"+

                    bodyPlaceholder+
                    " gl_FragColor= vec4(texel, alpha); \n"+
                    "}\n";


}
