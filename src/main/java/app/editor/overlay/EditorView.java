package app.editor.overlay;

import android.net.Uri;
import android.view.View;

import app.collage.IdRes;
import editor.view.base.AbstractEditorHelper;
import editor.view.base.BaseEditorHelper;
import photo.editor.tools.PatternPart;
import com.bramerel.app.collage.editor.menu.tool.PatternMenu;
import app.editor.menu.BaseMenuPanel;
import app.collage.gl.BaseCollageGLSV;
import app.render.RenderState;
import com.bramerel.app.collage.activity.EditorBaseActivity;

import java.util.Arrays;
import java.util.List;

public class EditorView extends BaseEditorHelper {

    protected BaseMenuPanel overlayController;
    /** The menu of a selected cell, made by createLayerHelper. */
    protected AbstractEditorHelper layerHelper;
    /** Sizes the templates when no photos came with the intent: two empty cells. */
    protected final List<Uri> fallbackUris = Arrays.asList(null, null);
    /** Whether the helpers let the user change things. */
    protected boolean editable = true;

    EditorView(EditorBaseActivity context) {
        super(context, context.findViewById(IdRes.editor_root), null);
    }

    EditorView(EditorBaseActivity context, View view, RenderState state) {
        super(context, view, state);
    }

    /**
     * The cell menu is made and attached with the other helpers.
     */
    @Override
    protected void initHelpers() {
        super.initHelpers();
        createLayerHelper();
        if (layerHelper != null) {
            layerHelper.attach();
        }
    }

    protected void createLayerHelper() {
    }

    /**
     * The first surface is set up: the template goes to the view, out of selection mode.
     */
    @Override
    protected void initOnFirstSurface() {
        super.initOnFirstSurface();
        applyTemplateState(false);
    }

    public void applyTemplateState(boolean state) {
    }

    /**
     * The base never reports ready. Subclasses override this with their view's real state.
     */
    public boolean isReady() {
        return false;
    }

    /**
     * After the base menu is restored, the draw button is shown and ID_CAMENE is hidden. Either
     * view may be absent from the layout, hence the null checks.
     */
    @Override
    protected void restoreMainMenu() {
        super.restoreMainMenu();
        View drawButton = rootView.findViewById(IdRes.ID_DRAW);
        View cameraButton = rootView.findViewById(IdRes.ID_CAMENE);
        if (drawButton != null) {
            drawButton.setVisibility(View.VISIBLE);
        }
        if (cameraButton != null) {
            cameraButton.setVisibility(View.GONE);
        }
    }

    public void onImagePicked(Uri result) {
    }

    /**
     * The pattern helper is cast to both PatternMenu and PatternPart. It reloads its images and
     * then, only while its list is the one showing, refreshes.
     */
    @Override
    public void onImagesLoaded(boolean hasMore) {
        super.onImagesLoaded( hasMore);
        if (patternHelper != null) {
            ((PatternMenu) patternHelper).reloadImages();
            if (activeHelper == patternHelper) {
                ((PatternPart) patternHelper).refresh();
            }
        }
    }

    /**
     * glView must be a BaseCollageGLSV here.
     */
    public void setImages(List<Uri> images) {
        ((BaseCollageGLSV) glView).loadUris(images.toArray(new Uri[0]));
    }

    public void setImage(Uri image) {
        if (patternHelper != null) {
            ((PatternMenu) patternHelper).setImage(image);
        }
    }
}
