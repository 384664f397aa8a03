package photo.editor.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.collage.StringRes;
import app.collage.gl.BaseEditorGLSV;
import app.collage.model.menu.IconMenuItem;
import app.collage.model.menu.MenuItem;
import com.bramerel.app.collage.activity.EditorBaseActivity;
import editor.view.base.AbstractEditorHelper;
import editor.view.base.BaseEditorHelper;

import java.util.ArrayList;

/**
 * Menu of a selected sticker: size it with the slider (0.2 to 3 times) or mirror it.
 */
public class CropPart extends AbstractEditorHelper {

    private static final int SIZE = 711;
    private static final int FLIP = 712;
    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 3f;

    public CropPart(EditorBaseActivity context, BaseEditorHelper controller, BaseEditorGLSV renderer) {
        super(context, controller, renderer);
    }

    @Override
    protected void ensureItems() {
        if (pendingItems == null) {
            pendingItems = new ArrayList<>();
            pendingItems.add(new IconMenuItem(context.getString(StringRes.adjust), "menus/menu_adjust.png", SIZE));
            pendingItems.add(new IconMenuItem(context.getString(StringRes.flipHorizontal), "menus/flip_h.png", FLIP));
        }
    }

    @Override
    public void onMenuItemClicked(int position) {
        if (position >= pendingItems.size() || dataSource == null) {
            return;
        }
        int id = ((MenuItem) pendingItems.get(position)).getId();
        if (id == SIZE) {
            runAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    applyTransform(SIZE, StringRes.adjust,
                            (dataSource.getZoomScale() - MIN_SCALE) / (MAX_SCALE - MIN_SCALE));
                }
            });
        } else if (id == FLIP) {
            dataSource.flipHorizontally();
            renderer.requestRender();
        }
    }

    @Override
    public void setSplitValue(float value) {
        if (dataSource != null && getSelectedIndex() == SIZE) {
            dataSource.setZoomScale(MIN_SCALE + value * (MAX_SCALE - MIN_SCALE));
            renderer.requestRender();
        }
    }
}
