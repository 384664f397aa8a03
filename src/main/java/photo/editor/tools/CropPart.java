/*
 * Keeps TiltPart's menu and flow under ids 711 and 712, but maps the slider linearly onto
 * dataSource's zoom scale instead of an angle.
 */
package photo.editor.tools;

import app.collage.StringRes;
import app.collage.gl.BaseEditorGLSV;
import com.bramerel.app.collage.activity.EditorBaseActivity;
import editor.view.base.BaseEditorHelper;

/**
 * Menu of a selected sticker: size it with the slider (0.2 to 3 times) or mirror it.
 */
public class CropPart extends TiltPart {

    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 3f;

    public CropPart(EditorBaseActivity context, BaseEditorHelper controller, BaseEditorGLSV renderer) {
        super(context, controller, renderer, 711, StringRes.adjust, "menus/menu_adjust.png");
    }

    @Override
    protected float sliderValue() {
        // Scale 1 gives (1 - 0.2) / 2.8, about 0.29.
        return (dataSource.getZoomScale() - MIN_SCALE) / (MAX_SCALE - MIN_SCALE);
    }

    @Override
    protected void applySliderValue(float value) {
        // Slider 0.5 gives 0.2 + 0.5 × 2.8 = 1.6.
        dataSource.setZoomScale(MIN_SCALE + value * (MAX_SCALE - MIN_SCALE));
    }
}
