/*
 * Drives the cascade collage editor: onInitView creates a CascadeGLSurfaceView and
 * createDrawHelper a BlurMenuEditor, and the casts elsewhere in the class depend on those two
 * types. Each new image URI is passed to both the GL overlay and the blur helper. Menu id 4 opens
 * a slider whose 0-to-1 value setSplitValue maps to a cascade count from 1 to 11; other ids go to
 * the base class. onInit loads random operations for request code 101, and id "11" among them
 * picks a random pattern.
 */
package c.h.b.cascade.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.net.Uri;
import android.view.View;

import app.base2.ActivityRefs;
import app.collage.IdRes;
import app.collage.SettingsActivity;
import app.collage.StringRes;
import com.bramerel.app.collage.activity.EditorBaseActivity;
import editor.view.base.BaseEditorHelper;
import photo.editor.tools.PatternPart;
import app.collage.gl.BaseEditorGLSV;
import app.collage.model.menu.MenuEntry;
import app.collage.model.menu.MenuItem;
import app.editor.cascade.CascadeGLSurfaceView;
import app.editor.menu.blur.BlurMenuEditor;

import java.util.ArrayList;

public class CascadeEditor extends BaseEditorHelper {

    public CascadeEditor(EditorBaseActivity activity) {
        super(activity);
    }

    @Override
    public void setUserVisible(boolean userVisible) {
        super.setUserVisible(userVisible);
        ((PatternPart) patternHelper).applySelection();
        applyOperation();
    }

    @Override
    public void applyEnabledOperations() {
        ensureInitialized();

        if (enabledOperations != null) {
            for (String enabledOperation : enabledOperations) {
                // "11" is the id of the random menu entry added in addMenuItems.
                if ("11".equals(enabledOperation)) {
                    ((PatternPart) patternHelper).pickRandom();
                }
            }
        }

        super.applyEnabledOperations();
    }

    @Override
    public void previewImageUri(Uri uri) {
        // A null URI is ignored; otherwise the overlay and the blur background both switch to it.
        if (uri != null) {
            ((BaseEditorGLSV) glView).replaceOverlayUri(uri);
            ((BlurMenuEditor) patternHelper).setBlurUri(uri);
        }
    }


    @Override
    public void replaceImage(Uri input) {
        super.replaceImage(input);
        // patternHelper stays null until createDrawHelper runs, so early calls only replace the
        // image.
        if (input != null && patternHelper != null) {
            ((BlurMenuEditor) patternHelper).setBlurUri(input);
        }
    }

    @Override
    protected void createDrawHelper() {
        patternHelper = new BlurMenuEditor((EditorBaseActivity) activity, this, (BaseEditorGLSV) glView);
    }

    @Override
    public void setSplitValue(float v) {
        // Maps slider 0..1 to counts 1..11: v = 0 gives 1, v = 0.55 gives (int) 5.5 + 1 = 6, and v
        // = 1 gives 11.
        int cascadeCount = ((int) (10 * v)) + 1;
        // Redraws only when the count actually changes, so small slider moves inside one step cost
        // nothing.
        if (cascadeCount != ((CascadeGLSurfaceView) glView).getCascadeCount()) {
            ((CascadeGLSurfaceView) glView).updateCascadeCount(cascadeCount);
            glView.requestRender();
        }
    }

    @Override
    public void onMenuItemClicked(final int index) {
        // Indexes past the end are ignored; a negative index still reaches get and throws.
        if (index >= menuItems.size()) {
            return;
        }
        final MenuItem selectedMenu = (MenuItem) menuItems.get(index);
        int kind = selectedMenu.getId();
        // kind 4 is the cascade entry
        if (kind == 4) {
            animateThen(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    int cc = ((CascadeGLSurfaceView) glView).getCascadeCount();
                    // Inverse of setSplitValue: a count of 6 shows the slider at 0.5, and 0.5 maps
                    // back to (int) 5.0 + 1 = 6.
                    showSlider(4, StringRes.cascadeCount,
                            (cc - 1) * 1f / 10f);
                }
            });

        } else
            super.onMenuItemClicked(index);
    }

    @Override
    protected void onInitView() {
        // Every cast of glView to CascadeGLSurfaceView in this class depends on this assignment.
        glView = new CascadeGLSurfaceView(activity, this, log);
    }

    @Override
    protected void initOnFirstSurface() {
        super.initOnFirstSurface();
        ((BlurMenuEditor) patternHelper).setBlurUri(imageUris.get(0));
    }

    @Override
    protected void finishEditing() {
        super.finishEditing();
        // Shows the finished controls and hides the editing controls.
        rootView.findViewById(IdRes.finishedControls).setVisibility(View.VISIBLE);
        rootView.findViewById(IdRes.editingControls).setVisibility(View.GONE);
    }

    @Override
    protected void addMenuItems() {
        // The list is built once, so the optional tilt and crop entries reflect ActivityRefs as it
        // was on the first call.
        if (menuItems != null) return;
        menuItems = new ArrayList<>();
        menuItems.add(new MenuEntry(activity.getString(StringRes.background), "menus/menu_bg.png", 8));
        menuItems.add(new MenuEntry(activity.getString(StringRes.cascade), "menus/menu_cascade.png", 4));
        menuItems.add(new MenuEntry(activity.getString(StringRes.effect), "menus/menu_effect.png", 1));
        menuItems.add(new MenuEntry(activity.getString(StringRes.draw), "menus/menu_draw.png", 15));
        menuItems.add(new MenuEntry(activity.getString(StringRes.moreEdit), "menus/menu_more_edit.png", 13));

        menuItems.add(new MenuEntry(activity.getString(StringRes.random), "menus/menu_random.png", 11));
        menuItems.add(new MenuEntry(activity.getString(StringRes.frame), "menus/menu_frame.png", 2));
        menuItems.add(new MenuEntry(activity.getString(StringRes.sticker), "menus/menu_sticker.png", 10));
        menuItems.add(new MenuEntry(activity.getString(StringRes.text), "menus/menu_text.png", 5));

        // Tilt and crop entries appear only when their target activities are registered.
        if (ActivityRefs.tiltEditorActivity != null) {
            menuItems.add(new MenuEntry(activity.getString(StringRes.tiltShift), "menus/menu_tilt.png", 14));
        }
        if (ActivityRefs.photoCropActivity != null) {
            menuItems.add(new MenuEntry(activity.getString(StringRes.crop), "menus/menu_crop.png", 12));
        }
        menuItems.add(new MenuEntry(activity.getString(StringRes.resolution), "menus/menu_reso.png", 3));
    }

    @Override
    public void onInit() {
        super.onInit();
        // 101 matches CascadeActivity.getRequestCode, tying the saved random operations to this
        // editor.
        enabledOperations = SettingsActivity.getRandomOperations(101, activity);
    }
}
