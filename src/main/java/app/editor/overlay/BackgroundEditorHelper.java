/*
 * Drives a BackgroundGLSV that draws a background with overlays on it. A selection in the editor
 * updates either the overlay operation (currentItem, sent through setOperation) or the background
 * operation (currentAsset, sent through setBgOperation), and currentMode decides which one. On
 * init, the settings list of enabled operations is read, and applyEnabledOperations turns it into
 * random background, pattern and overlay picks. Both add-image paths count the empty overlay slots
 * and open the photo picker with that count. If no slot is empty, they show a toast instead.
 * initOnFirstSurface seeds currentItem, currentAsset and borderColor, which resetState and the
 * border slider then rely on.
 */
package app.editor.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.net.Uri;
import android.util.Log;

import app.collage.IdRes;
import app.collage.SettingsActivity;
import app.collage.StringRes;
import com.bramerel.app.collage.activity.EditorBaseActivity;
import editor.view.base.AbstractEditorHelper;
import photo.editor.tools.PatternPart;
import app.editor.menu.ImageMenuPanel;
import com.bramerel.app.collage.editor.menu.tool.PatternMenu;
import app.collage.gl.BackgroundGLSV;
import app.collage.operation.Operation;
import app.collage.model.menu.MenuEntry;
import app.collage.model.menu.MenuItem;
import app.collage.gl.BaseEditorGLSV;
import app.collage.gl.overlay.EffectOverlay;
import app.render.ui.TransformImageView;
import app.util.AppUtils;

import java.util.ArrayList;

/**
 * Editor for overlays drawn on a background. currentItem drives the overlay through setOperation,
 * and currentAsset drives the background through setBgOperation.
 */
public class BackgroundEditorHelper extends EditorView {

    /**
     * Last border colour chosen, kept so the range control for menu id 6 opens at the current
     * colour rather than a fresh default.
     */
    private int borderColor;

    public BackgroundEditorHelper(EditorBaseActivity activity) {
        super(activity);
    }

    @Override
    public void applyEnabledOperations() {
        // apply the randomly chosen operations enabled in the settings
        if (enabledOperations != null) {
            // Entries are handled in list order, and each entry triggers its own random pick, so a
            // repeated entry simply picks again.
            for (String operation : enabledOperations) {
                if ("1".equals(operation)) {// background operation
                    // setBgOperation is called right after the pick, so the view receives
                    // currentAsset as it stands once pickRandomPrimary has run.
                    pickRandomPrimary();
                    ((BackgroundGLSV) glView).setBgOperation(currentAsset);
                } else if ("11".equals(operation)) {// pattern
                    ((PatternPart) patternHelper).pickRandom();
                } else if ("0".equals(operation)) {// overlay operation
                    pickRandomSecondary();
                    applyOperation();
                }
            }
        }
    }

    @Override
    protected void applyOperation() {
        // Sends only the overlay operation, because the background operation goes to the view
        // separately through setBgOperation.
        glView.setOperation(currentItem);
    }

    @Override
    public void onImagePicked(Uri uri) {
        // A picked image always replaces the background, with no null check at this level.
        replaceImage(uri);
    }

    @Override
    public void replaceImage(Uri uri) {
        Log.d("BaseEditorHelper", "changeImage");
        ((BackgroundGLSV) glView).setBackgroundUri(uri);
    }

    @Override
    protected void createDrawHelper() {
        // The pattern menu is bound to this helper and the shared view, and applyEnabledOperations
        // later casts it to PatternPart for random picks.
        patternHelper = new PatternMenu((EditorBaseActivity) activity, this, (BaseEditorGLSV) glView);
    }

    @Override
    protected void createLayerHelper() {
        // One panel instance serves as both overlayController and layerHelper.
        overlayController = new ImageMenuPanel((EditorBaseActivity) activity, this, (BaseEditorGLSV) glView);
        layerHelper = overlayController;
    }

    @Override
    protected AbstractEditorHelper findHelperFor(TransformImageView img) {
        // A null image gets null without asking the base class.
        if (img == null)
            return null;
        if (img instanceof EffectOverlay) {
            // Returning an overlay's panel also sets overlayActive as a side effect. Nothing
            // here clears it.
            overlayActive = true;
            return overlayController;
        }
        // Image types other than overlays are resolved by the base class.
        return super.findHelperFor(img);
    }

    @Override
    public void resetState() {
        // After the base reset, both the background and the overlay operation are sent again, so
        // the view matches currentAsset and currentItem.
        super.resetState();
        ((BackgroundGLSV) glView).setBgOperation(currentAsset);
        applyOperation();
    }

    @Override
    public void onItemSelected(final int option) {
        // An out-of-range option is ignored completely, including the menu refresh.
        if (option < currentItems.size()) {
            final Operation operation = currentItems.get(option);
            // Mode 1 changes the overlay and mode 2 changes the background. Any other mode, such
            // as -1 during photo picking, changes nothing, but the menu is still refreshed.
            switch (currentMode) {
                case 1:// Overlay operations
                    currentItem = operation;
                    selectedIndex = option;
                    glView.setOperation(currentItem);
                    break;
                case 2:
                    currentAsset = operation;
                    selectedIndex = option;
                    ((BackgroundGLSV) glView).setBgOperation(currentAsset);
                    break;
            }
            refreshMenu(false);
        }
    }

    @Override
    public void onColorSelected(int color) {
        borderColor = color;
        ((BackgroundGLSV) glView).setBorderColor(color);
    }

    @Override
    public void onMenuItemClicked(final int position) {
        if (position >= menuItems.size())
            return;
        MenuItem menuItem = (MenuItem) menuItems.get(position);
        int id = menuItem.getId();
        // Id 6 is the border entry from addMenuItems, and its range control opens with the stored
        // colour once the menu animation ends.
        if (id == 6) {
            animateThen(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    showRange(6, borderColor);
                }
            });
        } else if (id == 104) {
            ((BackgroundGLSV) glView).setCurOverlayId(-1);
            // The current overlay id is cleared before counting. The count is passed on to the
            // picker, so three empty slots give openPickPhoto(3).
            final int numOfEmptyOverlays = ((BackgroundGLSV) glView).getNumOfEmpty();
            if (numOfEmptyOverlays > 0) {
                AnimatorListenerAdapter action = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        openPickPhoto(numOfEmptyOverlays);
                    }
                };
                // Mode is set to -1 before the animation starts. An onItemSelected arriving
                // meanwhile then matches no case.
                currentMode = -1;
                animateThen(action);
            } else
                AppUtils.showCenteredToast(activity, activity.getString(StringRes.no_empty_overlay));
        } else {
            // Every other menu id, including 8, 2, 1, 15, 10, 11 and 5, is handled by the base
            // class.
            super.onMenuItemClicked(position);
        }
    }

    @Override
    protected void onInitView() {
        // Every cast of glView to BackgroundGLSV in this class relies on this assignment.
        glView = new BackgroundGLSV(activity, this, log);
    }

    @Override
    protected void initOnFirstSurface() {
        super.initOnFirstSurface();
        // overlayList and assetList each need at least one entry here, since get(0) throws on an
        // empty list.
        currentItem = overlayList.get(0);
        currentAsset = assetList.get(0);
        // This is the default border colour until onColorSelected replaces it.
        borderColor = 0x954535;
    }

    @Override
    protected void addMenuItems() {
        // The menu is built only once, and later calls keep the existing list. Only ids 6 and 104
        // are handled in onMenuItemClicked; the rest go to the base class.
        if (menuItems == null) {
            menuItems = new ArrayList<>();
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_background), "menus/menu_bg.png", 8));
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_frame), "menus/menu_frame.png", 2));
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_effect), "menus/menu_effect.png", 1));
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_draw), "menus/menu_draw.png", 15));
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_sticker), "menus/menu_sticker.png", 10));
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_border), "menus/menu_frame.png", 6));
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_random), "menus/menu_random.png", 11));
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_text), "menus/menu_text.png", 5));
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_add), "menus/menu_add.png", 104));
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // The list is read after the base init and is used later by applyEnabledOperations. A null
        // result means no random operations are applied.
        enabledOperations = SettingsActivity.getRandomOperations(33, activity);
    }

    @Override
    public void onMenuItemSelected(int itemId) {
        // Follows the same flow as menu id 104 in onMenuItemClicked: clear the current overlay,
        // count the empty slots, then pick photos or show a toast.
        if (itemId == IdRes.action_add_image) {
            ((BackgroundGLSV) glView).setCurOverlayId(-1);
            final int numOfEmptyOverlays = ((BackgroundGLSV) glView).getNumOfEmpty();
            if (numOfEmptyOverlays > 0) {
                AnimatorListenerAdapter action = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        openPickPhoto(numOfEmptyOverlays);
                    }
                };
                currentMode = -1;
                animateThen(action);
            } else
                AppUtils.showCenteredToast(activity, activity.getString(StringRes.no_empty_overlay));
        } else {
            super.onMenuItemSelected(itemId);
        }
    }

}
