/*
 * Base editor screen that loads operation catalogs on the first ready surface and keeps the
 * current overlay, asset and aspect, which applyOperation sends to the GL view. Random picks set
 * these fields from the loaded lists when enabled operation codes ask for them. The GL view is
 * added to the container after a short delay. When layout is ready, the view is given the
 * width-to-height ratio and the container is fitted to it on the UI thread. Once images load, the
 * activity is told once that the editor is ready, and overlays are cleared each time.
 */
package editor.view.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import app.collage.IdRes;
import com.bramerel.app.collage.data.GlRendererResolver;
import app.collage.catalog.GradientCatalog;
import com.bramerel.app.collage.render.capture.CaptureListener;
import app.collage.gl.BaseEditorGLSV;
import app.collage.gl.CmGLSurfaceView;
import app.render.ui.TransformImageView;
import app.collage.operation.Operation;
import com.bramerel.app.collage.render.op.split.SplitPattern;
import com.bramerel.app.collage.ui.EditorScreen;
import app.base2.ActivityRefs;
import app.log.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BaseUiHelper extends EditorHelperBase implements CaptureListener, EditorHelperBase.Listener {

    protected Operation currentAsset;
    protected Operation currentItem;
    protected List<Operation> assetList;
    protected List<Operation> overlayList;
    protected List<Operation> aspectList;
    /**
     * Makes sure onEditorReady is called only once.
     */
    private boolean resultHandled;
    protected CmGLSurfaceView glView;
    protected List<Operation> filteredOverlays;
    protected Set<String> enabledOperations;
    protected float whRatio;
    /**
     * Makes sure initHelper runs only once, however often the surface becomes ready.
     */
    private boolean initialized;

    protected void initHelper() {
        AppLog.debugWithTag("BaseUIHelper", "initHelper()");
        log.append(" initHelper()");
        String s = "";
        // The renderer name, left empty when there is no view, selects the overlay set.
        if (glView != null)
            s = glView.getGlRenderer();
        assetList = GradientCatalog.loadAssetItems(activity.getAssets());
        overlayList = GradientCatalog.loadOverlays(false, GlRendererResolver.resolve(s));
        aspectList = GradientCatalog.getAspectOperations();
        filteredOverlays = new ArrayList<>();
        // Each overlay is cast to SplitPattern, and only the non-single ones are kept for random
        // picks.
        for (Operation operation : overlayList) {
            if (!((SplitPattern) operation).isSingle()) {
                filteredOverlays.add(operation);
            }
        }

        // The overlay and aspect lists must not be empty, because element 0 is read from both.
        currentItem = overlayList.get(0);

        // The asset list may be empty. If it is, currentAsset keeps its previous value.
        if (assetList.size() > 0) {
            currentAsset = assetList.get(0);
        }

        currentAspect = aspectList.get(0);

        // A ratio of 1 is square. onViewReady enables overlay rotation only at exactly 1.
        whRatio = 1;
    }

    protected void pickRandomPrimary() {
        if (assetList != null) {
            // The index is in [0, size). With an empty list it is 0, which fails the check, so the
            // current asset stays.
            int index = (int) (Math.random() * assetList.size());
            if (index < assetList.size()) {
                currentAsset = assetList.get(index);
            }
        }
    }

    protected void pickRandomSecondary() {
        if (filteredOverlays != null) {
            // Same rule for overlays: an empty filtered list leaves currentItem as it is.
            int index = (int) (Math.random() * filteredOverlays.size());
            if (index < filteredOverlays.size()) {
                currentItem = filteredOverlays.get(index);
            }
        }
    }

    protected Operation currentAspect;

    private void onViewReady() {
        // Runs on the UI thread through onLayoutReady.
        glView.setWhRatio(whRatio);
        GradientCatalog.fitContainer(container, whRatio, glView);
        AppLog.debugWithTag("BaseUIHelper", "onViewReady() whRatio:" + whRatio);
        if (glView instanceof BaseEditorGLSV) {
            ((BaseEditorGLSV) glView).setEnableOverlayRotate(whRatio == 1);
        }
    }

    private void addSurfaceView() {
        glView.setAlpha(1f);
        // Full width, height from content, centered, and inserted at index 0 so it sits below the
        // container's other children.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        container.addView(glView, 0, layoutParams);
    }

    protected void addSurfaceViewDelayed() {
        AppLog.debugWithTag("BaseUIHelper", "addSurfaceViewDelayed()");
        // Posted after 100 ms on a Handler bound to the calling thread's looper.
        new Handler().postDelayed(this::addSurfaceView, 100);
    }

    @Override
    public void onImageSelected(TransformImageView im) {
    }

    @Override
    public void onMenuItemClicked(int item) {
    }

    @Override
    public void onImageDeselected(TransformImageView im) {
    }

    @Override
    public void onMenuItemLongClicked(int item) {

    }

    protected void pickImageFromUri(Uri result) {
        Intent i = new Intent(activity, ActivityRefs.photoEditorActivity);
        i.setData(result);
        // The image is sent to the photo editor with request code 1.
        activity.startActivityForResult(i, 1);
    }

    protected void applyOperation() {
        // The base passes both overlay and asset. TemplateEditorView passes only the overlay.
        glView.setOperation(currentItem, currentAsset);
    }

    public void applyEnabledOperations() {
        // Closes any open state and mode first. Code "0" picks a filtered overlay and "1" picks an
        // asset, then one apply follows.
        popState();
        currentMode = -1;
        if (enabledOperations != null) {
            for (String s : enabledOperations) {
                if ("0".equals(s)) {
                    pickRandomSecondary();
                } else if ("1".equals(s)) {
                    pickRandomPrimary();
                }
            }
        }
        applyOperation();
    }


    int state;
    /**
     * Collects the class name and init steps as text.
     */
    protected StringBuilder log;


    protected void createGLView() {

    }

    protected BaseUiHelper(EditorScreen activity) {
        this(activity, activity.findViewById(IdRes.container));
    }

    BaseUiHelper(EditorScreen activity, View v) {
        super(activity, v);
        log = new StringBuilder();
        log.append(getClass().getName()).append(" ");
    }

    @Override
    public void onItemLongClicked(int operation) {

    }

    @Override
    public void onLayoutReady() {
        activity.runOnUiThread(this::onViewReady);
    }

    @Override
    public void onPanelClosed(boolean operationChanged) {
    }

    @Override
    public void onImageRemoved(TransformImageView im) {
    }

    @Override
    public void onImagesLoaded(boolean hasMore) {
        activity.runOnUiThread(this::onReadyToShow);
    }

    @Override
    public void onSliderChanged(float value) {
    }

    @Override
    public void onFirstSliderChanged(float value) {
    }

    @Override
    public void onSliderStopped(float value) {
    }

    @Override
    public void onSecondSliderChanged(float value) {
    }

    /**
     * With one list, an item is picked uniformly. With several, a list is picked and then an item,
     * so with lists of 3 and 10, each item of the first has a 1/6 chance. Null comes back when no
     * list is given. The chosen list must be non-empty.
     */
    public Operation pickRandomItem(List<Operation>... items) {
        Operation result = null;
        if (items != null && items.length > 0) {
            if (items.length == 1) {
                result = items[0].get((int) (Math.random() * items[0].size()));
            } else {
                List<Operation> randomOverlays = items[(int) (Math.random() * items.length)];
                result = randomOverlays.get((int) (Math.random() * randomOverlays.size()));
            }
        }
        return result;
    }

    public void onMenuItemSelected(int menuId) {
        // Only back and next react, running onAnimationFinished after the animation. Other ids do
        // nothing here.
        if (menuId == IdRes.ID_BACK || menuId == IdRes.ID_NEXT) {
            animateThen(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onAnimationFinished();
                }
            });
        }
    }

    protected void onAnimationFinished() {
        throw null;
    }

    protected void restoreMainMenu() {
        // Shows the main menu, hides any tool panel and resets the menu offset.
        activity.showMenu(menuPanel);
        if (activity.getToolPanel() != null) {
            activity.getToolPanel().setVisible(false);
        }
        menuPanel.setOffset(0, 0);
    }

    protected void onReadyToShow() {
        // The activity is told only once, but overlays are cleared on every call.
        if (!resultHandled) {
            resultHandled = true;
            activity.onEditorReady();
        }
        clearOverlays();
    }

    @Override
    public void onCaptured(Bitmap image) {
        // Overlays are cleared after each capture.
        clearOverlays();
    }

    @Override
    public void onSurfaceReady() {
        if (!initialized) {
            initHelper();
            initialized = true;
        }
        // state is set on every ready surface, even when initialization is skipped.
        state = 5;
    }

    public void setState(int state) {
        this.state = state;
    }

    protected void finishEditing() {
    }

    public void loadSettings() {
    }
}
