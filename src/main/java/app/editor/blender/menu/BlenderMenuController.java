/*
 * Drives a blend-mode editor: it builds nine blend operations, lists them as menu thumbnails
 * behind a leading blur item, and pushes the chosen one to a BlenderGLSurfaceView. initHelper
 * builds the list and selects the first entry before the base setup runs, and addMenuItems then
 * reads that list. A click maps a menu position back to a list index. The 1001 item instead plays
 * an animation and then opens a transform with the current split value.
 */
package app.editor.blender.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;

import app.util.BitmapIO;
import app.collage.IdRes;
import app.collage.StringRes;
import app.editor.core.base.fragment.BaseEditorFragment;
import app.collage.operation.Operation;
import app.collage.model.menu.ImageMenuItem;
import app.collage.model.menu.MenuItem;
import editor.view.base.BaseEditorHelper;
import app.editor.blender.view.BlenderGLSurfaceView;
import app.editor.feature.blender.view.preset.mode.Blender;
import app.editor.feature.blender.view.preset.mode.BlenderMode1;
import app.editor.feature.blender.view.preset.mode.BlenderMode2;
import app.editor.feature.blender.view.preset.mode.BlenderMode3;
import app.editor.feature.blender.view.preset.mode.BlenderMode4;
import app.editor.feature.blender.view.preset.mode.BlenderMode5;
import app.editor.feature.blender.view.preset.mode.BlenderMode6;
import app.editor.feature.blender.view.preset.mode.BlenderMode7;
import app.editor.feature.blender.view.preset.mode.BlenderMode8;
import app.editor.feature.blender.view.preset.mode.BlenderMode9;

import java.util.ArrayList;
import java.util.List;

public class BlenderMenuController extends BaseEditorHelper {


    /**
     * Nine operations in fixed order, where index k matches menu id k.
     */
    private List<Operation> blenders;
    /**
     * Operation last sent to the view; it starts as the first list entry.
     */
    private Operation selectedBlender;

    public BlenderMenuController(BaseEditorFragment f) {
        super(f);
    }

    private void refreshOnUiThread() {
        applyOperation();
    }

    private List<Operation> createBlenderList() {
        this.blenders = new ArrayList<>();
        this.blenders.add(new BlenderMode1());
        this.blenders.add(new BlenderMode2());
        this.blenders.add(new BlenderMode3());
        this.blenders.add(new BlenderMode4());
        this.blenders.add(new BlenderMode5());
        this.blenders.add(new BlenderMode6());
        this.blenders.add(new BlenderMode7());
        this.blenders.add(new BlenderMode8());
        this.blenders.add(new BlenderMode9());
        return this.blenders;
    }

    @Override
    protected void applyOperation() {
        this.glView.setOperation(this.selectedBlender);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reapplies the selected blender on the UI thread once the base teardown has run.
        activity.runOnUiThread(() -> refreshOnUiThread());
    }

    @Override
    public void setSplitValue(float v) {
        // Stores the split in the view, then queues a layer reset on the GL thread so the next
        // frame is drawn from the reset layer.
        this.glView.setSplitV(v);
        ((BlenderGLSurfaceView) this.glView).resetBlendLayerAsync();
    }

    @Override
    public void onMenuItemClicked(int viewID) {
        // Position 0 holds the 1001 item, so position k+1 carries menu id k; for example, position
        // 3 has id 2 and selects BlenderMode3.
        int menuID = ((MenuItem) menuItems.get(viewID)).getMenuId();
        if (menuID == 1001) {
            runAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    applyTransform(1001, StringRes.blurTitle, glView.getSplitV());
                }
            });
            return;
        }
        this.selectedBlender = this.blenders.get(menuID);
        applyOperation();
    }


    @Override
    protected void onInitView() {
        this.glView = new BlenderGLSurfaceView(this.activity, this, this.log);
    }


    @Override
    protected void initHelper() {
        // The list must exist before menu items are built, because addMenuItems iterates it.
        this.blenders = createBlenderList();
        this.selectedBlender = this.blenders.get(0);
        super.initHelper();
        Point size = BitmapIO.getImageSize(this.imageUris.get(0));
        // The float casts avoid integer division, so a 4000x3000 image gives 1.333. This ratio is
        // used only when the intent has no INTENT_EDITOR_RATIO extra.
        float ratio = (((float) size.x) * 1.0f) / ((float) size.y);
        Intent intent = this.activity.getIntent();
        this.whRatio = intent.getFloatExtra("INTENT_EDITOR_RATIO", ratio);
    }


    @Override
    protected void addStatusView() {
        super.addStatusView();
        // This editor shows neither optional status control.
        this.rootView.findViewById(IdRes.statusOptionalView).setVisibility(View.GONE);
        this.rootView.findViewById(IdRes.statusOptionalButton).setVisibility(View.GONE);
    }


    @Override
    protected void addMenuItems() {
        this.menuItems = new ArrayList<>();
        this.menuItems.add(new ImageMenuItem(null, "menus/menu_bg_blur.png", 1001));
        int i = 0;
        for (Operation operation : this.blenders) {
            // The thumbnail path comes from each blender's name, and the id i is that blender's
            // list index.
            this.menuItems.add(new ImageMenuItem(null, "thumbs/blenders/" + ((Blender) operation).getName() + ".png", i));
            i++;
        }
    }
}
