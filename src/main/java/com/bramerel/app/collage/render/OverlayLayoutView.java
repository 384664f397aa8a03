package com.bramerel.app.collage.render;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLES20;

import app.collage.gl.BaseCollageGLSV;
import app.collage.gl.listener.GlListener;
import app.collage.gl.overlay.EffectOverlay;
import app.collage.operation.Operation;
import app.progress.shapes.ShapeDrawer;
import app.render.ui.DrawableOverlay;
import app.render.ui.TransformImageView;
import com.app.media.camera.effects.gesture.TouchGestureHandler;
import com.app.media.camera.effects.motion.layout.OverlayLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Photo collage view: a template (OverlayLayout) cuts the surface into cells, and each cell is an
 * EffectOverlay drawn into its cell's viewport, its photo covering the cell. Photos go to the
 * empty cells in order; a tap selects the cell under it.
 */
public class OverlayLayoutView extends BaseCollageGLSV {

    protected final Context context;
    protected OverlayLayout layout;
    private boolean selectionMode;
    /** Photos given before the first template, for its cells. */
    private final List<Uri> pendingUris = new ArrayList<>();

    public OverlayLayoutView(Context context, GlListener listener, StringBuilder logInfo) {
        super(context, listener, logInfo);
        this.context = context;
    }

    /** Keeps the cells' photos; cells past the old count start empty. */
    public void setLayout(Operation template) {
        layout = (OverlayLayout) template;
        layout.setBorderWidth(borderWidth);
        layout.setBorderRadius(borderRadius);
        List<TransformImageView> cells = new ArrayList<>();
        for (int i = 0; i < layout.getCellCount(); i++) {
            EffectOverlay cell = i < overlays.size() ? (EffectOverlay) overlays.get(i) : new EffectOverlay(context, i, null);
            cell.setLoaded(false);
            cells.add(cell);
        }
        overlays.clear();
        overlays.addAll(cells);
        currentOverlay = (DrawableOverlay) overlays.get(0);
        selectedOverlay = null;
        if (!pendingUris.isEmpty()) {
            loadUris(pendingUris.toArray(new Uri[0]));
            pendingUris.clear();
        }
        refreshLayout();
    }

    /** The picked photos, for the cells in order; empty entries (null) leave a cell empty. */
    @Override
    public void addOverlays(Uri... uris) {
        Collections.addAll(pendingUris, uris);
        if (layout != null) {
            loadUris(pendingUris.toArray(new Uri[0]));
            pendingUris.clear();
        }
    }

    /** setLayout, in selectionMode or not. */
    public void setTemplate(Operation template, boolean selectionMode) {
        setSelectionMode(selectionMode);
        setLayout(template);
    }

    /** On: taps pick the template's split lines rather than a cell. */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /** Sizes every cell to its viewport again and draws. */
    public void refreshLayout() {
        queueEvent(() -> updateOverlays(true));
        requestRender();
    }

    /** Fills the empty cells with uris, in order; with no template yet they wait for one. */
    @Override
    public void loadUris(Uri[] uris) {
        if (layout == null) {
            addOverlays(uris);
            return;
        }
        int next = 0;
        for (TransformImageView cell : overlays) {
            if (next < uris.length && cell.getImageUri() == null) {
                setCellImage((EffectOverlay) cell, uris[next++]);
            }
        }
        requestRender();
    }

    /** Puts uri into the selected cell, or the first empty one when none is selected. */
    public void setSelectedImage(Uri uri) {
        TransformImageView cell = selectedOverlay;
        if (!(cell instanceof EffectOverlay)) {
            cell = firstEmpty();
        }
        if (cell != null) {
            setCellImage((EffectOverlay) cell, uri);
            requestRender();
        }
    }

    @Override
    public void replaceOverlayUri(Uri uri) {
        setSelectedImage(uri);
    }

    private void setCellImage(EffectOverlay cell, Uri uri) {
        cell.setImageUri(uri);
        cell.setLoaded(false);
        cell.resetTransform();
        queueEvent(() -> updateOverlays(false));
    }

    private TransformImageView firstEmpty() {
        for (TransformImageView cell : overlays) {
            if (cell.getImageUri() == null) {
                return cell;
            }
        }
        return null;
    }

    @Override
    public int getNumOfEmpty() {
        int empty = 0;
        for (TransformImageView cell : overlays) {
            if (cell.getImageUri() == null) {
                empty++;
            }
        }
        return empty;
    }

    /** Every cell has its photo. */
    public boolean isReady() {
        return !overlays.isEmpty() && getNumOfEmpty() == 0;
    }

    @Override
    public void setBorderWidth(float borderWidth) {
        super.setBorderWidth(borderWidth);
        if (layout != null) {
            layout.setBorderWidth(borderWidth);
            refreshLayout();
        }
    }

    @Override
    public void setBorderRadius(float borderRadius) {
        super.setBorderRadius(borderRadius);
        if (layout != null) {
            layout.setBorderRadius(borderRadius);
            refreshLayout();
        }
    }

    /** The selected cell's rect in view pixels (y down), or null. */
    @Override
    public RectF getViewPort() {
        int index = overlays.indexOf(selectedOverlay);
        if (layout == null || index < 0) {
            return null;
        }
        RectF cell = cellRect(index, getWidth(), getHeight());
        return new RectF(cell.left, getHeight() - cell.top - cell.bottom, cell.left + cell.right, getHeight() - cell.top);
    }

    @Override
    public void swapOverlays(int i, int j) {
        super.swapOverlays(i, j);
        ((EffectOverlay) overlays.get(i)).setEffectId(i);
        ((EffectOverlay) overlays.get(j)).setEffectId(j);
        queueEvent(() -> updateOverlays(true));
    }

    /**
     * Cell index as a GL viewport in pixels of a w x h surface: x, y (from the bottom), width,
     * height. Split patterns give that form in fractions already; path shapes give their edges.
     */
    protected RectF cellRect(int index, float w, float h) {
        RectF r = layout.getCellRect(index);
        if (layout instanceof ShapeDrawer) {
            return new RectF(r.left * w, (1 - r.bottom) * h, r.width() * w, r.height() * h);
        }
        return new RectF(r.left * w, r.top * h, r.right * w, r.bottom * h);
    }

    @Override
    protected void updateOverlays(boolean sizeChanged) {
        if (layout == null) {
            super.updateOverlays(sizeChanged);
            return;
        }
        for (int i = 0; i < overlays.size(); i++) {
            EffectOverlay cell = (EffectOverlay) overlays.get(i);
            RectF rect = cellRect(i, surfaceWidth, surfaceHeight);
            if (!cell.isLoaded() && cell.getImageUri() != null) {
                cell.initGl();
                cell.onViewSizeChanged(screenWidth, screenHeight);
            }
            cell.setSize((int) rect.right, (int) rect.bottom);
        }
    }

    @Override
    protected void drawBackground() {
        if (layout == null) {
            super.drawBackground();
            return;
        }
        GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);
        background.onInit();
        for (int i = 0; i < overlays.size(); i++) {
            EffectOverlay cell = (EffectOverlay) overlays.get(i);
            RectF rect = cellRect(i, surfaceWidth, surfaceHeight);
            int x = (int) rect.left;
            int y = (int) rect.top;
            int cw = (int) rect.right;
            int ch = (int) rect.bottom;
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            GLES20.glScissor(x, y, cw, ch);
            if (cell.isPhotoMode() && cell.isLoaded()) {
                GLES20.glViewport(x, y, cw, ch);
                cell.onInit();
            } else {
                int color = cell.getBackgroundColor();
                GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        }
        GLES20.glViewport(0, 0, (int) surfaceWidth, (int) surfaceHeight);
    }

    /** Text and stickers first, then the cell under the point (or the template in selection mode). */
    @Override
    protected TransformImageView resolveTouchTarget(TransformImageView selected, TouchGestureHandler.TouchPoint point) {
        if (selected != null || layout == null) {
            return super.resolveTouchTarget(selected, point);
        }
        if (selectionMode) {
            // The split pattern itself, so its lines can be dragged.
            return layout instanceof TransformImageView ? (TransformImageView) layout : null;
        }
        float x = point.getX();
        float y = getHeight() - point.getY();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            RectF r = cellRect(i, getWidth(), getHeight());
            if (x >= r.left && x < r.left + r.right && y >= r.top && y < r.top + r.bottom) {
                return overlays.get(i);
            }
        }
        return null;
    }
}
