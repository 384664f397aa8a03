/*
 * Keeps the editor menu in step with the selected effect overlay. onSelectionChanged rebuilds
 * menuItems as the photo menu (mode 1) or the layer menu (mode 2) and calls refreshMenu, unless
 * the mode already matches. A swap click arms refreshPending so the next selection swaps effect
 * ids in the renderer instead; tryExit disarms it. Unhandled item ids fall through to the base
 * panel.
 */
package app.editor.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.base2.ActivityRefs;
import app.base2.BaseApp;
import app.collage.StringRes;
import com.bramerel.app.collage.activity.EditorBaseActivity;
import app.collage.gl.BaseEditorGLSV;
import app.collage.gl.overlay.EffectOverlay;
import app.collage.model.menu.MenuItem;
import app.render.ui.TransformImageView;
import editor.view.base.BaseEditorHelper;

/**
 * Menu panel shown when an effect overlay is selected in the editor.
 * Builds the photo menu (effect, flip, gallery, swap, rotate, tilt) or the
 * layer menu (color, camera, gallery) depending on the selected overlay.
 */

public class ImageMenuPanel extends BaseMenuPanel {

    /**
     * Set when the swap item's animation ends; while set, the next EffectOverlay selection is
     * treated as the swap partner.
     */
    private boolean refreshPending;

    public ImageMenuPanel(EditorBaseActivity originProvider, BaseEditorHelper helper, BaseEditorGLSV mainView) {
        super(originProvider, helper, mainView);
    }

    @Override
    public void onSelectionChanged(TransformImageView newSelection) {
        if (newSelection instanceof EffectOverlay) {
            EffectOverlay effectOverlay = (EffectOverlay) newSelection;
            int newEffectId = effectOverlay.getEffectId();

            // Second half of a swap: the previous and new effect ids go to the renderer, and
            // selectedOverlay and the menu stay unchanged.
            if (refreshPending) {
                renderer.swapOverlays(currentEffectId, newEffectId);
                renderer.requestRender();
                currentEffectId = newEffectId;
                refreshPending = false;
                return;
            }

            selectedOverlay = effectOverlay;
            currentIndex = -1;
            setTargetIndex(-1);

            currentEffectId = newEffectId;

            // Keep the current menu if it already matches the overlay's mode
            if (effectOverlay.isPhotoMode() && mode == 1
                    || !effectOverlay.isPhotoMode() && mode == 2 && menuItems.size() > 0) return;

            // The photo case keeps its menu even if menuItems is empty, while the layer case
            // rebuilds an empty list.
            menuItems.clear();
            if (((EffectOverlay) selectedOverlay).isPhotoMode()) {
                menuItems.add(new MenuItem(context.getString(StringRes.effects), "menus/menu_effect.png", 204));
                menuItems.add(new MenuItem(context.getString(StringRes.flipHorizontal), "menus/flip_h.png", 207));
                menuItems.add(new MenuItem(context.getString(StringRes.flipVertical), "menus/flip_v.png", 208));
                // Rotate's id has no case in onMenuItemClicked, so its click goes to the base
                // panel.
                int giveRotateMenu = 209;

                if (!omce) {
                    menuItems.add(new MenuItem(context.getString(StringRes.galleryPhoto), "menus/part_gallery.png", 203));
                }

                menuItems.add(new MenuItem(context.getString(StringRes.swap), "menus/menu_swap.png", 201));
                menuItems.add(new MenuItem(context.getString(StringRes.rotate), "menus/menu_rotate_right.png", giveRotateMenu));

                if (!omce && ActivityRefs.tiltEditorActivity != null) {
                    menuItems.add(new MenuItem(context.getString(StringRes.tilt), "menus/menu_tilt.png", 210));
                }

                if (BaseApp.isLargeHeap(context)) {
                    menuItems.addAll(extraMenuItems);
                }

                // With omce false, a tilt activity set and no large heap, the photo menu has seven
                // items: ids 204, 207, 208, 203, 201, 209, 210.
                mode = 1;
            } else {
                menuItems.add(new MenuItem(context.getString(StringRes.color), "menus/menu_color.png", 206));

                if (ActivityRefs.captureActivity != null) {
                    menuItems.add(new MenuItem(context.getString(StringRes.camera), "menus/part_camera.png", 205));
                }

                menuItems.add(new MenuItem(context.getString(StringRes.gallery), "menus/part_gallery.png", 202));
                mode = 2;
            }

            refreshMenu();
        } else {
            selectedOverlay = null;
        }
    }

    /**
     * The cast requires that the last selection was an EffectOverlay.
     */
    @Override
    public void applyIntensity(int percent) {
        ((EffectOverlay) selectedOverlay).setIntensity(percent);
        renderer.requestRender();
    }

    @Override
    public void onMenuItemClicked(int index) {
        // A tap past the end, such as index 7 on that seven-item menu, is ignored.
        if (index >= menuItems.size()) {
            return;
        }

        int itemId = ((MenuItem) menuItems.get(index)).getId();

        // Swap, color and gallery act in the onAnimationEnd of the listener passed to
        // runAnimation; every other id goes straight to the base class.
        switch (itemId) {
            case 201: // swap
                runAnimation(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Arms the refreshPending branch of onSelectionChanged for the overlay the
                        // user picks next.
                        refreshPending = true;
                        showMessage(context.getString(StringRes.swapHint));
                    }
                });
                return;

            case 206: // color
                runAnimation(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        int intensity = ((EffectOverlay) selectedOverlay).getIntensity();
                        startAction(206, intensity);
                    }
                });
                return;

            case 202:
            case 203: // gallery
                runAnimation(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Both gallery ids launch the picker with request code 1002.
                        launchPicker(1002);
                    }
                });
                return;
        }

        super.onMenuItemClicked(index);
    }

    @Override
    public boolean tryExit() {
        // Dropping a pending swap makes a later selection rebuild the menu normally.
        refreshPending = false;
        return super.tryExit();
    }
}
