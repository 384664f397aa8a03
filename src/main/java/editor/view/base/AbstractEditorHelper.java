/*
 * Base for the tool helpers. Each one reaches the editor through the BaseEditorHelper it was built
 * with, which it reads and writes directly. Its list callbacks are empty defaults, and its methods
 * pass work on to the controller: lists, sliders, animation, photo picking and random choice.
 * attach runs loadDefaults and then ensureItems, and refresh shows pendingItems with this helper
 * as the listener. Cancel, confirm and close all go through consumeResult, which clears the
 * controller's selectedIndex and pops its state.
 */
package editor.view.base;

import android.animation.AnimatorListenerAdapter;
import android.content.Intent;

import app.collage.ColorIds;
import editor.view.base.factory.ViewFactory;
import app.collage.gl.BaseEditorGLSV;
import app.render.ui.TransformImageView;
import app.collage.operation.Operation;
import com.bramerel.app.collage.activity.EditorBaseActivity;
import app.base2.ActivityRefs;

import java.util.ArrayList;
import java.util.List;

public class AbstractEditorHelper implements EditorHelperBase.Listener {

    protected EditorBaseActivity context;
    protected TransformImageView dataSource;
    /**
     * The list refresh shows. initItems makes it non-null, so after attach, refresh never passes a
     * null list.
     */
    protected List<Operation> pendingItems;
    protected boolean interactive;
    protected BaseEditorGLSV renderer;
    /**
     * Every forwarding method uses this, so it must be non-null.
     */
    private BaseEditorHelper controller;

    public AbstractEditorHelper(EditorBaseActivity context, BaseEditorHelper controller, BaseEditorGLSV renderer) {
        this.context = context;
        this.renderer = renderer;
        this.controller = controller;
    }

    @Override
    public void onPanelClosed(boolean isOperationChanged) {
    }

    @Override
    public void onItemLongClicked(int item) {

    }

    @Override
    public void onItemSelected(int item) {

    }

    protected void onRangeChanged(int progress, int max) {
        controller.showRange(progress, max);
    }

    @Override
    public void onSecondSliderChanged(float value) {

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

    protected void applyItemStyle(ViewFactory item, int mode, int progress, float defValue) {
        controller.showCustomSlider(item, mode, progress, defValue);
    }

    protected void applyTransform(int textureIndex, int imageIndex, float value) {
        controller.showSlider(textureIndex, imageIndex, value);
    }

    protected void applyItems(int mode, List<Operation> items) {
        // The items are set before switchMode so the new mode shows them.
        controller.currentItems = items;
        controller.switchMode(mode);
    }

    public void refresh() {
        // The selection is cleared and this helper becomes the listener, so list and slider
        // callbacks reach it before the list is shown.
        controller.selectedIndex = -1;
        controller.currentItems = pendingItems;
        controller.setListener(this);
        controller.sliderEnabled = true;
        controller.sliderProgressColor = ColorIds.sliderProgress;
        controller.sliderTrackColor = ColorIds.sliderTrack;
        controller.showItemList();
    }

    protected int getSelectedIndex() {
        // Reads the controller's currentMode. onCancel treats -1 as no open sub panel.
        return controller.currentMode;
    }

    protected void setLoading(boolean val) {
        controller.setLoading(val);
    }

    protected List<Operation> getAltItems() {
        return controller.overlayList;
    }

    protected List<Operation> getItems() {
        return controller.currentItems;
    }

    /**
     * The target index is cleared before the panel closes. The return value is whatever popState
     * reports.
     */
    public boolean consumeResult() {
        setTargetIndex(-1);
        return controller.popState();
    }

    public void setDataSourceAndRefresh( TransformImageView im) {
        dataSource = im;
        refresh();
    }

    protected boolean runAnimation(AnimatorListenerAdapter listener) {
        return controller.animateThen(listener);
    }



    protected void clearOverlays() {
        controller.clearOverlays();
    }

    protected void ensureItems(){
        initItems();
    }

    protected void initItems(){
        // An existing list, possibly filled by a subclass, is kept.
        if(pendingItems == null){
            pendingItems = new ArrayList<Operation>();
        }
    }

    protected Operation pickRandom(List<Operation> items){
        return controller.pickRandomItem(items);
    }

    protected void pickPhoto(int requestNum) {
        Intent i = new Intent(context, ActivityRefs.photoPickerActivity);
        // The picker is limited to exactly one photo. requestNum returns as the request code in
        // the activity result.
        i.putExtra("INTENT_PICK_MIN_NUM", 1);
        i.putExtra("INTENT_PICK_MAX_NUM", 1);
        i.setAction("ACTION_PICK_PHOTO");
        context.startActivityForResult(i, requestNum);
    }

    protected void reset() {
        controller.reset();
    }

    protected void setTargetIndex(int i) {
        // Writes the controller's selectedIndex, while setSelectedIndex writes currentMode.
        controller.selectedIndex = i;
    }

    protected void setSelectedIndex(int i) {
        controller.currentMode = i;
    }


    protected void setStatusText(String s) {
        controller.setStatusText(s);
    }

    /**
     * Builds the helper's defaults and menu; the editor calls it once for each helper.
     */
    public void attach() {
        loadDefaults();
        ensureItems();
    }

    protected void loadDefaults() {
    }

    /**
     * Closes the open sub panel and shows the helper's menu again. False when none was open.
     */
    public boolean onCancel() {
        if (getSelectedIndex() == -1) {
            return false;
        }
        consumeResult();
        return true;
    }

    public void onConfirm() {
        consumeResult();
    }

    /**
     * True when the helper stays, having only closed a sub panel.
     */
    public boolean tryExit() {
        return onCancel();
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean closeWithResult() {
        // currentMode is set to -1 afterwards, so a following onCancel returns false. The data
        // source is dropped only when popState reported false.
        boolean shownResult = consumeResult();
        setSelectedIndex(-1);
        if (!shownResult) {
            dataSource = null;
        }
        return shownResult;
    }

    public void setDataSource(TransformImageView dataSource) {
        this.dataSource = dataSource;
    }

    public void close() {
        // Same steps as closeWithResult, without the result.
        boolean shownResult = consumeResult();
        setSelectedIndex(-1);
        if (!shownResult) {
            dataSource = null;
        }
    }

}
