/*
 * Builds a two-entry menu once, a slider entry under sliderId and a flip entry under sliderId + 1,
 * and acts on dataSource. A tap on the slider entry runs the panel animation, and only when it
 * ends opens the slider through applyTransform, starting from sliderValue. Slider moves arrive as
 * setSplitValue and reach dataSource through applySliderValue, followed by a redraw. Subclasses
 * change the range by overriding those two methods.
 */
package photo.editor.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.collage.StringRes;
import app.collage.gl.BaseEditorGLSV;
import app.collage.model.menu.IconMenuItem;
import app.collage.model.menu.MenuItem;
import com.bramerel.app.collage.activity.EditorBaseActivity;
import editor.view.base.AbstractEditorHelper;
import editor.view.base.BaseEditorHelper;

import java.util.ArrayList;

/**
 * Menu of a selected text layer: tilt it with the slider (-180 to 180 degrees) or mirror it.
 * CropPart keeps the menu with another slider.
 */
public class TiltPart extends AbstractEditorHelper {

    private final int sliderId;
    private final int titleId;
    private final String icon;

    public TiltPart(EditorBaseActivity context, BaseEditorHelper controller, BaseEditorGLSV renderer) {
        this(context, controller, renderer, 701, StringRes.tilt, "menus/menu_tilt.png");
    }

    /** The flip entry takes the id after sliderId. */
    protected TiltPart(EditorBaseActivity context, BaseEditorHelper controller, BaseEditorGLSV renderer,
                       int sliderId, int titleId, String icon) {
        super(context, controller, renderer);
        this.sliderId = sliderId;
        this.titleId = titleId;
        this.icon = icon;
    }

    @Override
    protected void ensureItems() {
        // Built on first need and then kept, so later calls reuse the same two entries.
        if (pendingItems == null) {
            pendingItems = new ArrayList<>();
            pendingItems.add(new IconMenuItem(context.getString(titleId), icon, sliderId));
            pendingItems.add(new IconMenuItem(context.getString(StringRes.flipHorizontal), "menus/flip_h.png", sliderId + 1));
        }
    }

    @Override
    public void onMenuItemClicked(int position) {
        // Also returns while dataSource is null, so taps then do nothing.
        if (position >= pendingItems.size() || dataSource == null) {
            return;
        }
        int id = ((MenuItem) pendingItems.get(position)).getId();
        if (id == sliderId) {
            runAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    applyTransform(sliderId, titleId, sliderValue());
                }
            });
        } else if (id == sliderId + 1) {
            // The flip applies at once, without a slider, and asks for a redraw.
            dataSource.flipHorizontally();
            renderer.requestRender();
        }
    }

    @Override
    public void setSplitValue(float value) {
        // Ignored unless getSelectedIndex() equals sliderId.
        if (dataSource != null && getSelectedIndex() == sliderId) {
            applySliderValue(value);
            renderer.requestRender();
        }
    }

    /** The angle in radians maps -PI..PI onto the slider's 0..1. */
    protected float sliderValue() {
        // Angle PI/2 gives (0.5 + 1) / 2 = 0.75.
        return (float) ((dataSource.getAngle() / Math.PI + 1) / 2);
    }

    protected void applySliderValue(float value) {
        // The inverse of sliderValue: 0.25 gives -PI/2.
        dataSource.setAngle((float) ((value * 2 - 1) * Math.PI));
    }
}
