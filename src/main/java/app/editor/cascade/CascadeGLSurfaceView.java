/*
 * Draws the image as a stack of nested copies between a background renderer and a front renderer.
 * updateCascadeCount sets how many copies are drawn and how far each one is inset. drawBackground
 * then paints the background full size, each copy in a smaller centered viewport, and the front
 * layer full size on top. Operations and backgrounds are queued onto the GL thread with the
 * progress indicator shown, and the step that applies them hides it. The split value is stored
 * locally and also forwarded to the background renderer, which getSplitV reads.
 */
package app.editor.cascade;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLES20;

import app.log.AppLog;
import app.collage.overlay.BackgroundRenderer;
import app.editor.core.base.gl.layer.FrontRenderer;
import app.render.ui.DrawableOverlay;
import app.collage.gl.listener.GlListener;
import app.collage.operation.Operation;
import app.collage.gl.BaseEditorGLSV;
import app.editor.cascade.overlay.UriOverlayLayer;

public class CascadeGLSurfaceView extends BaseEditorGLSV {
    /**
     * Drawn last over the full surface; it receives the second operation passed to setOperation.
     */
    private DrawableOverlay frontRenderer;

    /**
     * Number of copies drawn per frame; the padding fields give the per-copy inset in pixels.
     */
    private int cascadeCount = 1;
    private int vPadding = 0;
    private int hPadding = 0;

    public CascadeGLSurfaceView(Context context, GlListener listener, StringBuilder log) {
        super(context, listener, log);
    }

    private void applyOperation(Operation operation) {
        background.setOperations(operation);
        requestRender();
        this.listener.hideProgress();
    }

    private void applyOperations(final Operation[] operations) {
        // Nothing happens until the surface and an overlay exist. The array needs at least two
        // entries: [0] goes to the current overlay and [1] to the front layer.
        if (this.currentOverlay == null || this.frontRenderer == null || operations == null) {
            return;
        }
        this.currentOverlay.setOperations(operations[0]);
        this.frontRenderer.setOperations(operations[1]);
        requestRender();
        this.listener.hideProgress();
    }

    @Override
    public void onMySurfaceCreated() {
        // Both renderers are created and GL-initialized on the surface thread before the base
        // setup runs.
        this.background = new BackgroundRenderer();
        this.background.initGl();

        this.frontRenderer = new FrontRenderer();
        this.frontRenderer.initGl();
        super.onMySurfaceCreated();
    }

    @Override
    protected void updateOverlays(boolean changeBitmap) {
        super.updateOverlays(changeBitmap);
        // Keeps the background sized to the surface whenever the overlays update.
        this.background.setImageSize((int) this.surfaceWidth, (int) this.surfaceHeight);
    }

    public void updateCascadeCount(int count) {
        float startOffset = 0.1f;
        this.cascadeCount = count;
        // Up to 4 copies use a 10% step; beyond that, 0.4/count keeps the innermost copy wider
        // than 20% of the surface. For example, 8 copies on a 1080x1920 surface give hPadding 54
        // and vPadding 96.
        if (count > 4) {
            startOffset = 0.4f / count;
        }
        // Padding uses the surface size at call time, and updateOverlays does not recompute it.
        this.vPadding = (int) (startOffset * this.surfaceHeight);
        this.hPadding = (int) (startOffset * this.surfaceWidth);
        AppLog.debugWithTag("CmGLSV", "updateCascadeCount() cascadeCount：" + count + " surHeight:" + this.surfaceHeight + " surWidth:" + this.surfaceWidth + " vPadding:" + this.vPadding + " hPadding:" + this.hPadding);
    }

    @Override
    protected void drawBackground() {
        GLES20.glClear(16384);
        GLES20.glViewport(0, 0, (int) this.surfaceWidth, (int) this.surfaceHeight);
        this.background.onInit();
        int i = 0;
        while (i < this.cascadeCount) {
            // Copy i is inset by i paddings on every side, so copy 0 fills the surface and each
            // later copy is smaller and centered.
            GLES20.glViewport(this.hPadding * i, this.vPadding * i, ((int) this.surfaceWidth) - ((this.hPadding * i) * 2), ((int) this.surfaceHeight) - ((this.vPadding * i) * 2));
            this.currentOverlay.onInit();
            i++;
        }
        // Restores the full viewport so the front layer covers the whole surface.
        GLES20.glViewport(0, 0, (int) this.surfaceWidth, (int) this.surfaceHeight);
        this.frontRenderer.onInit();
    }

    @Override
    public void setBackground(Operation operation, int c) {
        // An operation is applied on the GL thread and hides the progress indicator when done;
        // without one, the plain color is set at once.
        if (operation != null) {
            this.listener.showProgress();
            queueEvent(() -> applyOperation(operation));
            return;
        }
        this.background.setColor(c);
        requestRender();
    }

    public int getCascadeCount() {
        return cascadeCount;
    }

    @Override
    public float getSplitV() {
        return ((BackgroundRenderer) this.background).getSplit();
    }

    @Override
    public void addOverlays(Uri... uris) {
        this.logInfo.append(" SquareEditorGLSV.addOverlays()");
        if (uris != null && uris.length > 0) {
            for (Uri uri : uris) {
                // Every URI becomes an overlay created with edite 0.
                this.overlays.add(new UriOverlayLayer(uri, 0));
            }
            // currentOverlay is the first entry in the list, not the last one added.
            this.currentOverlay = (DrawableOverlay) this.overlays.get(0);
        }
    }

    @Override
    public void setOperation(final Operation... operations) {
        this.listener.showProgress();
        // Both array entries are consumed on the GL thread by applyOperations.
        queueEvent(() -> applyOperations(operations));
    }

    @Override
    public void setSplitV(float v) {
        this.splitV = v;
        ((BackgroundRenderer) this.background).setSplit(v);
    }
}
