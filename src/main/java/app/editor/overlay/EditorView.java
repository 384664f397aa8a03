package app.editor.overlay;

import android.net.Uri;
import android.view.View;

import app.collage.IdRes;
import editor.view.base.BaseEditorHelper;
import photo.editor.tools.PatternPart;
import com.bramerel.app.collage.editor.menu.tool.PatternMenu;
import com.bramerel.app.collage.editor.menu.tool.ToolMenuHelper;
import app.collage.gl.BaseCollageGLSV;
import app.render.RenderState;
import com.bramerel.app.collage.ui.EditorActivity;

public class EditorView extends BaseEditorHelper {

    protected ToolMenuHelper overlayController;

    EditorView(EditorActivity context) {
        super(context, context.findViewById(IdRes.container), null);
    }

    EditorView(EditorActivity context, View view, RenderState state) {
        super(context, view, state);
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
        View viewById = rootView.findViewById(IdRes.ID_DRAW);
        View viewById12 = rootView.findViewById(IdRes.ID_CAMENE);
        if (viewById != null) {
            viewById.setVisibility(View.VISIBLE);
        }
        if (viewById12 != null) {
            viewById12.setVisibility(View.GONE);
        }
    }

    public void onImagePicked(Uri result) {
    }

    /**
     * The pattern helper is cast to both PatternMenu and PatternPart. It reloads its images and
     * then refreshes.
     */
    @Override
    public void onImagesLoaded(boolean hasMore) {
        super.onImagesLoaded( hasMore);
        if (patternHelper != null) {
            ((PatternMenu) patternHelper).reloadImages();
            ((PatternPart) patternHelper).refresh();
        }
    }

    /**
     * glView must be a BaseCollageGLSV here.
     */
    public void setImages(Uri[] images) {
        ((BaseCollageGLSV) glView).setImages(images);
    }

    public void setImage(Uri image) {
        if (patternHelper != null) {
            ((PatternMenu) patternHelper).setImage(image);
        }
    }
}
