package app.editor.core.base.gl.layer;

import app.collage.operation.Operation;
import app.render.ui.DrawableOverlay;

/**
 * The layer drawn last over the whole surface: the picture of the frame operation given to
 * setOperations, with its own transparency. Without a frame it draws nothing.
 */
public class FrontRenderer extends DrawableOverlay {

    public FrontRenderer() {
        super(null, 0, 1, 0);
        hasTexture = false;
        visible = false;
    }

    @Override
    public void setOperations(Operation... operations) {
        super.setOperations(operations);
        visible = textureUnits.size() > 0;
    }

    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n" +
                " varying vec2 textureCoordinate;\n" +
                " uniform sampler2D inputImageTexture1;\n" +
                " uniform float alpha;\n" +
                " void main() {\n" +
                " vec4 frame = texture2D(inputImageTexture1, textureCoordinate);\n" +
                " gl_FragColor = vec4(frame.rgb, frame.a * alpha);\n" +
                "}\n";
    }
}
