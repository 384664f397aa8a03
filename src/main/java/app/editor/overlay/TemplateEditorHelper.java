/*
 * Drives an OverlayLayoutView that lays images out in a template, with overlays, border width and
 * border radius. On the first surface it builds a template list sized to the number of images. It
 * takes the template index from the intent extras, or picks one at random. Menu id 101 makes the
 * templates list the current items and switches to mode 101, so onItemSelected treats a chosen
 * index as a template. Menu id 102 opens two sliders whose values are scaled to and from the
 * view's border width and radius. Overlay choices in mode 1 and random picks from settings go
 * through currentItem and applyOperation.
 */
package app.editor.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.net.Uri;
import android.view.View;

import app.collage.IdRes;
import app.collage.SettingsActivity;
import app.collage.StringRes;
import com.bramerel.app.collage.activity.EditorBaseActivity;
import app.render.RenderState;
import app.collage.data.template.ListFactory;
import editor.view.base.AbstractEditorHelper;
import photo.editor.tools.PatternPart;
import app.editor.menu.ImageMenuPanel;
import com.bramerel.app.collage.editor.menu.tool.PatternMenu;
import com.bramerel.app.collage.render.OverlayLayoutView;
import app.collage.operation.Operation;
import app.collage.model.menu.MenuEntry;
import app.collage.model.menu.MenuItem;
import app.progress.shapes.ShapeDrawer;
import app.collage.gl.BaseEditorGLSV;
import app.collage.gl.overlay.EffectOverlay;
import app.render.ui.TransformImageView;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class TemplateEditorHelper extends EditorView {

    /**
     * Built in initOnFirstSurface, and used as currentItems while in mode 101.
     */
    private List<Operation> templates;

    /**
     * Set only while it is still null during initOnFirstSurface, so a template chosen earlier
     * survives a later first-surface init.
     */
    protected ShapeDrawer currentTemplate;

    public TemplateEditorHelper(EditorBaseActivity activity) {
        // Uses the activity's editor_view and no RenderState.
        this(activity, activity.findViewById(IdRes.editor_view), null);
    }

    public TemplateEditorHelper(EditorBaseActivity activity, View view, RenderState config) {
        super(activity, view, config);
    }

    @Override
    public void applyTemplateState(boolean state) {
        ((OverlayLayoutView) glView).setTemplate(currentTemplate, state);
        // The template is pushed to the view before the base class handles the state.
        super.applyTemplateState(state);
    }

    @Override
    public void applyEnabledOperations() {
        // apply the randomly chosen operations enabled in the settings
        if (enabledOperations != null) {
            for (String operation : enabledOperations) {
                if ("10".equals(operation)) {// TEMPLATE
                    // A random template is applied with the same false flag that onItemSelected
                    // uses for a user choice.
                    currentTemplate = (ShapeDrawer) pickRandomItem(templates);
                    ((OverlayLayoutView) glView).setTemplate(currentTemplate, false);
                } else if ("11".equals(operation)) {// pattern
                    ((PatternPart) patternHelper).pickRandom();
                } else if ("0".equals(operation)) { // OVERLAY
                    currentItem = pickRandomItem(overlayList);
                    applyOperation();
                }
            }
        }
        // One render request follows all the picks, and it is sent even when no operations are
        // enabled.
        glView.requestRender();
    }

    @Override
    public void setUserVisible(boolean shown) {
        super.setUserVisible(shown);
    }

    @Override
    public void onImagePicked(Uri uri) {
        // A null uri is ignored. Otherwise slot 0 of imageUris is replaced, which requires that
        // list to have at least one entry.
        if (uri != null) {
            imageUris.set(0, uri);
            ((OverlayLayoutView) glView).setSelectedImage(uri);
        }
    }

    @Override
    public void replaceImage(Uri uri) {
        ((OverlayLayoutView) glView).setSelectedImage(uri);
    }

    @Override
    public boolean isReady() {
        // Readiness comes entirely from the layout view.
        return ((OverlayLayoutView) glView).isReady();
    }

    @Override
    protected void createDrawHelper() {
        patternHelper = new PatternMenu((EditorBaseActivity) activity, this, (BaseEditorGLSV) glView);
    }

    @Override
    protected void createLayerHelper() {
        overlayController = new ImageMenuPanel((EditorBaseActivity) activity, this, (BaseEditorGLSV) glView);
        layerHelper = overlayController;
    }

    @Override
    protected AbstractEditorHelper findHelperFor(TransformImageView img) {
        if (img == null)
            return null;
        // Unlike the background helper, this path sets no overlayActive flag.
        if (img instanceof EffectOverlay)
            return overlayController;
        return super.findHelperFor(img);
    }

    @Override
    public void resetState() {
        super.resetState();
        // Only the overlay operation is sent again. The template stays as the view already has it.
        applyOperation();
    }

    @Override
    public void onItemSelected(int option) {
        // The selection and refresh happen before dispatch, and the option is not range-checked.
        // An index beyond currentItems makes get throw.
        selectedIndex = option;
        refreshMenu(false);
        final Operation operation = currentItems.get(option);
        switch (currentMode) {
            case 1:// Overlay operations
                currentItem = operation;
                selectedIndex = option;
                applyOperation();
                break;
            case 101:
                // In mode 101, currentItems is the templates list, which onMenuItemClicked sets, so
                // this cast holds.
                currentTemplate = (ShapeDrawer) operation;
                ((OverlayLayoutView) glView).setTemplate(currentTemplate, false);
                glView.requestRender();
                break;
            // Modes other than 1 and 101 go to the base class with the same option.
            default:
                super.onItemSelected(option);
        }
    }

    /**
     * The slider value is divided by 20, so 40 gives a border width of 2.0. The id 102 handler
     * multiplies by 20, so the slider opens where it was left.
     */
    @Override
    public void onFirstSliderChanged(float width) {
        ((OverlayLayoutView) glView).setBorderWidth(width / 20.0f);
    }

    /**
     * The slider value is divided by 5, so 10 gives a radius of 2.0, the inverse of the factor 5
     * used when the sliders open.
     */
    @Override
    public void onSecondSliderChanged(float radius) {
        ((OverlayLayoutView) glView).setBorderRadius(radius / 5.0f);
    }

    @Override
    public void onMenuItemClicked(int position) {
        if (position >= menuItems.size())
            return;
        MenuItem menuItem = (MenuItem) menuItems.get(position);
        // reset runs for every in-range position, including positions that are later passed to the
        // base class.
        reset();
        int id = menuItem.getId();
        if (id == 101) {
            animateThen(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The list switch happens only when the animation ends. If currentTemplate is
                    // not in templates, indexOf makes selectedIndex -1.
                    currentItems = templates;
                    selectedIndex = templates.indexOf(currentTemplate);
                    switchMode(101);
                }
            });
        } else if (id == 102) {
            animateThen(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The sliders start at the view's current values scaled back up, so a width of
                    // 2.0 shows as 40.
                    showTwoSliders(102, ((OverlayLayoutView) glView).getBorderWidth() * 20,
                            ((OverlayLayoutView) glView).getBorderRadius() * 5);
                }
            });
        } else
            super.onMenuItemClicked(position);
    }

    @Override
    protected void onInitView() {
        glView = new OverlayLayoutView(activity, this, log);
    }

    @Override
    protected void initOnFirstSurface() {
        // With no images, the fallback count decides the template list, so 0 images and 3
        // fallbacks give templates for 3.
        int numberOfImages = imageUris.size();
        if (numberOfImages == 0)
            numberOfImages = fallbackUris.size();
        templates = ListFactory.createCollageItems(numberOfImages);
        int index;
        // An index passed in the intent takes precedence. Otherwise Math.random gives an index
        // from 0 to size - 1.
        if (activity.getIntent().getExtras().containsKey("INTENT_TEMPLATE_INDEX"))
            index = activity.getIntent().getExtras().getInt("INTENT_TEMPLATE_INDEX");
        else
            index = (int) (Math.random() * templates.size());

        if (currentTemplate == null) {
            // An intent index past the end falls back to the first template. All of this applies
            // only when no template is set yet.
            if (index >= templates.size())
                index = 0;
            currentTemplate = (ShapeDrawer) templates.get(index);
        }
        // currentTemplate is settled before the base first-surface init runs.
        super.initOnFirstSurface();
        // The first overlay is the default, so overlayList needs at least one entry.
        currentItem = overlayList.get(0);
    }

    @Override
    protected void addMenuItems() {
        // The menu is built only once. Ids 101 and 102 are handled in onMenuItemClicked, and all
        // the others go to the base class.
        if (menuItems == null) {
            menuItems = new ArrayList<>();
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_layout), "menus/menu_layout.png", 101));
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_border), "menus/menu_border_adjust.png", 102));
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_background), "menus/menu_bg.png", 8));
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_effect), "menus/menu_effect.png", 1));

            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_draw), "menus/menu_draw.png", 15));
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_random), "menus/menu_random.png", 11));
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_sticker), "menus/menu_sticker.png", 10));
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_resolution), "menus/menu_reso.png", 3));
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_text), "menus/menu_text.png", 5));
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // The list is read after the base init, and applyEnabledOperations consumes it. A null
        // list skips the picks, but a render is still requested.
        enabledOperations = SettingsActivity.getRandomOperations(32, activity);
    }

    @Override
    public void onMenuItemSelected(int itemId) {
        if (itemId == IdRes.action_add_image) {
            // Unlike the background helper, the current overlay id is not cleared before counting
            // the empty slots.
            final int numOfEmptyOverlays = ((OverlayLayoutView) glView).getNumOfEmpty();
            if (numOfEmptyOverlays > 0) {
                AnimatorListenerAdapter action = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        openPickPhoto(numOfEmptyOverlays);
                    }
                };
                // Mode is set to -1 before the animation. An onItemSelected meanwhile falls to the
                // base class.
                currentMode = -1;
                animateThen(action);
            } else
                AppUtils.showCenteredToast(activity, activity.getString(StringRes.no_empty_overlay));
        } else {
            super.onMenuItemSelected(itemId);
        }
    }

}
