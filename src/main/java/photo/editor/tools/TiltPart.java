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
 * Menu of a selected text layer: tilt it with the slider (-180 to 180 degrees) or mirror it.
 */
public class TiltPart extends AbstractEditorHelper {

    private static final int TILT = 701;
    private static final int FLIP = 702;

    public TiltPart(EditorBaseActivity context, BaseEditorHelper controller, BaseEditorGLSV renderer) {
        super(context, controller, renderer);
    }

    @Override
    protected void ensureItems() {
        if (pendingItems == null) {
            pendingItems = new ArrayList<>();
            pendingItems.add(new IconMenuItem(context.getString(StringRes.tilt), "menus/menu_tilt.png", TILT));
            pendingItems.add(new IconMenuItem(context.getString(StringRes.flipHorizontal), "menus/flip_h.png", FLIP));
        }
    }

    @Override
    public void onMenuItemClicked(int position) {
        if (position >= pendingItems.size() || dataSource == null) {
            return;
        }
        int id = ((MenuItem) pendingItems.get(position)).getId();
        if (id == TILT) {
            runAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The angle in radians maps -PI..PI onto the slider's 0..1.
                    applyTransform(TILT, StringRes.tilt, (float) ((dataSource.getAngle() / Math.PI + 1) / 2));
                }
            });
        } else if (id == FLIP) {
            dataSource.flipHorizontally();
            renderer.requestRender();
        }
    }

    @Override
    public void setSplitValue(float value) {
        if (dataSource != null && getSelectedIndex() == TILT) {
            dataSource.setAngle((float) ((value * 2 - 1) * Math.PI));
            renderer.requestRender();
        }
    }
}
