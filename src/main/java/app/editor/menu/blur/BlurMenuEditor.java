/*
 * Extends the pattern picker with a blur background kept as its own BlurOperation. The blur entry
 * is inserted at position 0 of the menu, and random picks choose it about one time in five. Split
 * changes always reselect blur before applying.
 */
package app.editor.menu.blur;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.net.Uri;

import app.collage.StringRes;
import app.collage.operation.effect.blur.BlurOperation;
import app.collage.model.menu.ImageMenuItem;
import app.collage.model.menu.MenuItem;
import app.collage.gl.BaseEditorGLSV;
import com.bramerel.app.collage.activity.EditorBaseActivity;
import editor.view.base.BaseEditorHelper;
import photo.editor.tools.PatternPart;

public class BlurMenuEditor extends PatternPart {

    /**
     * Created with no URI in loadDefaults; setBlurUri supplies the image later.
     */
    private BlurOperation blurLayer;

    public BlurMenuEditor(EditorBaseActivity f, BaseEditorHelper h, BaseEditorGLSV glview) {
        super(f, h, glview);
    }


    @Override
    public void pickRandom() {
        // About 20% of calls select blur with color -1, and the rest use the base choice.
        if (Math.random() < 0.2) {
            this.selectedItem = this.blurLayer;
            this.color = -1;
            applySelection();
        } else {
            super.pickRandom();
        }
    }

    public void setBlurUri(Uri uri) {
        this.blurLayer.setUri(uri);
    }


    @Override
    public void setSplitValue(float v) {
        this.renderer.setSplitV(v);
        this.selectedItem = this.blurLayer;
        applySelection();
    }


    @Override
    public void onMenuItemClicked(int pos) {
        consumeResult();
        // Consumes any pending result first, then ignores positions beyond the list.
        if (pos >= this.pendingItems.size()) {
            return;
        }
        MenuItem menuItem = (MenuItem) this.pendingItems.get(pos);
        // The 601 entry selects blur only if it is not already selected, then animates and opens a
        // transform with the current split.
        if (menuItem.getId() == 601) {
            if (this.selectedItem != this.blurLayer) {
                this.selectedItem = this.blurLayer;
                applySelection();
            }
            runAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    applyTransform(601, StringRes.blurTitle, renderer.getSplitV());
                }
            });
            return;
        }
        // All other items fall through to the base handler.
        super.onMenuItemClicked(pos);
    }


    @Override
    protected void loadDefaults() {
        super.loadDefaults();
        BlurOperation blurOperation = new BlurOperation(null);
        this.selectedItem = blurOperation;
        this.blurLayer = blurOperation;
        // Blur is the initial selection, with color -1 as in the other blur selections.
        this.color = -1;
    }


    @Override
    protected void ensureItems() {
        super.ensureItems();
        if (this.pendingItems != null) {
            // Inserting at 0 shifts every base item down one position.
            this.pendingItems.add(0, new ImageMenuItem(null, "menus/menu_bg_blur.png", 601));
        }
    }
}
