package app.render.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.util.SparseIntArray;

import app.collage.operation.Operation;
import app.gl.shader.OpenGLUtils;
import app.gl.shader.ShaderConstants;
import app.util.BitmapIO;
import app.util.FileUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One GL layer: a quad placed by the model matrix of TransformImageView and filled by a fragment
 * shader. The image comes from getIndex(): 0 a file or content uri, 1 an asset (the uri path
 * without its leading slash), 2 and 3 a texture bound by someone else. The operations add their
 * shader code at the shader placeholders and their bitmaps as inputImageTexture1..7.
 * initGl, onViewSizeChanged (load), setOperations and onInit (draw) need the GL thread.
 */
public class DrawableOverlay extends TransformImageView {

    /** Triangle strip over the whole clip space. */
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});

    protected int program;
    protected int textureId = -1;
    /** True once the image is on a texture; false asks the view to load it again. */
    protected boolean textureReady;
    /** Texture unit to texture id for the operations' bitmaps. */
    protected final SparseIntArray textureUnits = new SparseIntArray();
    private Operation[] operations = new Operation[0];
    protected float alpha = 1.0f;
    /** Binds textureId to unit 0 before drawing; false draws with what the caller bound. */
    protected boolean hasTexture = true;
    /** onInit draws only a layer that is visible and enabled. */
    protected boolean visible = true;
    protected boolean enabled = true;
    /** Marks content that changes with every frame, such as the camera's. */
    protected boolean animated;

    public DrawableOverlay() {
        this(null, 0);
    }

    public DrawableOverlay(Uri imageUri, int index) {
        this(imageUri, index, 0, 1);
    }

    /**
     * @param scaleType see TransformImageView: 0 fits inside, 1 covers, others keep the frame size
     * @param movable   0 for a layer that gestures may scale or turn but not move
     */
    public DrawableOverlay(Uri imageUri, int index, int scaleType, int movable) {
        super(imageUri, index, scaleType);
        translatable = movable != 0;
    }

    protected String getVertexShader() {
        return ShaderConstants.vertexShaderDefault;
    }

    protected String getFragmentShader() {
        return ShaderConstants.rotateShader;
    }

    /**
     * Builds the program with the operations' code and uploads their bitmaps. Runs again on each
     * new GL context, which keeps none of the old objects.
     */
    public void initGl() {
        StringBuilder head = new StringBuilder();
        StringBuilder body = new StringBuilder();
        textureUnits.clear();
        for (Operation operation : operations) {
            if (operation.getExtraCode() != null) {
                head.append(operation.getExtraCode()).append('\n');
            }
            if (operation.getShaderCode() != null) {
                body.append(operation.getShaderCode()).append('\n');
            }
            if (operation.getTextureCount() > 0) {
                Bitmap bitmap = operation.getBitmap();
                textureUnits.put(textureUnits.size() + 1, OpenGLUtils.loadTexture(bitmap));
            }
        }
        String fragment = getFragmentShader().replace(ShaderConstants.headPlaceholder, head)
                .replace(ShaderConstants.bodyPlaceholder, body);
        // Compile errors go into the description, which the views log with their crash reports.
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, OpenGLUtils.compileShader(GLES20.GL_VERTEX_SHADER, getVertexShader(), description));
        GLES20.glAttachShader(program, OpenGLUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, fragment, description));
        GLES20.glLinkProgram(program);
    }

    /**
     * Replaces the operations and rebuilds the program in the current context.
     */
    public void setOperations(Operation... operations) {
        for (int i = 0; i < textureUnits.size(); i++) {
            OpenGLUtils.deleteTexture(textureUnits.valueAt(i));
        }
        GLES20.glDeleteProgram(program);
        this.operations = operations;
        initGl();
    }

    /**
     * Loads the image within maxWidth x maxHeight onto a new texture; the image size becomes the
     * frame and original size. Without a uri, or for the texture sources, nothing is loaded. The
     * old texture is not deleted: after a new GL context its id may name another layer's texture.
     */
    @Override
    public void onViewSizeChanged(int maxWidth, int maxHeight) {
        Uri uri = getImageUri();
        if (uri != null && getIndex() <= 1) {
            Bitmap bitmap = getIndex() == 1 ? FileUtils.loadBitmapFromUri(uri) : BitmapIO.readBitmap(uri, maxWidth, maxHeight);
            if (bitmap != null) {
                textureId = OpenGLUtils.loadTexture(bitmap);
                setFrameWidth(bitmap.getWidth());
                setFrameHeight(bitmap.getHeight());
                setOriginalWidth(bitmap.getWidth());
                setOriginalHeight(bitmap.getHeight());
                bitmap.recycle();
                textureReady = true;
                onImageLoaded();
            }
        }
    }

    /**
     * After a load the frame is fitted to the image size, once that is known. Pan and zoom stay
     * unless a reset is pending, as it is for a new layer.
     */
    protected void onImageLoaded() {
        setImageSize(getImageWidth(), getImageHeight());
    }

    public boolean isLoaded() {
        return textureReady;
    }

    public void setLoaded(boolean loaded) {
        textureReady = loaded;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    protected int uniform(String name) {
        return GLES20.glGetUniformLocation(program, name);
    }

    /**
     * Sets the uniforms the shaders share: textures, alpha, flips, the quarter turn and the sample
     * window.
     */
    protected void onPrepareUniforms() {
        if (hasTexture) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(uniform("inputImageTexture"), 0);
        }
        for (int i = 0; i < textureUnits.size(); i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnits.keyAt(i));
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureUnits.valueAt(i));
            GLES20.glUniform1i(uniform("inputImageTexture" + textureUnits.keyAt(i)), textureUnits.keyAt(i));
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1f(uniform("alpha"), alpha);
        GLES20.glUniform1f(uniform("flipH"), flipHorizontal);
        GLES20.glUniform1f(uniform("flipV"), flipVertical);
        GLES20.glUniform1f(uniform("angle"), (float) Math.toRadians(afterRotation));
        GLES20.glUniform1f(uniform("sX"), resultX);
        GLES20.glUniform1f(uniform("sY"), resultY);
        GLES20.glUniform1f(uniform("fW"), finalRatioX);
        GLES20.glUniform1f(uniform("fH"), finalRatioY);
    }

    /**
     * Draws the quad into the current viewport.
     */
    @Override
    public void onInit() {
        if (!visible || !enabled) {
            return;
        }
        GLES20.glUseProgram(program);
        updateMatrix();
        GLES20.glUniformMatrix4fv(uniform("uMVPMatrix"), 1, false, modelMatrix, 0);
        onPrepareUniforms();
        int position = GLES20.glGetAttribLocation(program, "vPosition");
        QUAD.position(0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, QUAD);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
    }
}
