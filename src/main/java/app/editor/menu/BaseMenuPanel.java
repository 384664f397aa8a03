package app.editor.menu;

import android.content.Intent;

import app.base2.ActivityRefs;
import app.collage.gl.BaseEditorGLSV;
import app.collage.operation.Operation;
import app.render.ui.TransformImageView;
import app.util.AppUtils;
import app.util.FileUtils;
import com.bramerel.app.collage.activity.EditorBaseActivity;
import editor.view.base.AbstractEditorHelper;
import editor.view.base.BaseEditorHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The menu of a selected layer. Selecting another layer keeps the panel and rebuilds its menu in
 * onSelectionChanged. The base handles the entries that act on the layer itself: flips, rotate,
 * camera, tilt of its photo, and the intensity slider.
 */
public class BaseMenuPanel extends AbstractEditorHelper {

    protected final List<Operation> menuItems = new ArrayList<>();
    /** Entries only large-heap devices get. */
    protected final List<Operation> extraMenuItems = new ArrayList<>();
    protected TransformImageView selectedOverlay;
    protected int currentEffectId = -1;
    protected int currentIndex = -1;
    /** 1: a photo's menu, 2: an empty layer's. */
    protected int mode;
    /** Set for a single-photo editor: no gallery or tilt entry then. */
    protected boolean omce;

    public BaseMenuPanel(EditorBaseActivity context, BaseEditorHelper controller, BaseEditorGLSV renderer) {
        super(context, controller, renderer);
        pendingItems = menuItems;
    }

    @Override
    public void refresh() {
        onSelectionChanged(dataSource);
        refreshMenu();
    }

    protected void refreshMenu() {
        super.refresh();
    }

    public void onSelectionChanged(TransformImageView newSelection) {
        selectedOverlay = newSelection;
    }

    /** The intensity slider's value, 0 to 100. */
    public void applyIntensity(int percent) {
    }

    @Override
    public void setSplitValue(float value) {
        applyIntensity((int) (value * 100));
    }

    /** Opens the slider of action with value percent. */
    protected void startAction(int action, int percent) {
        applyTransform(action, app.collage.StringRes.color, percent / 100f);
    }

    protected void showMessage(String message) {
        AppUtils.showCenteredToast(context, message);
    }

    protected void launchPicker(int requestCode) {
        pickPhoto(requestCode);
    }

    @Override
    public void onMenuItemClicked(int index) {
        if (selectedOverlay == null) {
            return;
        }
        switch (((app.collage.model.menu.MenuItem) menuItems.get(index)).getId()) {
            case 207:
                selectedOverlay.flipHorizontally();
                renderer.requestRender();
                break;
            case 208:
                selectedOverlay.flipVertically();
                renderer.requestRender();
                break;
            case 209:
                selectedOverlay.rotate();
                renderer.requestRender();
                break;
            case 205:
                context.startActivityForResult(new Intent(context, ActivityRefs.captureActivity), 2001);
                break;
            case 210:
                startWithPhoto(ActivityRefs.tiltEditorActivity, "tilt.jpg", 1006);
                break;
            default:
                break;
        }
    }

    /** The layer's photo goes to another editor, whose file comes back under requestCode. */
    private void startWithPhoto(Class<?> editor, String cacheName, int requestCode) {
        Intent intent = new Intent(context, editor);
        intent.setData(selectedOverlay.getImageUri());
        ArrayList<app.media.model.ImageModel> models = new ArrayList<>();
        app.media.model.ImageModel model = new app.media.model.ImageModel();
        model.uri = selectedOverlay.getImageUri();
        models.add(model);
        intent.putParcelableArrayListExtra("INTENT_IMAGE_MODELS", models);
        File out = FileUtils.getCacheFile(cacheName, false);
        intent.putExtra("INTENT_OUT_PATH", out.getAbsolutePath());
        intent.putExtra("INTENT_DONE_TO_FINISH", true);
        intent.putExtra("INTENT_PBO_RENDER", false);
        context.startActivityForResult(intent, requestCode);
    }
}
