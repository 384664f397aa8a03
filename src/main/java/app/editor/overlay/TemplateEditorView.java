/*
 * Edits a collage whose cells follow a template, drawn by an OverlayLayoutView with an overlay
 * effect on top. On the first surface, initHelper picks the starting template from the intent or
 * at random, sends it to the view, and then lets the base class load its catalogs. Menu entries
 * 101 and 102 open the template list and the border sliders, and onItemSelected applies a template
 * or an overlay depending on currentMode. The layout helper is measured once after the first
 * layout pass. It is shown only when a split-pattern image or an effect overlay is selected, and
 * it is then placed over the view port on the UI thread.
 */
package app.editor.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.view.ViewTreeObserver;

import app.collage.IdRes;
import app.collage.SettingsActivity;
import app.collage.StringRes;
import app.collage.data.template.ListFactory;
import editor.view.base.AbstractEditorHelper;
import photo.editor.tools.PatternPart;
import app.editor.menu.ImageMenuPanel;
import com.bramerel.app.collage.editor.menu.tool.PatternMenu;
import com.bramerel.app.collage.layout.TemplateLayoutHelper;
import com.bramerel.app.collage.render.OverlayLayoutView;
import app.collage.gl.BaseEditorGLSV;
import app.render.ui.TransformImageView;
import app.collage.gl.overlay.EffectOverlay;
import app.collage.operation.Operation;
import app.collage.model.menu.MenuEntry;
import app.motion.easing.SplitPatternBase;
import app.render.RenderState;
import com.bramerel.app.collage.activity.EditorBaseActivity;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class TemplateEditorView extends EditorView {

    private List<Operation> templateList;
    private TemplateLayoutHelper layoutHelper;
    protected Operation currentTemplate;

    public TemplateEditorView(EditorBaseActivity context) {
        // Uses the editor_root view with no saved render state.
        this(context, context.findViewById(IdRes.editor_root), null);
    }

    public TemplateEditorView(EditorBaseActivity context, View view, RenderState state) {
        super(context, view, state);
        // layoutHelper must exist before the listener fires. The listener removes itself after its
        // first call, so measure runs only once, after glView has its size.
        layoutHelper = new TemplateLayoutHelper(view);
        glView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutHelper.measure();
                glView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public boolean isReady() {
        // Readiness comes from the overlay view, which onInitView installs as glView.
        return ((OverlayLayoutView) glView).isReady();
    }

    @Override
    protected void onInitView() {
        // Every cast to OverlayLayoutView in this class depends on glView being set here.
        glView = new OverlayLayoutView(activity, this, log);
    }

    @Override
    public void onImagePicked(Uri uri) {
        replaceImage(uri);
    }

    private void finishLayout() {
        layoutHelper.hide();
    }

    @Override
    public void onImageSelected(TransformImageView im) {
        // The work is moved to the UI thread because it shows views and reads view sizes.
        activity.runOnUiThread(() -> handleSpecialCase(im));

    }

    private void handleSpecialCase(TransformImageView im) {
        // A split-pattern image opens the layout handles, placed over the view port, instead of
        // the base selection handling.
        if (im instanceof SplitPatternBase) {
            layoutHelper.setShown(true);
            postViewPortUpdate();
        } else {
            super.onImageSelected(im);
        }
    }

    @Override
    public void onImageDeselected(TransformImageView im) {
        // If a split image is deselected while the handles are showing, they are only
        // repositioned. In every other case they are hidden on the UI thread and the base class
        // handles the deselection.
        if (layoutHelper.isShown() && im instanceof SplitPatternBase) {
            postViewPortUpdate();
        } else {
            activity.runOnUiThread(this::finishLayout);
            super.onImageDeselected(im);
        }
    }

    private void postViewPortUpdate() {
        activity.runOnUiThread(this::updateViewPort);
    }

    private void updateViewPort() {
        // The handles are placed from the overlay's view port rectangle, the GL view size and
        // leftOffset.
        RectF rc = ((OverlayLayoutView) glView).getViewPort();
        layoutHelper.update(rc, glView.getWidth(), glView.getHeight(), leftOffset);
    }

    @Override
    protected void initHelper() {
        // The number of cells decides which templates are offered. With no images, fallbackUris
        // gives two cells.
        int size = imageUris.size();
        if (size == 0) {
            size = fallbackUris.size();
        }
        templateList = ListFactory.createStoryItems(size);
        int firstTemplate;

        // The intent extra wins. Otherwise a random index in [0, size) is used, so with 6
        // templates and a random value of 0.5 the index is 3.
        if (activity.getIntent().getExtras() != null && activity.getIntent().getExtras().containsKey("INTENT_TEMPLATE_INDEX")) {
            firstTemplate = activity.getIntent().getExtras().getInt("INTENT_TEMPLATE_INDEX");
        } else {
            firstTemplate = (int) (Math.random() * templateList.size());
        }
        // The template is chosen only when none is set yet, so a later call keeps the user's
        // choice. An index past the end falls back to the first template.
        if (currentTemplate == null) {
            if (firstTemplate >= templateList.size()) {
                firstTemplate = 0;
            }
            currentTemplate = templateList.get(firstTemplate);
        }

        ((OverlayLayoutView) glView).setLayout(currentTemplate);

        // The template is set on the view before the base class loads the overlay catalogs.
        super.initHelper();


        currentItem = overlayList.get(0);
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        // Replaces the enabled operation set, after the base settings load, with the set read
        // through SettingsActivity.
        enabledOperations = SettingsActivity.getRandomOperations(31, activity);
    }

    @Override
    public void onSurfaceReady() {
        super.onSurfaceReady();
        // onSurfaceReady in the base class runs initHelper only once, so currentItem is loaded
        // before it is sent to the view here.
        applyOperation();
    }

    @Override
    public void onSecondSliderChanged(float progress) {
        ((OverlayLayoutView) glView).setBorderRadius(progress / 10f);
        // Radius is the slider value divided by 10, so 25 gives 2.5. Menu 102 multiplies by 10 to
        // restore the slider position.
        glView.requestRender();
    }

    @Override
    public void onFirstSliderChanged(float progress) {
        ((OverlayLayoutView) glView).setBorderWidth(progress / 20f);
        // Width is the slider value divided by 20, so 40 gives 2.0. Menu 102 multiplies by 20 to
        // restore the slider position.
        glView.requestRender();
    }


    private void applyCurrentTemplate() {
        // Sets a random template, leaves selection mode and lays the cells out again. The caller
        // requests the render.
        currentTemplate = pickRandomItem(templateList);
        ((OverlayLayoutView) glView).setLayout(currentTemplate);
        ((OverlayLayoutView) glView).setSelectionMode(false);
        ((OverlayLayoutView) glView).refreshLayout();
    }

    @Override
    public void applyEnabledOperations() {
        if (enabledOperations != null) {
            // Code "10" picks a template, "11" picks a random pattern and "0" picks an overlay
            // from the full overlay list. Unlike the base version, no state is popped first, and
            // one render is requested at the end.
            for (String op : enabledOperations) {
                if ("10".equals(op)) {
                    applyCurrentTemplate();
                } else if ("11".equals(op)) {
                    ((PatternPart) patternHelper).pickRandom();
                } else if ("0".equals(op)) {
                    currentItem = pickRandomItem(overlayList);
                    applyOperation();
                }
            }
        }
        glView.requestRender();
    }

    @Override
    protected void applyOperation() {
        // Only the overlay is passed; currentAsset is not used here.
        glView.setOperation(currentItem);
    }


    @Override
    public void replaceImage(Uri uri) {
        ((OverlayLayoutView) glView).setSelectedImage(uri);
    }

    @Override
    protected void addMenuItems() {
        // The list is built once. Ids 101 and 102 are handled in onMenuItemClicked, and the others
        // go to the base class.
        if (menuItems == null) {
            menuItems = new ArrayList<>();
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_layout), "menus/menu_layout.png", 101));
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_adjust), "menus/menu_border_adjust.png", 102));
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_bg), "menus/menu_bg.png", 8));
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_effect), "menus/menu_effect.png", 1));
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_draw), "menus/menu_draw.png", 15));
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_random), "menus/menu_random.png", 11));
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_sticker), "menus/menu_sticker.png", 10));
            menuItems.add(new MenuEntry(activity.getString(StringRes.menu_text), "menus/menu_text.png", 5));
            menuItems.add(new MenuEntry(activity.getString(StringRes.export), "menus/menu_reso.png", 3));
        }
    }

    @Override
    public void onMenuItemClicked(int index) {
        // An index past the list is ignored. Any open state is popped before the entry acts.
        if (index >= menuItems.size()) {
            return;
        }
        final MenuEntry item = (MenuEntry) menuItems.get(index);
        popState();
        int id = item.getId();
        switch (id) {
            case 101:
                animateThen(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Shows the template list with the current template marked as selected.
                        currentItems = templateList;
                        selectedIndex = templateList.indexOf(currentTemplate);
                        switchMode(101);
                    }
                });
                break;
            case 102:
                animateThen(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Both sliders start from the current border values scaled by 20 and 10,
                        // the inverse of the slider handlers.
                        showTwoSliders(102, ((OverlayLayoutView) glView).getBorderWidth() * 20f, ((OverlayLayoutView) glView).getBorderRadius() * 10f);
                    }
                });
                break;
            default:
                super.onMenuItemClicked(index);
                break;
        }
    }

    @Override
    public void onItemSelected(int item) {
        selectedIndex = item;
        setLoading(false);
        // selectedIndex is set first for every menu. Menu 1 selects overlays, and 101 selects
        // templates.
        Operation operation = currentItems.get(item);
        switch (currentMode) {
            case 1:
                currentItem = operation;
                selectedIndex = item;
                applyOperation();
                break;
            case 101:
                // The chosen template replaces the current one and is drawn at once.
                currentTemplate = currentItems.get(item);
                ((OverlayLayoutView) glView).setLayout(currentTemplate);
                ((OverlayLayoutView) glView).setSelectionMode(false);
                ((OverlayLayoutView) glView).refreshLayout();
                glView.requestRender();
                break;
            default:
                super.onItemSelected(item);
                break;
        }
    }

    @Override
    protected AbstractEditorHelper findHelperFor(TransformImageView parent) {
        // The handles are off unless the parent is an effect overlay, which uses
        // overlayController. A null parent returns a null helper and hides the handles.
        layoutHelper.setShown(false);
        AbstractEditorHelper helper = null;
        if (parent != null) {
            if (parent instanceof EffectOverlay) {
                layoutHelper.setShown(true);
                helper = overlayController;
            } else {
                helper = super.findHelperFor(parent);
            }
        }
        if (layoutHelper.isShown()) {
            postViewPortUpdate();
        } else {
            layoutHelper.hide();
        }
        return helper;
    }

    @Override
    protected void clearOverlays() {
        layoutHelper.hide();
        super.clearOverlays();
    }

    @Override
    protected void createDrawHelper() {
        // patternHelper is a PatternMenu here, which the casts in EditorView rely on.
        patternHelper = new PatternMenu((EditorBaseActivity) activity, this, (BaseEditorGLSV) glView);
        patternHelper.setInteractive(editable);
    }

    @Override
    protected void createLayerHelper() {
        overlayController = new ImageMenuPanel((EditorBaseActivity) activity, this, (BaseEditorGLSV) glView);
        overlayController.setInteractive(editable);
        // Storing it as layerHelper lets initHelpers attach it with the other helpers.
        layerHelper = overlayController;
    }

    @Override
    public void onMenuItemSelected(int view) {
        if (view == IdRes.ID_DRAW) {
            // The draw button opens the photo picker for as many photos as there are empty cells,
            // clearing currentMode first. With no empty cells, only the msg_fill_empty toast
            // appears.
            final int emptyOverlays = ((OverlayLayoutView) glView).getNumOfEmpty();
            if (emptyOverlays > 0) {
                currentMode = -1;
                animateThen(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        openPickPhoto(emptyOverlays);
                    }
                });
            } else {
                AppUtils.showCenteredToast(activity, activity.getString(StringRes.msg_fill_empty));
            }
        } else {
            super.onMenuItemSelected(view);
        }
    }
}
