/*
 * An animated overlay with no texture that passes the seconds since its construction to the
 * fragment shader's iGlobalTime uniform on each draw. The fragment shader text is built by
 * substituting coordinate functions chosen from the current camera id.
 */
package c.h.a.d.r.shader;

import android.opengl.GLES20;

import app.base2.AppPreferences;
import app.render.ui.DrawableOverlay;
import app.gl.shader.ShaderConstants;

public class TimeShaderFilter extends DrawableOverlay {

    private float elapsedTime;

    /**
     * Fixed at construction, so elapsed time counts from when the filter was created, not from the
     * first draw.
     */
    private final long startNanos = System.nanoTime();

    public TimeShaderFilter() {
        super();

        animated = true;
        hasTexture = false;
        visible = true;
        enabled = true;
    }

    @Override
    protected void onPrepareUniforms() {
        super.onPrepareUniforms();

        // Nanoseconds become seconds, for example 1,500,000,000 ns gives 1.5.
        elapsedTime = (System.nanoTime() - startNanos) / 1000000000f;

        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "iGlobalTime"), elapsedTime);
    }

    @Override
    protected String getFragmentShader() {
        String oesShader = ShaderConstants.oesCoordShader;
        int cameraId = AppPreferences.getCurrent().getCameraId();
        // Camera id 1 gets the Y-flipping coordinate functions; any other id gets the swapped
        // ones.
        if (cameraId == 1) {
            oesShader = oesShader.replace(ShaderConstants.cameraPlaceholder, ShaderConstants.coordFuncsFlipY);
        } else {
            oesShader = oesShader.replace(ShaderConstants.cameraPlaceholder, ShaderConstants.coordFuncsSwapped);
        }
        return oesShader;
    }
}
