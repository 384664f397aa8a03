/*
 * Runs the editor's drawing tool. A DrawingView overlay collects the strokes, and the renderer
 * holds the committed drawing. Menu commands 501 to 505 choose the color, clear the canvas, set
 * the pen size, set the eraser size and pick stickers. Each command sets toolMode, and refreshPen
 * then sends color, size, sticker bitmap and mode to the view in one call. Pen color and both
 * sizes are saved in AppPreferences, so refresh brings back the last values. Leaving the tool
 * through an unconsumed cancel stops the view, hands its bitmap to the renderer through
 * commitCanvas and hides the overlay.
 */
package photo.editor.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.view.View;

import app.base2.AppPreferences;
import app.collage.StringRes;
import app.collage.gl.BaseEditorGLSV;
import app.collage.operation.Operation;
import app.collage.model.icon.IconItem;
import app.collage.model.menu.IconMenuItem;
import app.collage.model.menu.MenuItem;
import com.bramerel.app.collage.activity.EditorBaseActivity;
import app.log.AppLog;
import app.util2.CrashReporter;
import com.android.view.drawing.DrawingView;
import editor.view.base.AbstractEditorHelper;
import editor.view.base.BaseEditorHelper;

import java.util.ArrayList;
import java.util.List;

public class DrawingPart extends AbstractEditorHelper {
    private int eraserSize;
    /**
     * Sticker icons listed from the icons asset folder by loadDefaults; onItemSelected takes the
     * stamp bitmap from here by position.
     */
    private List<Operation> stickers;
    private DrawingView drawingView;
    /**
     * Bitmap stamped in tool mode 2. It stays null until a sticker is picked, and refreshPen
     * passes it whatever the mode.
     */
    private Bitmap drawingBitmap;
    private int penColor;
    private int penSize;
    private int toolMode;

    public DrawingPart(EditorBaseActivity context, BaseEditorHelper parent, BaseEditorGLSV host, DrawingView drawingView) {
        super(context, parent, host);
        this.drawingView = drawingView;
    }

    private void clearCanvas() {
        // getSelectedIndex is -1 when no sub-panel is open; otherwise the open panel goes through
        // onCancel before the strokes are wiped.
        int curOpType = getSelectedIndex();
        AppLog.debugWithTag("PartHelper", "clearCanvas() curOpType:" + curOpType);
        if (curOpType != -1) {
            onCancel();
        }
        // Both the overlay and the renderer's copy are wiped, so a later commit carries none of
        // the old strokes.
        this.drawingView.clearCanvas();
        this.renderer.clearDrawing();
    }

    private void hideDrawing() {
        this.drawingView.stopDrawing();
        // Passes false, so the strokes reach the renderer through loadDrawing rather than
        // setDrawingBitmap.
        commitCanvas(false);
        // INVISIBLE keeps the view's layout space while hidden.
        this.drawingView.setVisibility(View.INVISIBLE);
    }

    private void initDrawView() {
        AppLog.debugWithTag("PartHelper", "initDrawView()");
        this.drawingView.startDrawing();
        // Values saved by setSplitValue and onColorSelected override these defaults, so a pen size
        // of 30 chosen earlier comes back here.
        this.penColor = AppPreferences.getCurrent().getInt("DRAWING_PEN_COLOR", -4456213);
        this.penSize = AppPreferences.getCurrent().getInt("DRAWING_PEN_SIZE", 20);
        this.eraserSize = AppPreferences.getCurrent().getInt("DRAWING_ERASER_SIZE", 20);
        // Every entry into the tool starts in pen mode, even if it was left in eraser or sticker
        // mode.
        this.toolMode = 1;
        this.drawingView.setVisibility(View.VISIBLE);
        this.renderer.clearDrawing();
        refreshPen();
    }

    // Tool mode 1 draws with the pen size, 3 erases with the eraser size, 2 stamps the sticker bitmap.
    private void refreshPen() {
        // Sticker mode, and any mode other than 1 or 3, sends a size of 0.
        int size = 0;
        if (this.toolMode == 1) {
            size = this.penSize;
        } else if (this.toolMode == 3) {
            size = this.eraserSize;
        }
        this.drawingView.setBrush(this.penColor, size, this.drawingBitmap, this.toolMode);
    }

    @Override
    public void refresh() {
        super.refresh();
        initDrawView();
    }

    /**
     * Reads the overlay's current bitmap; addHistory picks the renderer entry point,
     * setDrawingBitmap when true and loadDrawing when false.
     */
    public void commitCanvas(boolean addHistory) {
        Bitmap bitmap = this.drawingView.getBitmap();
        if (addHistory) {
            this.renderer.setDrawingBitmap(bitmap);
        } else {
            this.renderer.loadDrawing(bitmap);
        }
    }

    @Override
    public void onItemSelected(int position) {
        int curMenu = getSelectedIndex();
        // Only the sticker panel (505) reacts to item taps. A position at or past
        // getItems().size() is ignored, and the bitmap is taken from stickers, the list that
        // applyItems received for that panel.
        if (position < getItems().size() && curMenu == 505) {
            this.drawingBitmap = this.stickers.get(position).getBitmap();
            // Stamp mode lasts until a menu click or initDrawView sets the mode back to pen.
            this.toolMode = 2;
            refreshPen();
            setTargetIndex(position);
            setLoading(false);
        }
    }

    @Override
    public void setSplitValue(float progress) {
        int curMenu = getSelectedIndex();
        if (curMenu == 504) {
            // Progress 0..1 scales to a size of 0..60, truncated, so 0.5 gives 30. The size is
            // saved so initDrawView restores it next time.
            this.eraserSize = (int) (60.0f * progress);
            AppPreferences.getCurrent().putInt("DRAWING_ERASER_SIZE", this.eraserSize);
        } else if (curMenu == 503) {
            this.penSize = (int) (60.0f * progress);
            AppPreferences.getCurrent().putInt("DRAWING_PEN_SIZE", this.penSize);
        }
        // Runs for every panel, so a slider change in a panel other than 503 or 504 just re-sends
        // the current brush.
        refreshPen();
    }

    @Override
    public void onColorSelected(int color) {
        // The OR sets the top eight bits, the alpha byte of an Android color int, so the pen is
        // always opaque: 0x00FF0000 becomes 0xFFFF0000. Narrowing back to int keeps the low 32
        // bits.
        this.penColor = (int) (((long) color) | 4278190080L);
        AppPreferences.getCurrent().putInt("DRAWING_PEN_COLOR", this.penColor);
        refreshPen();
    }

    @Override
    public void onMenuItemClicked(int position) {
        if (position < this.pendingItems.size()) {
            // Each valid click starts from pen mode, which also leaves eraser mode; only 504
            // changes the mode again, after its animation.
            this.toolMode = 1;
            switch (((MenuItem) this.pendingItems.get(position)).getId()) {
                case 501:
                    // The panel is set up in onAnimationEnd, so the fields read there hold their
                    // values at the end of the animation.
                    runAnimation(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            refreshPen();
                            onRangeChanged(501, penColor);
                        }
                    });
                    return;
                case 502:
                    // Clearing runs at once, with no panel animation.
                    clearCanvas();
                    return;
                case 503:
                    runAnimation(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            refreshPen();
                            // The slider starts at the current size divided by 60, the inverse of
                            // setSplitValue: a pen size of 20 gives about 0.333.
                            applyTransform(503, StringRes.adjust, (1.0f * ((float) penSize)) / 60.0f);
                        }
                    });
                    return;
                case 504:
                runAnimation(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Eraser mode is set only when the animation ends, and the slider starts
                        // at eraserSize / 60.
                        toolMode = 3;
                        refreshPen();
                        applyTransform(504, StringRes.eraser, (1.0f * ((float) eraserSize)) / 60.0f);
                    }
                });

                    return;
                case 505:
                    runAnimation(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            DrawingPart.this.refreshPen();
                            DrawingPart.this.applyItems(505, DrawingPart.this.stickers);
                        }
                    });
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    protected void loadDefaults() {
        super.loadDefaults();
        // A fresh list on each call. If listing the icons folder throws, the list keeps whatever
        // was added before the failure, possibly nothing, and the error is reported.
        this.stickers = new ArrayList();
        try {
            String[] files = this.context.getAssets().list("icons");
            int length = files.length;
            for (int i = 0; i < length; i++) {
                this.stickers.add(new IconItem("icons/" + files[i]));
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.reportException(e);
        }
    }

    @Override
    protected void ensureItems() {
        if (this.pendingItems == null) {
            // Menu positions follow this order, and onMenuItemClicked switches on the command, not the
            // position.
            this.pendingItems = new ArrayList();
            this.pendingItems.add(new IconMenuItem(this.context.getString(StringRes.delete), "menus/menu_delete.png", 502));
            this.pendingItems.add(new IconMenuItem(this.context.getString(StringRes.eraser), "menus/menu_eraser.png", 504));
            this.pendingItems.add(new IconMenuItem(this.context.getString(StringRes.adjust), "menus/menu_adjust.png", 503));
            this.pendingItems.add(new IconMenuItem(this.context.getString(StringRes.sticker), "menus/menu_sticker.png", 505));
            this.pendingItems.add(new IconMenuItem(this.context.getString(StringRes.color), "menus/menu_color.png", 501));
        }
    }

    @Override
    public boolean onCancel() {
        // Leaving the eraser panel puts the brush back in pen mode before the base class handles
        // the cancel.
        if (getSelectedIndex() == 504) {
            this.toolMode = 1;
            refreshPen();
        }
        boolean consumed = super.onCancel();
        // The strokes are committed and the overlay hidden only when the base class does not
        // consume the cancel; a consumed cancel leaves drawing active.
        if (!consumed) {
            hideDrawing();
        }
        return consumed;
    }
}
